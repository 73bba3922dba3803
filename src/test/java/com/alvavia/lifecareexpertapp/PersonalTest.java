/*
 * Walks the expert's own screens against the backend: the personal centre, the personal data
 * screen and its edit, terms, settings, the three-step phone rebind, about and feedback. Screens
 * are reached either by clicks and the intents they start, or opened directly after logIn has
 * stored the session. The local tables user and last_user hold two profiles, and the edit test
 * shows a change reaching last_user while user keeps the approved one. assertOpens checks which
 * screen each list row starts. assertToast clears earlier toasts, clicks a button and waits for
 * the expected toast.
 */
package com.alvavia.lifecareexpertapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvavia.lifecareexpertapp.activity.AboutUsActivity;
import com.alvavia.lifecareexpertapp.activity.BasicSettings;
import com.alvavia.lifecareexpertapp.activity.ChooseZoneActivity2;
import com.alvavia.lifecareexpertapp.activity.EditPersonalDataActivity;
import com.alvavia.lifecareexpertapp.activity.FeedbackActivity;
import com.alvavia.lifecareexpertapp.activity.LoginActivity;
import com.alvavia.lifecareexpertapp.activity.MainActivity;
import com.alvavia.lifecareexpertapp.activity.MyMessageActivity;
import com.alvavia.lifecareexpertapp.activity.MyPatientActivity;
import com.alvavia.lifecareexpertapp.activity.PersonalCenterActivity;
import com.alvavia.lifecareexpertapp.activity.PersonalDataActivity;
import com.alvavia.lifecareexpertapp.activity.RebindPhoneActivity;
import com.alvavia.lifecareexpertapp.activity.RebindPhoneValidateActivity;
import com.alvavia.lifecareexpertapp.activity.RebindPhoneVerificationActivity;
import com.alvavia.lifecareexpertapp.activity.RegetValidateActivity;
import com.alvavia.lifecareexpertapp.activity.TermOfServiceActivity;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal centre, personal data and its edit, terms, settings, phone rebinding, about and feedback. */
public class PersonalTest extends AppTest {
	/**
	 * This is the number the account moves to in the rebind test. The refusal test uses 92345678,
	 * which the backend reports as already bound.
	 */
	private static final String NEW_PHONE = "93456789";

	@Test
	public void personalCentreShowsProfileOpensRowsAndLogsOut() throws Exception {
		MainActivity main = open(logIn());
		click(main, R.id.to_personal_center);
		PersonalCenterActivity pc = open(started(main));
		// The centre's refresh stores the latest profile in last_user, whose stat is S0A before
		// any edit.
		waitFor(() -> "S0A".equals(db().selectAllUserInfo("last_user").get("stat")));
		ListView msg = (ListView) pc.findViewById(R.id.personal_msg);
		View row = msg.getAdapter().getView(0, null, msg);
		assertEquals("Chan Tai Man", ((TextView) row.findViewById(R.id.expert_name)).getText().toString());
		assertEquals("Endocrinology", ((TextView) row.findViewById(R.id.expert_department)).getText().toString());
		assertEquals(pc.getString(R.string.director), ((TextView) row.findViewById(R.id.expert_post)).getText().toString());
		// The head image must actually be loaded, not only present as a view.
		assertNotNull(((ImageView) row.findViewById(R.id.expert_headImg)).getDrawable());
		assertOpens(pc, R.id.patient_and_msg, MyPatientActivity.class, MyMessageActivity.class);
		assertOpens(pc, R.id.personal_others, AboutUsActivity.class, TermOfServiceActivity.class, FeedbackActivity.class);
		assertOpens(pc, R.id.personal_msg, PersonalDataActivity.class);
		// Logout sets sessionId and exptId to empty strings rather than removing them.
		click(pc, R.id.exit);
		assertEquals(LoginActivity.class.getName(), started(pc).getComponent().getClassName());
		assertEquals("", prefs().getString("sessionId", null));
		assertEquals("", prefs().getString("exptId", null));
	}

	@Test
	public void personalDataShowsProfileWithEditButton() throws Exception {
		logIn();
		PersonalDataActivity pd = open(new Intent(app(), PersonalDataActivity.class));
		assertEquals("Chan Tai Man", text(pd, R.id.personal_real_name));
		assertEquals(pd.getString(R.string.sex_nan), text(pd, R.id.personal_sex));
		assertEquals(PHONE, text(pd, R.id.personal_phone));
		assertEquals("Queen Mary Hospital", text(pd, R.id.personal_hospital_name));
		assertEquals("Endocrinology", text(pd, R.id.personal_department_name));
		assertEquals("E1001", text(pd, R.id.personal_expert_id));
		assertEquals(pd.getString(R.string.director), text(pd, R.id.personal_leval_name));
		assertTrue(text(pd, R.id.personal_age).startsWith(pd.getString(R.string.year_old)));
		assertEquals(View.VISIBLE, pd.findViewById(R.id.right_btn).getVisibility());
		// With no edit pending, the edit button shows and is_stat stays hidden.
		assertEquals(View.GONE, pd.findViewById(R.id.is_stat).getVisibility());
		// The screen also stores the fetched profile in last_user.
		waitFor(() -> db().selectAllUserInfo("last_user").size() > 0);
	}

	@Test
	public void editedProfileWaitsForReviewBesideTheApprovedOne() throws Exception {
		logIn();
		ActivityController<PersonalDataActivity> data = Robolectric.buildActivity(PersonalDataActivity.class).setup();
		waitFor(() -> db().selectAllUserInfo("last_user").size() > 0);
		click(data.get(), R.id.right_btn);
		EditPersonalDataActivity edit = open(started(data.get()));
		assertEquals("Chan Tai Man", text(edit, R.id.edit_personal_realName));
		assertEquals("Endocrinology", text(edit, R.id.edit_personal_departments));
		type(edit, R.id.edit_personal_realName, "Chan Tai-man");
		type(edit, R.id.edit_personal_hospital, "Tuen Mun Hospital");
		((Spinner) edit.findViewById(R.id.edit_personal_sex)).setSelection(1);
		click(edit, R.id.edit_personal_departments_lay);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// This is the department dialog's second list. Checking row 1's radio and pressing the
		// positive button picks Cardiology.
		ListView second = (ListView) dialog.findViewById(R.id.department_list2);
		((RadioButton) second.getAdapter().getView(1, null, second).findViewById(R.id.department_radio2)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's choice reach the edit screen before its text is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Cardiology", text(edit, R.id.edit_personal_departments));
		click(edit, R.id.send_personal_data);
		// After a successful save, the edit screen finishes and toasts data_changed.
		waitFor(edit::isFinishing);
		assertEquals(edit.getString(R.string.data_changed), ShadowToast.getTextOfLatestToast());
		// Resuming reloads the data screen. It then shows the edited values, hides the edit button
		// and shows is_stat.
		data.pause().resume();
		assertEquals("Chan Tai-man", text(data.get(), R.id.personal_real_name));
		assertEquals(data.get().getString(R.string.sex_nv), text(data.get(), R.id.personal_sex));
		assertEquals("Cardiology", text(data.get(), R.id.personal_department_name));
		assertEquals(View.GONE, data.get().findViewById(R.id.right_btn).getVisibility());
		assertEquals(View.VISIBLE, data.get().findViewById(R.id.is_stat).getVisibility());
		// The personal centre's refresh: getLastPersonalInfo gives the pending profile, getPersonalInfo the approved one.
		db().deleteAll("last_user");
		// last_user was emptied just before, so a filled table proves the centre fetched it again.
		open(new Intent(app(), PersonalCenterActivity.class));
		waitFor(() -> db().selectAllUserInfo("last_user").size() > 0);
		// last_user holds the pending edit with stat S0W and the new hospital, while user keeps
		// the approved hospital and S0A.
		assertEquals("S0W", db().selectAllUserInfo("last_user").get("stat"));
		assertEquals("Tuen Mun Hospital", db().selectAllUserInfo("last_user").get("hospital"));
		assertEquals("Queen Mary Hospital", db().selectAllUserInfo("user").get("hospital"));
		assertEquals("S0A", db().selectAllUserInfo("user").get("stat"));
	}

	@Test
	public void termsShowTheTextAndGoBack() throws Exception {
		TermOfServiceActivity t = open(new Intent(app(), TermOfServiceActivity.class));
		assertEquals(t.getString(R.string.terms_of_service), text(t, R.id.title_glob_text));
		// The terms are loaded into the web view as data, so the text is read from the last
		// loadDataWithBaseURL call.
		String shown = shadowOf((WebView) t.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
		assertTrue(shown.contains("registered medical experts"));
		click(t, R.id.back_btn);
		assertTrue(t.isFinishing());
	}

	@Test
	public void settingsOpenResetPasswordAndRebindPhone() throws Exception {
		BasicSettings s = open(new Intent(app(), BasicSettings.class));
		ListView list = (ListView) s.findViewById(R.id.settings_list);
		// Row 1 is the rebind entry, and row 0 opens RegetValidateActivity.
		assertEquals(s.getString(R.string.rebind_phone),
				((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.setting_name)).getText().toString());
		assertOpens(s, R.id.settings_list, RegetValidateActivity.class, RebindPhoneVerificationActivity.class);
	}

	@Test
	public void rebindPhoneMovesTheAccountToTheNewNumber() throws Exception {
		logIn();
		RebindPhoneVerificationActivity verify = open(new Intent(app(), RebindPhoneVerificationActivity.class));
		// Step 1 checks the current phone and password before a new number can be set.
		type(verify, R.id.old_phone_number, PHONE);
		type(verify, R.id.old_password, PASSWORD);
		click(verify, R.id.verification_btn);
		RebindPhoneValidateActivity validate = open(started(verify));
		// The zone shown by default is +852.
		assertEquals("+852", text(validate, R.id.r_zone_numbers));
		click(validate, R.id.r_edit_zone);
		ChooseZoneActivity2 zones = open(started(validate));
		ListView list = (ListView) zones.findViewById(R.id.choose_zone);
		// Choosing zone row 1 starts the validate screen again with that zone.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		validate = open(started(zones));
		type(validate, R.id.r_bind_phone, NEW_PHONE);
		click(validate, R.id.bind_phone_get_validate);
		// Asking for a code starts step 3 with the number and the zone, and the zone is passed
		// without the plus.
		Intent step3 = started(validate);
		assertEquals(NEW_PHONE, step3.getStringExtra("mobile"));
		assertEquals("852", step3.getStringExtra("zone"));
		RebindPhoneActivity rebind = open(step3);
		// This is the code the backend recorded for the new number.
		String code = stub.backend.RegisterApi.lastCode(backend, NEW_PHONE);
		// A wrong code is built to differ from the real one: 000000, or 111111 if 000000 is the
		// real code.
		type(rebind, R.id.found_validate_numb, code.equals("000000") ? "111111" : "000000");
		click(rebind, R.id.rebind_phone_btn);
		waitFor(() -> rebind.getString(R.string.code_is_not_right).equals(ShadowToast.getTextOfLatestToast()));
		type(rebind, R.id.found_validate_numb, code);
		click(rebind, R.id.rebind_phone_btn);
		// The right code rebinds the phone and sends the user back to login with
		// phone_rebinded_login_again.
		assertEquals(LoginActivity.class.getName(), started(rebind).getComponent().getClassName());
		assertEquals(rebind.getString(R.string.phone_rebinded_login_again), ShadowToast.getTextOfLatestToast());
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.phoneNumber, PHONE);
		type(login, R.id.password, PASSWORD);
		click(login, R.id.login);
		// The old number is no longer registered, and the new number with the same password logs
		// in.
		waitFor(() -> text(login, R.id.tip_login).equals(login.getString(R.string.phone_not_regist)));
		type(login, R.id.phoneNumber, NEW_PHONE);
		click(login, R.id.login);
		assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
	}

	@Test
	public void rebindRefusesOtherPhonesWrongPasswordAndTakenNumbers() throws Exception {
		logIn();
		RebindPhoneVerificationActivity verify = open(new Intent(app(), RebindPhoneVerificationActivity.class));
		// Refusals come in this order: empty phone, malformed phone (1234), another account's
		// phone, then a wrong password.
		assertToast(verify, R.id.verification_btn, R.string.edit_old_phone);
		type(verify, R.id.old_phone_number, "1234");
		assertToast(verify, R.id.verification_btn, R.string.edit_right_phone);
		type(verify, R.id.old_phone_number, "92345678");
		assertToast(verify, R.id.verification_btn, R.string.is_not_your_account);
		type(verify, R.id.old_phone_number, PHONE);
		type(verify, R.id.old_password, "wrong");
		assertToast(verify, R.id.verification_btn, R.string.password_is_not_right);
		// Empty zone extras let the validate screen be opened directly.
		Intent i = new Intent(app(), RebindPhoneValidateActivity.class).putExtra("zoneNum", "").putExtra("zoneName", "");
		RebindPhoneValidateActivity validate = open(i);
		assertToast(validate, R.id.bind_phone_get_validate, R.string.edit_bind_phone);
		// Seven digits are refused as malformed, and 92345678 is refused as already bound.
		type(validate, R.id.r_bind_phone, "9345678");
		assertToast(validate, R.id.bind_phone_get_validate, R.string.edit_right_phone);
		type(validate, R.id.r_bind_phone, "92345678");
		assertToast(validate, R.id.bind_phone_get_validate, R.string.phone_has_been_binded);
		assertEquals(null, shadowOf(validate).getNextStartedActivity());
		// Nothing was started and the sms table is empty, so no code was sent for any refused
		// number.
		assertTrue(backend.table("sms").isEmpty());
	}

	@Test
	public void aboutShowsVersionAndAsksForUpdates() throws Exception {
		AboutUsActivity about = open(new Intent(app(), AboutUsActivity.class));
		assertEquals("Version 2.0", text(about, R.id.version));
		// The update check answers with this fixed text rather than a string resource.
		assertToast(about, R.id.check_update_btn, "没有更新");
	}

	@Test
	public void feedbackIsSentAndStored() throws Exception {
		logIn();
		FeedbackActivity f = open(new Intent(app(), FeedbackActivity.class));
		// Empty feedback is refused with edit_feedback2 before anything is sent.
		assertToast(f, R.id.send_feedback, R.string.edit_feedback2);
		type(f, R.id.edit_feedback, "Please add a dark theme");
		assertToast(f, R.id.send_feedback, R.string.feedback_has_sended);
		// Sending clears the box and stores the content with the expert id as sendUser, and the
		// screen finishes afterwards.
		assertEquals("", text(f, R.id.edit_feedback));
		JSONObject stored = backend.table("feedbacks").getJSONObject(0);
		assertEquals("Please add a dark theme", stored.getString("content"));
		assertEquals("E1001", stored.getString("sendUser"));
		waitFor(f::isFinishing);
	}

	@Test
	public void expiredSessionSendsBackToLogin() throws Exception {
		logIn();
		// commit writes the unknown session id before the screen reads it.
		prefs().edit().putString("sessionId", "gone").commit();
		FeedbackActivity f = open(new Intent(app(), FeedbackActivity.class));
		type(f, R.id.edit_feedback, "hello");
		assertToast(f, R.id.send_feedback, R.string.account_time_out);
		assertEquals(LoginActivity.class.getName(), started(f).getComponent().getClassName());
		// The refused send stored nothing on the backend.
		assertTrue(backend.table("feedbacks").isEmpty());
		PersonalDataActivity pd = open(new Intent(app(), PersonalDataActivity.class));
		assertEquals(LoginActivity.class.getName(), started(pd).getComponent().getClassName());
		// The data screen also goes to login and caches no profile.
		assertEquals(0, db().selectAllUserInfo("last_user").size());
	}

	private static DatabaseHelper db() {
		return new DatabaseHelper(app());
	}

	/** Clicks each row of the list and checks the screen it starts. */
	private static void assertOpens(Activity a, int listId, Class<?>... screens) {
		ListView list = (ListView) a.findViewById(listId);
		// The list must have exactly one row for each expected screen.
		assertEquals(screens.length, list.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// Each click is followed by taking the next started intent, so launches are checked
			// one by one in order.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			assertEquals(screens[i].getName(), started(a).getComponent().getClassName());
		}
	}

	private static void assertToast(Activity a, int button, int message) {
		assertToast(a, button, a.getString(message));
	}

	private static void assertToast(Activity a, int button, String message) {
		// Clearing earlier toasts ensures the toast waited for was raised by this click, not left
		// over from before.
		ShadowToast.reset();
		click(a, button);
		waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}
}
