/*
 * Exercises MyPatientActivity against the backend's 25 patients. The list starts from the local
 * patient table, a pull down refreshes page 1 of 20, and tapping the footer loads the next page.
 * Helpers unwrap the adapter that XListView wraps with its header and footer, so counts and row
 * views cover patient rows only. Drags are built from MotionEvents after an explicit layout. The
 * file also opens DiseaseHistoryActivity2 from a row and checks its tabs, advice and chat, and
 * covers an expired session, an empty cache and a search with no match.
 */
package com.alvavia.lifecareexpertapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alvavia.lifecareexpertapp.activity.DiseaseHistoryActivity2;
import com.alvavia.lifecareexpertapp.activity.LoginActivity;
import com.alvavia.lifecareexpertapp.activity.MainActivity;
import com.alvavia.lifecareexpertapp.activity.MyPatientActivity;
import com.alvavia.lifecareexpertapp.activity.SendReportActivity;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.view.MyViewPager;
import com.alvavia.lifecareexpertapp.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** My patients: the list, its paging, sort and search, and the patient record screen. */
public class PatientsTest extends AppTest {

	@Test
	public void listShowsCacheThenPagesFromServer() throws Exception {
		logIn();
		DatabaseHelper db = new DatabaseHelper(app());
		List<HashMap<String, String>> cached = db.selectAllPatientInfo("patient");
		// The table is rewritten with only the first row that logIn left cached, so the screen
		// opens showing exactly 1 row.
		db.insertAllPatient("patient", new ArrayList<HashMap<String, String>>(cached.subList(0, 1)));
		MyPatientActivity a = Robolectric.setupActivity(MyPatientActivity.class);
		assertEquals(app().getString(R.string.main_my_patient), text(a, R.id.title_glob_text));
		assertEquals(1, rows(a));
		// Pull down: page 1 of all 25 patients (22 own, 3 taken over), latest bound first.
		XListView list = (XListView) a.findViewById(R.id.my_patient_list);
		// A 600 px drag down from the top pulls the header far enough to start a refresh.
		pull(list, 0, 600);
		waitFor(() -> rows(a) == 20);
		// The refresh also replaces the cache with the 20 fetched rows.
		assertEquals(20, db.selectAllPatientInfo("patient").size());
		View row = row(a, 0);
		assertEquals("Au Wai Yee", text(row, R.id.patient_name));
		assertEquals(app().getString(R.string.sex_nv), text(row, R.id.patient_sex));
		assertEquals("01", text(row, R.id.patient_state));
		assertEquals("2016/08/20", text(row, R.id.binding_time));
		assertEquals("60001019", text(row, R.id.patient_phones));
		// The age is computed, so only its form is checked: the year_old text, a space, then
		// digits.
		assertTrue(text(row, R.id.patient_age).matches(app().getString(R.string.year_old) + " \\d+"));
		// Pull up: the next 20, of which 5 are left; then nothing more.
		loadMore(list);
		// Page 2 holds the remaining 5 of the 25 patients.
		waitFor(() -> rows(a) == 25);
		loadMore(list);
		// A third request returns nothing more. The screen toasts no_more and keeps its 25 rows.
		waitFor(() -> app().getString(R.string.no_more).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(25, rows(a));
	}

	@Test
	public void pullUpRightAfterOpeningShowsEachPatientOnce() throws Exception {
		logIn();
		MyPatientActivity a = Robolectric.setupActivity(MyPatientActivity.class);
		XListView list = (XListView) a.findViewById(R.id.my_patient_list);
		// Child 0 is the pull header. Zero height shows the list is at rest before more rows are
		// loaded.
		assertEquals("the pull header takes no room at rest", 0, list.getChildAt(0).getHeight());
		// Loading more before any refresh must not repeat rows: 25 rows must carry 25 distinct
		// phone numbers.
		loadMore(list);
		waitFor(() -> rows(a) == 25);
		Set<String> phones = new HashSet<String>();
		for (int i = 0; i < 25; i++) phones.add(text(row(a, i), R.id.patient_phones));
		assertEquals(25, phones.size());
	}

	@Test
	public void sortChoicesOrderAndFilter() throws Exception {
		logIn();
		MyPatientActivity a = Robolectric.setupActivity(MyPatientActivity.class);
		// Per popup row: the first patient and how many rows come back.
		String[][] expected = { { "Au Wai Yee", "20" }, { "Wong Siu Ming", "20" }, { "Ma Chi Ho", "20" },
				{ "Wong Siu Ming", "20" }, { "Hui Chi Wai", "2" }, { "Ho Wing Kei", "3" } };
		// Choices are tried from last to first, and the popup is reopened for each one and read
		// from the private field popupWindow. Choice 4 leaves 2 rows and choice 5 leaves 3. The
		// others reorder page 1 and keep 20 rows.
		for (int i = 5; i >= 0; i--) {
			click(a, R.id.order);
			PopupWindow popup = ReflectionHelpers.getField(a, "popupWindow");
			assertTrue(popup.isShowing());
			ListView choices = (ListView) popup.getContentView().findViewById(R.id.list_item_label);
			assertEquals(6, choices.getAdapter().getCount());
			shadowOf(choices).performItemClick(i);
			assertTrue(!popup.isShowing());
			final String first = expected[i][0];
			// The test waits for the expected first name, because the previous choice's rows stay
			// until the new reply arrives.
			waitFor(() -> rows(a) > 0 && first.equals(text(row(a, 0), R.id.patient_name)));
			assertEquals(Integer.parseInt(expected[i][1]), rows(a));
		}
		// The last choice tried is 0, and its second row is checked to fix the order beyond the
		// first.
		assertEquals("Yeung Hoi Yan", text(row(a, 1), R.id.patient_name));
	}

	@Test
	public void searchSendsTheTypedName() throws Exception {
		logIn();
		MyPatientActivity a = Robolectric.setupActivity(MyPatientActivity.class);
		click(a, R.id.ib_search);
		assertEquals(View.VISIBLE, a.findViewById(R.id.lay_search).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.order).getVisibility());
		// The typed text has surrounding spaces and is lower case, yet the 3 rows that come back
		// all contain Siu.
		type(a, R.id.etSearch, " siu ");
		// the user drags the cached list up while the search runs
		ListView list = (ListView) a.findViewById(R.id.my_patient_list);
		// Laying out the list gives it bounds, so the touch events below are handled as a drag.
		layOut(list, 800);
		((EditText) a.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		// The list is dragged 400 px up from y 700 while the search reply is pending, and the
		// search results must still replace the rows.
		pull(list, 700, -400);
		waitFor(() -> rows(a) == 3);
		for (int i = 0; i < 3; i++) assertTrue(text(row(a, i), R.id.patient_name).contains("Siu"));
		// Closing the search shows the sort control again.
		click(a, R.id.ib_delete);
		assertEquals(View.VISIBLE, a.findViewById(R.id.order).getVisibility());
		// closing the search drops it: a refresh lists all patients again
		a.onRefresh();
		// Getting 20 rows shows the refresh sent no search text.
		waitFor(() -> rows(a) == 20);
	}

	@Test
	public void recordOpensWithPatientTabsAdviceChatAndBack() throws Exception {
		open(logIn());
		assertTrue(MainActivity.islogin);
		MyPatientActivity a = Robolectric.setupActivity(MyPatientActivity.class);
		int at = -1;
		// The row is found by name rather than by position, since the order depends on what is
		// cached.
		for (int i = 0; i < rows(a); i++) if ("Leung Wing Sze".equals(text(row(a, i), R.id.patient_name))) at = i;
		XListView list = (XListView) a.findViewById(R.id.my_patient_list);
		// Position and id are at + 1 because the header takes adapter position 0 in the XListView.
		list.performItemClick(row(a, at), at + 1, at + 1);
		Intent intent = started(a);
		assertEquals(DiseaseHistoryActivity2.class.getName(), intent.getComponent().getClassName());
		assertEquals("L010", intent.getStringExtra("linkManId"));
		// The state is passed on to the record screen. The last test shows that 02 or a missing
		// state hides the advice button.
		assertEquals("00", intent.getStringExtra("patientStat"));
		DiseaseHistoryActivity2 d = open(intent);
		assertEquals("Leung Wing Sze", text(d, R.id.name));
		assertEquals(app().getString(R.string.sex_nv), text(d, R.id.sex));
		// The age is compared with the extra the list passed, not computed again.
		assertEquals(intent.getStringExtra("patientAge"), text(d, R.id.age));
		assertEquals(app().getString(R.string.patient) + " Leung Wing Sze", text(d, R.id.title_glob_text2));
		MyViewPager pager = (MyViewPager) d.findViewById(R.id.my_view_pager);
		// The pager gets its adapter once the record loads, hence the wait.
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(4, pager.getAdapter().getCount());
		// Tabs and pages are linked both ways: radio3 selects page 3, and moving to page 1 checks
		// radio1.
		click(d, R.id.radio3);
		assertEquals(3, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(R.id.radio1, ((RadioGroup) d.findViewById(R.id.disease_radioGroup1)).getCheckedRadioButtonId());
		assertEquals(View.VISIBLE, d.findViewById(R.id.dright_btn).getVisibility());
		click(d, R.id.dright_btn);
		Intent advice = started(d);
		assertEquals(SendReportActivity.class.getName(), advice.getComponent().getClassName());
		assertEquals("L010", advice.getStringExtra("linkManId"));
		click(d, R.id.text_send_message);
		Intent chat = started(d);
		// Chat is started with YWIMKit's chatting action for the patient's IM account, pt010.
		assertEquals(YWIMKit.ACTION_CHATTING, chat.getAction());
		assertEquals("pt010", chat.getStringExtra(YWIMKit.EXTRA_USER_ID));
		click(d, R.id.gback_btn2);
		// Both the title back button and the back key start MyPatientActivity again.
		assertEquals(MyPatientActivity.class.getName(), started(d).getComponent().getClassName());
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MyPatientActivity.class.getName(), started(d).getComponent().getClassName());
	}

	@Test
	public void emptyCacheFetchesAndNoMatchSaysNoPatient() throws Exception {
		logIn();
		DatabaseHelper db = new DatabaseHelper(app());
		// With an empty cache, the screen fetches page 1 by itself when it opens.
		db.deleteAll("patient");
		MyPatientActivity a = Robolectric.setupActivity(MyPatientActivity.class);
		waitFor(() -> rows(a) == 20);
		assertEquals(20, db.selectAllPatientInfo("patient").size());
		type(a, R.id.etSearch, "nobody");
		((EditText) a.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		// A search with no match toasts no_patient and also empties the cached table.
		waitFor(() -> app().getString(R.string.no_patient).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(a));
		assertEquals(0, db.selectAllPatientInfo("patient").size());
	}

	@Test
	public void expiredSessionGoesToLogin() throws Exception {
		logIn();
		new DatabaseHelper(app()).deleteAll("patient");
		// The session id is replaced with one the backend does not know. Opening the list then
		// leads to login with account_time_out.
		prefs().edit().putString("sessionId", "gone").commit();
		MyPatientActivity a = Robolectric.setupActivity(MyPatientActivity.class);
		assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
		assertEquals(app().getString(R.string.account_time_out), ShadowToast.getTextOfLatestToast());
		// Nothing was cached and nothing was fetched, so the list stays empty.
		assertEquals(0, rows(a));
	}

	@Test
	public void adviceNeedsOpenStateAndChatNeedsImLogin() throws Exception {
		logIn();
		// With the chat login marked as not done, the chat tap below must show a toast instead of
		// starting a chat.
		MainActivity.islogin = false;
		// A state of 02 and a missing state both hide the advice button.
		for (String state : new String[] { "02", null }) {
			Intent intent = new Intent(app(), DiseaseHistoryActivity2.class).putExtra("linkManId", "L003")
					.putExtra("patientName", "Cheung Wai Kit").putExtra("patientStat", state);
			DiseaseHistoryActivity2 d = open(intent);
			assertEquals(View.GONE, d.findViewById(R.id.dright_btn).getVisibility());
			int toasts = ShadowToast.shownToastCount();
			click(d, R.id.text_send_message);
			// No activity is started and exactly one more toast is shown.
			assertEquals(null, shadowOf(d).getNextStartedActivity());
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
		}
	}

	/** Rows of the patient list (without the pull header and the load footer). */
	private static int rows(Activity a) {
		ListAdapter adapter = ((ListView) a.findViewById(R.id.my_patient_list)).getAdapter();
		// The header and footer are left out by counting the wrapped adapter. A list with no
		// adapter yet counts 0.
		adapter = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
		return adapter == null ? 0 : adapter.getCount();
	}

	private static View row(Activity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.my_patient_list);
		// This is row i of the wrapped adapter, so there is no header offset.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Measures and lays out the view at the height, as a frame does. */
	private static void layOut(View v, int height) {
		// Exact sizes of 480 px wide by the given height give the list bounds for handling
		// touches.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, height);
	}

	/** Drags the list down by dy pixels from y and lets go. */
	private static void pull(ListView list, float y, float dy) {
		long t = System.currentTimeMillis();
		// Ten equal moves run from y to y + dy between the down and the up, so a negative dy drags
		// upward.
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 10, y + dy * i / 10, 0));
		}
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	/** Taps the list's footer ("load more"). */
	private static void loadMore(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The footer is the last adapter item, and clicking its content view starts the load.
		adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
	}
}
