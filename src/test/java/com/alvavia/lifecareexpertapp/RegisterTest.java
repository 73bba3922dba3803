/*
 * Walks the registration and password reset screens against the stubbed backend, checking each
 * step by the toast it shows and the rows the backend stores. registerScreen() goes from login
 * through the phone step with NEW_PHONE, so several tests start on the details screen. clickFor()
 * clears the last toast before clicking, so each check sees only that click's message. Codes are
 * read back from the backend's sms rows, and lastSms() lets a test backdate the newest one to
 * reach the one-minute resend limit and code expiry.
 */
package com.alvavia.lifecareexpertapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.alvavia.lifecareexpertapp.activity.FinishRegisterActivity;
import com.alvavia.lifecareexpertapp.activity.GetValidateActivity;
import com.alvavia.lifecareexpertapp.activity.LoginActivity;
import com.alvavia.lifecareexpertapp.activity.MainActivity;
import com.alvavia.lifecareexpertapp.activity.RegetValidateActivity;
import com.alvavia.lifecareexpertapp.activity.RegetValidateActivity2;
import com.alvavia.lifecareexpertapp.activity.RegisterActivity;
import com.alvavia.lifecareexpertapp.activity.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import stub.backend.RegisterApi;

/** Registration and password reset. */
public class RegisterTest extends AppTest {
	/**
	 * A number the backend holds no account for, unlike PHONE: step 1 refuses PHONE as registered
	 * and sends NEW_PHONE a code.
	 */
	static final String NEW_PHONE = "98765432";

	@Test
	public void registerStep1ChecksPhoneAndSendsCode() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.register);
		GetValidateActivity hk = open(started(login));
		assertEquals("+852", text(hk, R.id.zone_numbers));
		click(hk, R.id.edit_zone);
		// Row 0 of the zone chooser leads to a new step 1 screen on +86; hk stays open on +852 and
		// is used again below.
		GetValidateActivity cn = open(started(pick(open(started(hk)), 0)));
		assertEquals("+86", text(cn, R.id.zone_numbers));
		// An empty number is asked for first; the same eight-digit number is then refused under
		// +86 and accepted under +852.
		clickFor(cn, R.id.f_get_validate, R.string.edit_phone);
		type(cn, R.id.f_validate_phones, NEW_PHONE);
		clickFor(cn, R.id.f_get_validate, R.string.edit_right_phone);
		type(hk, R.id.f_validate_phones, PHONE);
		clickFor(hk, R.id.f_get_validate, R.string.phone_registed);
		type(hk, R.id.f_validate_phones, NEW_PHONE);
		clickFor(hk, R.id.f_get_validate, R.string.code_sended);
		Intent reg = started(hk);
		assertEquals(RegisterActivity.class.getName(), reg.getComponent().getClassName());
		assertEquals("852", reg.getStringExtra("zone"));
		assertEquals(NEW_PHONE, reg.getStringExtra("mobile"));
		assertTrue(RegisterApi.lastCode(backend, NEW_PHONE).matches("[0-9]{6}"));
	}

	@Test
	public void registerStep2CreatesAccountUnderAudit() throws Exception {
		RegisterActivity reg = registerScreen();
		Spinner centres = (Spinner) reg.findViewById(R.id.centerId_spinner);
		// Centres load asynchronously, so the test waits for both entries before selecting.
		waitFor(() -> centres.getAdapter() != null && centres.getAdapter().getCount() == 2);
		assertEquals("Hong Kong Centre", centres.getAdapter().getItem(0));
		// These picks show up in the stored expert below: centre 1 as centerId 102, sex 1 as 00,
		// and the department chosen next as 22.
		centres.setSelection(1);
		((Spinner) reg.findViewById(R.id.sex_spinner)).setSelection(1);
		// department: the left list holds the top level, a row there shows its children on the right
		click(reg, R.id.edit_department);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView left = (ListView) dialog.findViewById(R.id.department_list1);
		assertEquals(2, left.getAdapter().getCount());
		// Position and id are both 1, the second top-level row, whose children then fill the right
		// list.
		left.performItemClick(left.getAdapter().getView(1, null, left), 1, 1);
		ListView right = (ListView) dialog.findViewById(R.id.department_list2);
		assertEquals(2, right.getAdapter().getCount());
		((RadioButton) right.getAdapter().getView(1, null, right).findViewById(R.id.department_radio2)).setChecked(true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Orthopedics", text(reg, R.id.edit_department));
		// birthday: a future date is refused
		setDate(reg, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
		assertEquals(reg.getString(R.string.edit_right_birthday), ShadowToast.getTextOfLatestToast());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(reg, R.id.dates_times));
		// Month 4 is May, so the field reads 1980-05-06.
		setDate(reg, 1980, 4, 6);
		assertEquals("1980-05-06", text(reg, R.id.dates_times));
		// the code again: the button counts down, the gateway takes one request a minute
		assertTrue(text(reg, R.id.to_obtain).matches("[0-9]+s"));
		clickFor(reg, R.id.to_obtain, R.string.wait_one_minute);
		String first = RegisterApi.lastCode(backend, NEW_PHONE);
		// Backdates the latest SMS by 61 s, past the one-minute limit, so the next request sends a
		// new code.
		lastSms().put("sentAt", System.currentTimeMillis() - 61000);
		clickFor(reg, R.id.to_obtain, R.string.code_sended);
		assertNotEquals(first, RegisterApi.lastCode(backend, NEW_PHONE));
		fill(reg, RegisterApi.lastCode(backend, NEW_PHONE));
		clickFor(reg, R.id.r_register, R.string.regist_accepted);
		FinishRegisterActivity done = open(started(reg));
		click(done, R.id.exit_system);
		assertTrue(done.isFinishing() && reg.isFinishing());
		JSONObject expert = backend.find("experts", "mobilePhone", NEW_PHONE);
		assertEquals("WongSiuMing", expert.getString("exptName"));
		assertEquals("102", expert.getString("centerId"));
		assertEquals("22", expert.getString("departmentId"));
		// The birthday is stored as yyyyMMdd.
		assertEquals("19800506", expert.getString("birthday"));
		assertEquals("00", expert.getString("sex"));
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.phoneNumber, NEW_PHONE);
		type(login, R.id.password, "secret99");
		// The right password for the new account gets the audit message instead of the main
		// screen.
		clickFor(login, R.id.login, R.string.information_audit);
	}

	@Test
	public void forgotPasswordResetsItByCode() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.forget_password);
		RegetValidateActivity2 first = open(started(login));
		click(first, R.id.reget_edit_zone3);
		Intent back = started(pick(open(started(first)), 1));
		assertEquals("852", back.getStringExtra("zoneNum"));
		RegetValidateActivity2 reget = open(back);
		type(reget, R.id.r_f_validate_phones3, NEW_PHONE);
		// The reset flow needs a registered number: NEW_PHONE is refused and PHONE gets a code.
		clickFor(reget, R.id.r_f_get_validate3, R.string.phone_not_regist);
		type(reget, R.id.r_f_validate_phones3, PHONE);
		clickFor(reget, R.id.r_f_get_validate3, R.string.code_sended);
		ResetPasswordActivity reset = open(started(reget));
		type(reset, R.id.re_found_validate_numb, RegisterApi.lastCode(backend, PHONE));
		type(reset, R.id.re_found_validate_pword, "newpass7");
		clickFor(reset, R.id.reset_password, R.string.password_changed_login_again);
		assertEquals(LoginActivity.class.getName(), started(reset).getComponent().getClassName());
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		type(again, R.id.phoneNumber, PHONE);
		type(again, R.id.password, PASSWORD);
		click(again, R.id.login);
		// The old password now fails. The login screen reports this in its tip text rather than by
		// toast, so the wait polls the text.
		waitFor(() -> text(again, R.id.tip_login).equals(again.getString(R.string.password_is_not_right)));
		type(again, R.id.password, "newpass7");
		click(again, R.id.login);
		assertEquals(MainActivity.class.getName(), started(again).getComponent().getClassName());
	}

	@Test
	public void settingsResetTakesOnlyTheOwnNumber() throws Exception {
		RegetValidateActivity unbound = open(fromSettings());
		type(unbound, R.id.r_f_validate_phones, PHONE);
		clickFor(unbound, R.id.r_f_get_validate, R.string.no_bind_phone);
		logIn();
		RegetValidateActivity reget = open(fromSettings());
		click(reget, R.id.reget_edit_zone);
		// A zone other than the account's own makes even PHONE count as someone else's number.
		RegetValidateActivity cn = open(started(pick(open(started(reget)), 0)));
		type(cn, R.id.r_f_validate_phones, PHONE);
		clickFor(cn, R.id.r_f_get_validate, R.string.is_not_your_phone);
		type(reget, R.id.r_f_validate_phones, "92345678");
		clickFor(reget, R.id.r_f_get_validate, R.string.is_not_your_phone);
		type(reget, R.id.r_f_validate_phones, PHONE);
		clickFor(reget, R.id.r_f_get_validate, R.string.code_sended);
		Intent reset = started(reget);
		assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());
		assertEquals("852", reset.getStringExtra("zone"));
		assertEquals(PHONE, reset.getStringExtra("phone"));
	}

	@Test
	public void registrationChecksRunInOrderAndCodesMustBeRightAndFresh() throws Exception {
		RegisterActivity reg = registerScreen();
		Spinner centres = (Spinner) reg.findViewById(R.id.centerId_spinner);
		waitFor(() -> centres.getAdapter() != null);
		// Each row adds or corrects one field, so every click stops at the next check, and says
		// holds the toast expected for each row. In order: code, password, a five-character
		// password, a password with a symbol, user name, a name with a space, a name of 4 + 3 × 7
		// = 25 letters, then a name in Chinese characters with the hospital left empty.
		String[][] steps = { { "", "", "", "" }, { "1", "", "", "" }, { "1", "abc12", "", "" }, { "1", "abc12!", "", "" },
				{ "1", "abc123", "", "" }, { "1", "abc123", "Wong Siu", "" }, { "1", "abc123", "Wong" + "Siu".repeat(7), "" },
				{ "1", "abc123", "王小明", "" } };
		int[] says = { R.string.edit_code, R.string.edit_login_password, R.string.login_password_setting_error1,
				R.string.login_password_setting_error, R.string.edit_user_name, R.string.username_setting_error,
				R.string.username_setting_error, R.string.choose_hospital };
		for (int i = 0; i < steps.length; i++) {
			type(reg, R.id.reg_identifying_code, steps[i][0]);
			type(reg, R.id.reg_pass_w, steps[i][1]);
			type(reg, R.id.reg_nick_name, steps[i][2]);
			type(reg, R.id.edit_hospital, steps[i][3]);
			clickFor(reg, R.id.r_register, says[i]);
		}
		String code = RegisterApi.lastCode(backend, NEW_PHONE);
		// Picks a code that cannot be the sent one, whatever that is.
		fill(reg, code.equals("000000") ? "111111" : "000000");
		clickFor(reg, R.id.r_register, R.string.code_is_not_right);
		// Moving the SMS six minutes back puts the right code past its validity.
		lastSms().put("sentAt", System.currentTimeMillis() - 6 * 60000);
		fill(reg, code);
		clickFor(reg, R.id.r_register, R.string.code_overdue);
		assertEquals(null, backend.find("accounts", "mobile", NEW_PHONE));
	}

	@Test
	public void newPasswordChecksInputAndCode() throws Exception {
		ResetPasswordActivity reset = open(new Intent(app(), ResetPasswordActivity.class).putExtra("zone", "852").putExtra("phone", PHONE));
		// The screen can request a code itself; a second request within the minute is refused.
		clickFor(reset, R.id.reget_validate_code, R.string.code_sended);
		clickFor(reset, R.id.reget_validate_code, R.string.wait_one_minute);
		// Steps are: missing code, missing password, 5 characters, 17 characters, a space, then a
		// valid password with the wrong code "1".
		String[][] steps = { { "", "" }, { "1", "" }, { "1", "abc12" }, { "1", "abcdefgh123456789" }, { "1", "abc 123" }, { "1", "abc123" } };
		int[] says = { R.string.edit_code, R.string.edit_password, R.string.login_password_setting_error,
				R.string.login_password_setting_error, R.string.login_password_setting_error, R.string.code_is_not_right };
		for (int i = 0; i < steps.length; i++) {
			type(reset, R.id.re_found_validate_numb, steps[i][0]);
			type(reset, R.id.re_found_validate_pword, steps[i][1]);
			clickFor(reset, R.id.reset_password, says[i]);
		}
		lastSms().put("sentAt", System.currentTimeMillis() - 6 * 60000);
		type(reset, R.id.re_found_validate_numb, RegisterApi.lastCode(backend, PHONE));
		clickFor(reset, R.id.reset_password, R.string.code_overdue);
	}

	/** From the login screen through step 1 with a new number, to the details screen. */
	private RegisterActivity registerScreen() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.register);
		GetValidateActivity v = open(started(login));
		type(v, R.id.f_validate_phones, NEW_PHONE);
		click(v, R.id.f_get_validate);
		return open(started(v));
	}

	/** Valid details with the given code. */
	private static void fill(RegisterActivity reg, String code) {
		type(reg, R.id.reg_identifying_code, code);
		// The password and name here are the ones the step 2 test checks in the stored account and
		// logs in with.
		type(reg, R.id.reg_pass_w, "secret99");
		type(reg, R.id.reg_nick_name, "WongSiuMing");
		type(reg, R.id.edit_hospital, "Queen Mary Hospital");
	}

	/** The intent BasicSettings' first row starts. */
	private static Intent fromSettings() {
		return new Intent(app(), RegetValidateActivity.class).putExtra("zoneName", "").putExtra("zoneNum", "");
	}

	/** Taps a row of a zone chooser. */
	private static Activity pick(Activity chooser, int row) {
		ListView zones = (ListView) chooser.findViewById(R.id.choose_zone);
		zones.performItemClick(zones.getAdapter().getView(row, null, zones), row, row);
		return chooser;
	}

	private static void setDate(RegisterActivity reg, int year, int month, int day) {
		click(reg, R.id.dates_times);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private JSONObject lastSms() {
		// Returns the newest SMS row; tests set sentAt on this object to age the latest code.
		return backend.table("sms").getJSONObject(backend.table("sms").size() - 1);
	}

	/** Clicks the view and checks the toast it leads to (after the app's threads are done). */
	private static void clickFor(Activity a, int id, int message) {
		// Clearing first stops an earlier toast from ending the wait.
		ShadowToast.reset();
		click(a, id);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// Only the latest toast is compared, so the expected message must be the last one shown.
		assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
	}
}
