package com.alvavia.lifecareexpertapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.activity.DiseaseHistoryActivity2;
import com.alvavia.lifecareexpertapp.activity.LoginActivity;
import com.alvavia.lifecareexpertapp.activity.MyPatientActivity;
import com.alvavia.lifecareexpertapp.activity.SendTrusteeshipActivity;
import com.alvavia.lifecareexpertapp.activity.TrusteeshipHostedActivity;
import com.alvavia.lifecareexpertapp.activity.TrusteeshipHostedActivity2;
import com.alvavia.lifecareexpertapp.adapter.Fragment1Adapter;
import com.alvavia.lifecareexpertapp.adapter.Fragment3Adapter;
import com.alvavia.lifecareexpertapp.adapter.HostedFragment1Adapter;
import com.alvavia.lifecareexpertapp.adapter.HostedFragment2Adapter;
import com.alvavia.lifecareexpertapp.adapter.HostedFragment3Adapter;
import com.alvavia.lifecareexpertapp.adapter.HostedFragment4Adapter;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/** Trusteeship: the lists of requests, deciding one, opening its patient and sending one. */
public class TrusteeshipTest extends AppTest {

	@Test
	public void tilesOpenListsThatFollowTabsAndPage() throws Exception {
		Intent mainIntent = logIn();
		HashMap<String, String> counts = new HashMap<String, String>();
		// Every badge count starts at 2, so the test can see which ones opening each page clears.
		for (String k : new String[] { "suggest", "agentMsg", "bulletin", "trusPass", "trusObjection", "trusWait", "sevReq", "myPatient", "personalAppr" }) counts.put(k, "2");
		counts.put("exptId", "E1001");
		new DatabaseHelper(app()).insertAllNewMsgNum("newNum", counts);
		// Tile 2 of the home grid leads to this screen, as the home test also checks.
		TrusteeshipHostedActivity a = open(tile(open(mainIntent), 2));
		ListView mine = (ListView) a.findViewById(R.id.fragment1_list);
		// The first page of sent requests holds 10 rows, shown by Fragment1Adapter on the first
		// sub-tab.
		waitFor(() -> rows(mine) instanceof Fragment1Adapter && rows(mine).getCount() == 10);
		// The age is matched only as digits, while the rest of the row's sentence must match
		// exactly.
		assertTrue(row(mine, 0).matches("In 2016-09-11 08:00,trustee Kwok Tsz Hin\\(Male Age \\d+\\)to Lo Ka Ming,from 2099-01-01 to 2099-01-31 \\."));
		// Showing the sent list clears the trusPass and trusObjection badges but leaves trusWait
		// at 2 until page 1 is shown.
		assertEquals("00", badge("trusPass") + badge("trusObjection"));
		assertEquals("2", badge("trusWait"));
		// The footer loads the next page, which adds one row, so 11 requests exist in all.
		mine.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(mine).getCount() == 11);
		// A pull-down refresh reloads only the first page, bringing the count back to 10.
		pullDown(mine);
		waitFor(() -> rows(mine).getCount() == 10);
		assertEquals(a.getString(R.string.has_hosted), ((TextView) page(a, 0).findViewById(R.id.tab_rb_2)).getText().toString());
		assertEquals(a.getString(R.string.has_refused), ((TextView) page(a, 0).findViewById(R.id.tab_rb_3)).getText().toString());
		// Sub-tab 3 of page 0 lists refused requests, with a different adapter class.
		tap(a, 0, R.id.tab_rb_3);
		waitFor(() -> rows(mine) instanceof Fragment3Adapter && rows(mine).getCount() == 1);
		assertTrue(row(mine, 0).contains("Lo Ka Ming"));

		// radio0 and radio1 are the top tabs. Checking radio1 moves the pager to page 1, and
		// showing that page clears trusWait.
		click(a, R.id.radio1);
		assertEquals(1, ((ViewPager) a.findViewById(R.id.my_view_pager)).getCurrentItem());
		ListView toMe = (ListView) a.findViewById(R.id.fragment2_list);
		waitFor(() -> rows(toMe) instanceof HostedFragment1Adapter && rows(toMe).getCount() == 2);
		assertEquals("0", badge("trusWait"));
		tap(a, 1, R.id.tab_rb_2);
		waitFor(() -> rows(toMe) instanceof HostedFragment2Adapter && row(toMe, 0).contains("Ho Wing Kei"));
		tap(a, 1, R.id.tab_rb_4);
		waitFor(() -> rows(toMe) instanceof HostedFragment4Adapter && row(toMe, 0).contains("2016-03-05"));
		((ViewPager) a.findViewById(R.id.my_view_pager)).setCurrentItem(0);
		assertTrue(((CompoundButton) a.findViewById(R.id.radio0)).isChecked());
	}

	@Test
	public void approveAndRejectMoveRequestsToTheirTabs() throws Exception {
		logIn();
		TrusteeshipHostedActivity a = open(screen(TrusteeshipHostedActivity.class, "hosted"));
		ListView toMe = (ListView) a.findViewById(R.id.fragment2_list);
		waitFor(() -> rows(toMe) instanceof HostedFragment1Adapter && rows(toMe).getCount() == 2);
		// dialog_ok in pending row 1 approves it. The page then switches itself to the approved
		// sub-tab, which now holds 4 rows with this one first.
		rows(toMe).getView(1, null, toMe).findViewById(R.id.dialog_ok).performClick();
		waitFor(() -> rows(toMe) instanceof HostedFragment2Adapter && rows(toMe).getCount() == 4);
		assertEquals(R.id.tab_rb_2, page(a, 1).getCheckedRadioButtonId());
		assertTrue(row(toMe, 0).contains("Cheung Mei Ling"));
		// One request is left pending after the approval.
		tap(a, 1, R.id.tab_rb_1);
		waitFor(() -> rows(toMe) instanceof HostedFragment1Adapter && rows(toMe).getCount() == 1);
		// dialog_cancel rejects the last pending request, and the page moves to the refused
		// sub-tab with that one row.
		rows(toMe).getView(0, null, toMe).findViewById(R.id.dialog_cancel).performClick();
		waitFor(() -> rows(toMe) instanceof HostedFragment3Adapter && rows(toMe).getCount() == 1);
		assertEquals(R.id.tab_rb_3, page(a, 1).getCheckedRadioButtonId());
		assertTrue(row(toMe, 0).contains("Ho Wing Kei"));
		// The accepted patient, whose period has begun, is taken over now; handed over for the asking expert.
		String taken = "Cheung Mei Ling/%1$s Ho Wing Kei/%1$s Kwan Siu Fong/%1$s Ma Chi Ho/%1$s ";
		// String.format fills every %1$s with the same name, the other expert's, which patients
		// caches for each listed patient. Choice 5 gives this expert's taken-over list, and after
		// the colleague logs in, choice 4 gives the same four as handed over.
		assertEquals(String.format(taken, "Lo Ka Ming"), patients(5));
		logInColleague();
		assertEquals(String.format(taken, "Chan Tai Man"), patients(4));
	}

	@Test
	public void rowsOpenThePatientRecord() throws Exception {
		logIn();
		TrusteeshipHostedActivity a = open(screen(TrusteeshipHostedActivity.class, "hosted"));
		ListView toMe = (ListView) a.findViewById(R.id.fragment2_list);
		waitFor(() -> rows(toMe) instanceof HostedFragment1Adapter && rows(toMe).getCount() == 2);
		// Clicking a row, not its buttons, opens the patient record with the row's data as extras.
		rows(toMe).getView(1, null, toMe).performClick();
		Intent record = started(a);
		assertEquals(DiseaseHistoryActivity2.class.getName(), record.getComponent().getClassName());
		// hiddenAdviceBtn is true only for the pending row here; the approved row and the sent row
		// below give false.
		assertEquals("Cheung Mei Ling|Female|Advanced|L101|61001010|true", extras(record));
		// The age extra is matched only as digits after the word Age.
		assertTrue(record.getStringExtra("patientAge").matches("Age \\d+"));
		tap(a, 1, R.id.tab_rb_2);
		waitFor(() -> rows(toMe) instanceof HostedFragment2Adapter);
		rows(toMe).getView(0, null, toMe).performClick();
		assertEquals("Ho Wing Kei|Male|Advanced|L102|61001020|false", extras(started(a)));
		ListView mine = (ListView) a.findViewById(R.id.fragment1_list);
		click(a, R.id.radio0);
		waitFor(() -> rows(mine) instanceof Fragment1Adapter && rows(mine).getCount() == 10);
		rows(mine).getView(0, null, mine).performClick();
		assertEquals("Kwok Tsz Hin|Male|Advanced|L011|60001010|false", extras(started(a)));
	}

	@Test
	public void sentRequestIsListedForBothExperts() throws Exception {
		logIn();
		TrusteeshipHostedActivity a = open(screen(TrusteeshipHostedActivity.class, "trusteeship"));
		click(a, R.id.send_trusteeship_hosted);
		SendTrusteeshipActivity s = open(started(a));
		// The form shows a loading dialog on open, and choosing must wait until it is dismissed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		ListView doctors = chooseDoctor(s);
		// Only one doctor is offered, and after OK their name shows on the form.
		assertEquals(1, doctors.getAdapter().getCount());
		assertEquals("Lo Ka Ming", text(s, R.id.show_trusteeship_doctor));
		click(s, R.id.choose_trusteeship_patient_btn);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Idling runs the work queued while the dialog opened, after which its list has child rows
		// to read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView patients = (ListView) d.findViewById(R.id.patient_filter_list);
		assertEquals(10, patients.getAdapter().getCount());
		d.findViewById(R.id.select_all_patient).performClick();
		// After select-all, the same button reads cancel.
		assertEquals(s.getString(R.string.cancle), ((TextView) d.findViewById(R.id.select_all_patient)).getText().toString());
		StringBuilder ticked = new StringBuilder();
		// Collects the names of the dialog's child rows, each followed by a space. This is the
		// same format the form shows after OK, so the two strings can be compared.
		for (int i = 0; i < patients.getChildCount(); i++) {
			ticked.append(((TextView) patients.getChildAt(i).findViewById(R.id.filter_item_name)).getText()).append(' ');
		}
		ok(d);
		assertTrue(ticked.toString().startsWith("Wong Siu Ming Lee Ka Yan "));
		assertEquals(ticked.toString(), text(s, R.id.show_trusteeship_patient));
		// The start is one day after today and the end eight days after today. Both dates must
		// appear in the sent row.
		pickDate(s, R.id.choose_start_date, 1);
		pickDate(s, R.id.choose_end_date, 8);
		click(s, R.id.send_trusteeship);
		waitFor(() -> s.getString(R.string.trus_has_sended).equals(ShadowToast.getTextOfLatestToast()));
		// After a successful send, the form starts the second list screen with the trusteeship
		// flag.
		Intent next = started(s);
		assertEquals("trusteeship", next.getStringExtra("flag"));
		TrusteeshipHostedActivity2 list = open(next);
		ListView mine = (ListView) list.findViewById(R.id.fragment1_list);
		// The new request makes the first page full again at 10 rows, and it is listed first.
		waitFor(() -> rows(mine) instanceof Fragment1Adapter && rows(mine).getCount() == 10);
		assertTrue(row(mine, 0).contains("Lo Ka Ming,from " + day(1) + " to " + day(8)));

		logInColleague();
		TrusteeshipHostedActivity colleague = open(screen(TrusteeshipHostedActivity.class, "hosted"));
		ListView toMe = (ListView) colleague.findViewById(R.id.fragment2_list);
		// On the colleague's side, the request is first among those sent to them, showing the
		// sender's name and the start date.
		waitFor(() -> rows(toMe) instanceof HostedFragment1Adapter && rows(toMe).getCount() == 10);
		assertTrue(row(toMe, 0).contains("Chan Tai Man"));
		assertTrue(row(toMe, 0).contains(day(1)));
	}

	@Test
	public void sendChecksTheFormInOrderAndCorrectsDates() throws Exception {
		logIn();
		SendTrusteeshipActivity s = open(new Intent(app(), SendTrusteeshipActivity.class));
		// The send button's checks run doctor, patient, start date, end date; sendToast names
		// which one fired, and each passes only once its field is filled.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(R.string.choose_doctor, sendToast(s));
		chooseDoctor(s);
		assertEquals(R.string.choose_patient, sendToast(s));
		click(s, R.id.choose_trusteeship_patient_btn);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		((CompoundButton) ((ListView) d.findViewById(R.id.patient_filter_list)).getChildAt(1).findViewById(R.id.filter_item_check)).setChecked(true);
		ok(d);
		assertEquals("Lee Ka Yan ", text(s, R.id.show_trusteeship_patient));
		assertEquals(R.string.trus_start_time, sendToast(s));
		// A start date before today is refused with a toast and replaced by today.
		pickDate(s, R.id.choose_start_date, -1);
		assertEquals(s.getString(R.string.edit_right_start_time), ShadowToast.getTextOfLatestToast());
		assertEquals(day(0), text(s, R.id.show_start_date));
		assertEquals(R.string.trus_end_time, sendToast(s));
		// An end date equal to the start is refused and replaced by day(1), the day after the
		// corrected start.
		pickDate(s, R.id.choose_end_date, 0);
		assertEquals(s.getString(R.string.edit_right_end_time), ShadowToast.getTextOfLatestToast());
		assertEquals(day(1), text(s, R.id.show_end_date));
	}

	@Test
	public void expiredSessionLeadsToLoginAndNoServerToBusyMessage() throws Exception {
		logIn();
		// Overwriting sessionId with an unknown value makes the next request answer with the
		// timeout, which must lead back to login.
		prefs().edit().putString("sessionId", "gone").commit();
		TrusteeshipHostedActivity a = open(screen(TrusteeshipHostedActivity.class, "trusteeship"));
		waitFor(() -> a.getString(R.string.account_time_out).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
		// Loopback port 1 refuses connections, so the next list load fails and must show the busy
		// message.
		HttpUtil.ip = "http://127.0.0.1:1/";
		TrusteeshipHostedActivity b = open(screen(TrusteeshipHostedActivity.class, "hosted"));
		waitFor(() -> b.getString(R.string.network_is_busy).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void myListsSurviveEmptyDatesRefreshAndFailedLoads() throws Exception {
		backend.find("trusteeships", "reqtId", "R1014").put("trusBeginTime", "");
		logIn();
		TrusteeshipHostedActivity a = open(screen(TrusteeshipHostedActivity.class, "trusteeship"));
		ListView mine = (ListView) a.findViewById(R.id.fragment1_list);
		waitFor(() -> rows(mine) instanceof Fragment1Adapter && rows(mine).getCount() == 10);
		// a layout pass while the refresh is on its way
		pullDown(mine);
		// Growing the bounds by one pixel forces a real layout pass while the refresh is still in
		// flight.
		mine.layout(0, 0, mine.getWidth() + 1, mine.getHeight() + 1);
		waitFor(() -> rows(mine).getCount() == 10);
		// a load-more that fails neither turns the next tab's load into an append nor skips a page
		HttpUtil.ip = "http://127.0.0.1:1/";
		mine.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> a.getString(R.string.network_is_busy).equals(ShadowToast.getTextOfLatestToast()));
		HttpUtil.ip = backend.baseUrl();
		// After the failed load-more, switching sub-tabs must replace the rows, not append to
		// them. The refused tab shows exactly 1 row and the first tab 10 again.
		tap(a, 0, R.id.tab_rb_3);
		waitFor(() -> rows(mine) instanceof Fragment3Adapter && rows(mine).getCount() == 1);
		tap(a, 0, R.id.tab_rb_1);
		waitFor(() -> rows(mine) instanceof Fragment1Adapter && rows(mine).getCount() == 10);
		// Clearing the toasts ensures the next busy message seen comes from this load-more and not
		// the earlier one.
		ShadowToast.reset();
		HttpUtil.ip = "http://127.0.0.1:1/";
		mine.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> a.getString(R.string.network_is_busy).equals(ShadowToast.getTextOfLatestToast()));
		HttpUtil.ip = backend.baseUrl();
		mine.findViewById(R.id.xlistview_footer_content).performClick();
		// The retry after a second failure still yields 11 rows, so the failed attempt did not
		// move on to a later page.
		waitFor(() -> rows(mine).getCount() == 11);
	}

	@Test
	public void expiredSessionOnARefusedRowLeadsToLogin() throws Exception {
		logIn();
		TrusteeshipHostedActivity a = open(screen(TrusteeshipHostedActivity.class, "trusteeship"));
		ListView mine = (ListView) a.findViewById(R.id.fragment1_list);
		waitFor(() -> rows(mine) instanceof Fragment1Adapter);
		// The session is spoiled only after the first load. The refused tab still shows its row,
		// and the timeout is awaited from the row click.
		prefs().edit().putString("sessionId", "gone").commit();
		tap(a, 0, R.id.tab_rb_3);
		waitFor(() -> rows(mine) instanceof Fragment3Adapter && rows(mine).getCount() == 1);
		rows(mine).getView(0, null, mine).performClick();
		waitFor(() -> a.getString(R.string.account_time_out).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
	}

	// ---- helpers ----

	private static Intent screen(Class<?> c, String flag) {
		// flag picks the page shown first: trusteeship opens on the sent list and hosted on the
		// received list.
		return new Intent(app(), c).putExtra("flag", flag);
	}

	private static void logInColleague() {
		// Logs in as the second expert so that later screens and the local tables act for them.
		// The started intent is taken but never opened.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.phoneNumber, "92345678");
		type(login, R.id.password, PASSWORD);
		click(login, R.id.login);
		started(login);
	}

	/** Picks a row of My patients' sort popup (4 handed over, 5 taken over): each patient listed, with the other expert's name it cached. */
	private static String patients(int choice) {
		MyPatientActivity a = Robolectric.setupActivity(MyPatientActivity.class);
		click(a, R.id.order);
		// popupWindow is a private field of the screen, read by reflection to reach the popup's
		// list.
		PopupWindow popup = ReflectionHelpers.getField(a, "popupWindow");
		shadowOf((ListView) popup.getContentView().findViewById(R.id.list_item_label)).performItemClick(choice);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		HashMap<String, String> other = new HashMap<String, String>();
		// Maps each locally stored patient's name to its cached notTubeExptName, which becomes the
		// part after the slash.
		for (HashMap<String, String> p : new DatabaseHelper(app()).selectAllPatientInfo("patient")) other.put(p.get("userName"), p.get("notTubeExptName"));
		ListView list = (ListView) a.findViewById(R.id.my_patient_list);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < rows(list).getCount(); i++) {
			String name = ((TextView) rows(list).getView(i, null, list).findViewById(R.id.patient_name)).getText().toString();
			names.append(name).append('/').append(other.get(name)).append(' ');
		}
		return names.toString();
	}

	private static String extras(Intent i) {
		// Joins the six record extras with | so a single assertion covers them. A missing extra
		// appears as null.
		return i.getStringExtra("patientName") + "|" + i.getStringExtra("patientSex") + "|" + i.getStringExtra("serveLev") + "|"
				+ i.getStringExtra("linkManId") + "|" + i.getStringExtra("patientPhone") + "|" + i.getStringExtra("hiddenAdviceBtn");
	}

	/** Today plus the days, as yyyy-MM-dd. */
	private static String day(int plus) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, plus);
		// pickDate adds days the same way, so day(n) is the text the form should show after
		// pickDate with n.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static void pickDate(Activity s, int button, int plus) {
		click(s, button);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, plus);
		// DatePickerDialog takes a 0-based month, as Calendar.MONTH is, so the fields pass through
		// unchanged.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		ok(d);
	}

	/** Taps the dialog's positive button (its listener runs from the main looper). */
	private static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Without the idle, the button's listener would not have run by the time the caller reads
		// the form.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView chooseDoctor(Activity s) {
		click(s, R.id.choose_trusteeship_doctor_btn);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		ListView doctors = (ListView) d.findViewById(R.id.doctor_filter_list);
		((CompoundButton) doctors.getChildAt(0).findViewById(R.id.filter_item_radio)).setChecked(true);
		ok(d);
		return doctors;
	}

	/** Taps send and returns the string id of the toast it shows. */
	private static int sendToast(Activity s) {
		click(s, R.id.send_trusteeship);
		// Returns the first prompt whose text equals the latest toast. It returns 0 when none
		// matches, as when every check passes.
		for (int id : new int[] { R.string.choose_doctor, R.string.choose_patient, R.string.trus_start_time, R.string.trus_end_time }) {
			if (s.getString(id).equals(ShadowToast.getTextOfLatestToast())) return id;
		}
		return 0;
	}

	private static Intent tile(Activity main, int i) {
		GridView grid = (GridView) main.findViewById(R.id.man_grid);
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		return started(main);
	}

	private static String badge(String key) {
		// Reads the count stored for expert E1001. A key that is absent makes toString throw
		// NullPointerException.
		return new DatabaseHelper(app()).selectAllNewMsgNum("newNum", "E1001").get(key).toString();
	}

	private static RadioGroup page(Activity a, int i) {
		// Both pages have a tab_rg_menu with the same ids. Looking under the parent of the page's
		// list picks the group of the right page.
		return (RadioGroup) ((View) a.findViewById(i == 0 ? R.id.fragment1_list : R.id.fragment2_list).getParent()).findViewById(R.id.tab_rg_menu);
	}

	/** Taps a sub-tab of a page (the pages' sub-tabs share their ids). */
	private static void tap(Activity a, int page, int tab) {
		page(a, page).findViewById(tab).performClick();
	}

	/** The adapter the list shows (inside the XListView's header and footer). */
	private static Adapter rows(ListView lv) {
		Adapter ad = lv.getAdapter();
		// XListView wraps the adapter in a HeaderViewListAdapter for its header and footer.
		// Unwrapping gives the fragment adapter, whose class tells which sub-tab is showing.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/** The sentence of a row. */
	private static String row(ListView lv, int i) {
		ViewGroup v = (ViewGroup) rows(lv).getView(i, null, lv);
		// Each row's sentence is the text of its first child. The row is built fresh, so any index
		// can be read.
		return ((TextView) v.getChildAt(0)).getText().toString();
	}

	private static void pullDown(ListView lv) {
		// A down, a move 590 px lower and an up, all stamped with the same time, make the
		// pull-down gesture that starts a refresh.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
	}
}
