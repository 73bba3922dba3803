/*
 * Drives a patient's record screen under Robolectric against the stubbed backend and checks what
 * each of its four tabs shows. Each test starts with record(), which logs in, launches the record
 * activity with a fixed set of patient extras, and keeps the activity and its controller in fields
 * that the other helpers read. Tabs are reached through the host's radio buttons and found again
 * by the pager's fragment tags. settle() then turns the main looper until an asynchronous result
 * appears. Some tests replace backend endpoints before opening the record, so the tabs' first
 * loads already get the replaced answers.
 */
package com.alvavia.lifecareexpertapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvavia.lifecareexpertapp.activity.DiseaseHistoryActivity2;
import com.alvavia.lifecareexpertapp.activity.FragmentBloodSugar;
import com.alvavia.lifecareexpertapp.activity.LoginActivity;
import com.alvavia.lifecareexpertapp.activity.RehabilitationLogFragment;

import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stub.backend.Backend;

/** The four tabs of a patient's record: check data, sugar control effect, rehabilitation log, medical records. */
public class RecordTest extends AppTest {
	/**
	 * Set by record() and read by tab(), show() and the tests. It is null until record() has run,
	 * so every helper that finds tabs must come after it.
	 */
	private FragmentActivity host;
	/**
	 * Kept so a test can drive the activity's lifecycle itself, for example destroying it while
	 * replies are still pending.
	 */
	private ActivityController<DiseaseHistoryActivity2> controller;

	/** Logs in and opens the record of a patient with the extras the patient list puts. */
	private void record(String linkManId) throws Exception {
		// logIn() runs before the activity is built, so the tabs' first requests go out after it.
		logIn();
		Intent i = new Intent(app(), DiseaseHistoryActivity2.class);
		i.putExtra("patientName", "Wong Siu Ming");
		i.putExtra("patientImgUrl", "");
		i.putExtra("patientSex", "Male");
		i.putExtra("patientAge", "77years");
		i.putExtra("bindingTime", "2016/01/01");
		// Picks which patient's data the tabs receive: the tests use L001 for a patient with
		// readings and L003 for one without.
		i.putExtra("linkManId", linkManId);
		i.putExtra("patientPhone", "60001000");
		i.putExtra("patientStat", "00");
		i.putExtra("openIMAccount", "pt001");
		// setup() takes the activity through create, start and resume in one call, so its views
		// and pager exist when it returns.
		controller = Robolectric.buildActivity(DiseaseHistoryActivity2.class, i).setup();
		host = controller.get();
		// The pager attaches the first tab's fragment only on later looper turns, so tests wait
		// here before touching tab(0).
		settle(() -> tab(0) != null && tab(0).getView() != null);
	}

	/** Runs the main looper with its clock moving (layout, spinners, pager) until the condition holds. */
	private static void settle(BooleanSupplier done) {
		waitFor(() -> {
			// Each pass moves the main looper's clock 20 ms forward and runs what has become due,
			// so delayed posts and animations progress between checks.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			return done.getAsBoolean();
		});
	}

	private Fragment tab(int page) {
		// This is the tag FragmentPagerAdapter gives its fragments (view id plus position). It
		// returns null for a page the pager has not instantiated yet.
		return host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.my_view_pager + ":" + page);
	}

	/** Shows a tab through the host's radio buttons and waits for its fragment. */
	private View show(int page) {
		((ViewGroup) host.findViewById(R.id.disease_radioGroup1)).getChildAt(page).performClick();
		// The click only selects the radio button; the pager switch and the fragment's view come
		// on later looper turns.
		settle(() -> tab(page) != null && tab(page).getView() != null);
		return tab(page).getView();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String day(int daysAgo, String pattern) {
		// Gives today's date minus the given days in the pattern; for example, day(1,
		// "yyyy-MM-dd") is yesterday as the record labels it, and negative values give future
		// days.
		return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern(pattern));
	}

	/** Opens the date dialog with the view, lets its other effects run until the condition holds. */
	private static DatePickerDialog picker(View button, BooleanSupplier done) {
		button.performClick();
		// The caller's condition lets it wait for effects of the click other than the dialog, such
		// as a toast. The dialog is looked up only after that condition holds.
		settle(done);
		return (DatePickerDialog) shown(DatePickerDialog.class);
	}

	/** Picks a day in the date dialog, daysAgo before today (negative: in the future). */
	private static void pickDay(DatePickerDialog d, int daysAgo) {
		LocalDate day = LocalDate.now().minusDays(daysAgo);
		// DatePickerDialog months run from 0 and LocalDate months from 1, hence the minus one:
		// March 5 becomes updateDate(year, 2, 5).
		d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the dialog to close so the date handler has run before the caller checks
		// labels or counts.
		settle(() -> !d.isShowing());
	}

	/** The last shown dialog of the class. */
	private static Dialog shown(Class<?> c) {
		Dialog last = null;
		// Keeps overwriting so the most recently shown match wins, and returns null when no dialog
		// of the class was shown.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (c.isInstance(d)) last = d;
		return last;
	}

	private static boolean toasted(int id) {
		return ShadowToast.showedToast(app().getString(id));
	}

	/** A field of the fragment (the data its chart and table are drawn from). */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) {
		try {
			// getDeclaredField looks only at the runtime class itself, not its superclasses, so
			// the field must be declared by the fragment's own class.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			// A missing or renamed field fails the test as an assertion, not as an unchecked
			// reflection error.
			throw new AssertionError(e);
		}
	}

	private static String row(Adapter a, int i, int id) {
		// Builds a fresh row with no convertView and no parent, so the adapter's current data is
		// rendered without the list laying it out.
		return text(a.getView(i, null, null), id);
	}

	@Test
	public void checkDataShowsCurvesRangesDaysAndTable() throws Exception {
		record("L001");
		View v = tab(0).getView();
		// 30 days before today: fasting every day, after meals every 2nd day, bedtime every 3rd day; HbA1c once
		assertEquals(29 + 15 + 10, ((List<?>) field(tab(0), "dataList1")).size());
		List<Map<String, String>> hba1c = field(tab(0), "dataList2");
		assertEquals(1, hba1c.size());
		assertEquals("7.2%", hba1c.get(0).get("eventValue") + hba1c.get(0).get("unit"));
		// The chart container's first child must already be the achartengine view, so the chart is
		// built on first show.
		assertTrue(((ViewGroup) v.findViewById(R.id.chart)).getChildAt(0) instanceof org.achartengine.GraphicalView);

		((Spinner) v.findViewById(R.id.data_spinner)).setSelection(6);
		// Item 6 of the period spinner loads a longer span. The wait ends only when the measured
		// series holds 89 + 45 + 30 points, the count the test expects for that span.
		settle(() -> ((XYSeries) field(tab(0), "series0")).getItemCount() == 89 + 45 + 30);
		XYSeries measured = field(tab(0), "series0"), average = field(tab(0), "series1");
		double sum = 0;
		for (int i = 0; i < measured.getItemCount(); i++) sum += measured.getY(i);
		// The average line must equal the mean of the measured points rounded to two decimals: a
		// sum of 650.3 over 100 points gives 6.503, times 100 is 650.3, which rounds to 650,
		// giving 6.50.
		assertEquals(Math.round(sum / measured.getItemCount() * 100) / 100.0, average.getY(0), 1e-9);
		// The average series is a flat line, so its first and last points carry the same value.
		assertEquals(average.getY(0), average.getY(average.getItemCount() - 1), 1e-9);

		// one day: the spinner goes to "1 day" (today: no readings), then the picked day loads
		pickDay(picker(v.findViewById(R.id.select_date1), () -> toasted(R.string.has_no_check_data)), 1);
		assertEquals(day(1, "yyyy-MM-dd"), text(v, R.id.glucose_show_date));
		// The picked day holds two readings, so the measured series shrinks to 2 points.
		settle(() -> ((XYSeries) field(tab(0), "series0")).getItemCount() == 2);
		v.findViewById(R.id.check_data_table_btn).performClick();
		// The table list exists only after the table button's effects have run, so the wait looks
		// it up from the host until it appears.
		settle(() -> host.findViewById(R.id.check_data_table_list) != null);
		ListView table = (ListView) v.findViewById(R.id.check_data_table_list);
		assertEquals(2, table.getAdapter().getCount());
		// Table rows show the date as month and day followed by the characters 月 and 日, then the
		// time and the value with its unit; the two rows match the chart's two points.
		assertEquals(day(1, "MM") + "月" + day(1, "dd") + "日", row(table.getAdapter(), 0, R.id.data_table_date));
		assertEquals("07:15", row(table.getAdapter(), 0, R.id.data_table_time));
		assertEquals("6.2mmol/L", row(table.getAdapter(), 0, R.id.data_table_value));
		assertEquals("9.1mmol/L", row(table.getAdapter(), 1, R.id.data_table_value));

		// The condition is already true, so the dialog is taken at once and a day after today is
		// picked.
		pickDay(picker(v.findViewById(R.id.select_date1), () -> true), -1);
		assertTrue(toasted(R.string.edit_right_log_day));
	}

	@Test
	public void tabsOpenInAnyOrderMoreThanOnceKeepingTheirViews() throws Exception {
		record("L001");
		View checkData = tab(0).getView();
		View pager = host.findViewById(R.id.my_view_pager), screen = host.getWindow().getDecorView();
		// An offscreen canvas the size of the window, so drawing the whole view tree runs as it
		// would on screen.
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// Pages are shown in mixed order with repeats, so each is reached from both sides and the
		// first one several times.
		for (int page : new int[] { 2, 1, 0, 3, 2, 0 }) {
			show(page);
			// the screen is drawn until the pager's scroll has ended: the frame after it drops the pages out of reach
			settle(() -> {
				screen.draw(canvas);
				return pager.getScrollX() == page * pager.getWidth();
			});
			screen.draw(canvas);
		}
		// The same View instance means the check data fragment kept its view through all the page
		// changes.
		assertEquals(checkData, tab(0).getView());

		// the check data view is rebuilt (as on return from the back stack): its pager has its three pages
		FragmentManager fm = host.getSupportFragmentManager();
		// Detaching destroys the fragment's view and attaching builds it again.
		// executePendingTransactions runs each step at once, so the next line sees the rebuilt
		// view.
		fm.beginTransaction().detach(tab(0)).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(tab(0)).commit();
		fm.executePendingTransactions();
		// The nested pager in the new view must get an adapter with all three pages again.
		assertEquals(3, ((ViewPager) tab(0).getView().findViewById(R.id.check_data_pager)).getAdapter().getCount());
	}

	@Test
	public void sugarControlEffectShowsEachPeriodsGroupsConclusionAndScore() throws Exception {
		record("L001");
		View v = show(1);
		// Waits for the first group's reading count before reading the table.
		settle(() -> text(v, R.id.g1DetectCount).equals("6"));
		// 7 days: 12 readings, 5 of them off target (fasting > 7.0, after meals > 10.0, bedtime > 8.0, HbA1c > 7.0)
		String[][] cells = { { "7.6", "5.9", "6.7", "6", "2" }, { "11.2", "8.4", "9.6", "3", "1" }, { "8.5", "7.2", "7.9", "2", "1" }, { "7.2", "7.2", "7.2", "1", "1" } };
		int[][] ids = { { R.id.g1Max, R.id.g1Min, R.id.g1Avg, R.id.g1DetectCount, R.id.g1OvertopCount },
				{ R.id.g2Max, R.id.g2Min, R.id.g2Avg, R.id.g2DetectCount, R.id.g2OvertopCount },
				{ R.id.g3Max, R.id.g3Min, R.id.g3Avg, R.id.g3DetectCount, R.id.g3OvertopCount },
				{ R.id.hemoglobinMax, R.id.hemoglobinMin, R.id.hemoglobinAvg, R.id.hemoglobinDetectCount, R.id.hemoglobinOvertopCount } };
		for (int g = 0; g < 4; g++) for (int c = 0; c < 5; c++) assertEquals(cells[g][c], text(v, ids[g][c]));
		assertEquals("58 points", text(v, R.id.conclusionScore));
		CharSequence conclusion = ((TextView) v.findViewById(R.id.conclusion)).getText();
		// Nine leading spaces, then the period and the rating, then 12 − 5 = 7 readings on target.
		assertEquals("         7d Poor,7 of 12 readings on target", conclusion.toString());
		Spanned spanned = (Spanned) conclusion;
		ForegroundColorSpan span = spanned.getSpans(0, conclusion.length(), ForegroundColorSpan.class)[0];
		// Only the rating word carries the color span, checked through the range of the first span
		// found.
		assertEquals("Poor", conclusion.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());

		((Spinner) v.findViewById(R.id.assessment_cycle)).setSelection(2);
		// Item 2 of the cycle spinner is the 30-day period: 29 first-group and 15 second-group
		// readings, the same counts check data shows for 30 days.
		settle(() -> text(v, R.id.g1DetectCount).equals("29"));
		assertEquals("15", text(v, R.id.g2DetectCount));
		assertTrue(((TextView) v.findViewById(R.id.conclusion)).getText().toString().startsWith("         30d "));
	}

	@Test
	public void rehabilitationLogShowsDaysPullsAndFilters() throws Exception {
		record("L001");
		View v = show(2);
		RehabilitationLogFragment f = (RehabilitationLogFragment) tab(2);
		ListView list = (ListView) v.findViewById(R.id.rehabilitation_list);
		settle(() -> list.getAdapter() != null);
		// Today has nothing logged, so the first load fills no rows.
		assertEquals(0, rows(list).getCount());
		View date = v.findViewById(R.id.rehabilitation_select_date1);
		pickDay(picker(date, () -> true), 2);
		// The day two days back holds four log entries.
		settle(() -> rows(list).getCount() == 4);
		// a future day is refused: the label and the next pull stay on the shown day
		pickDay(picker(date, () -> true), -1);
		assertTrue(toasted(R.string.edit_right_log_day));
		// The label stays on the day picked before the refused one.
		assertEquals(day(2, "yyyy-MM-dd"), text(v, R.id.rehabilitation_show_date));
		Adapter before = rows(list);
		f.onRefresh();
		// A refresh builds a new adapter, so comparing with the old instance tells the reload
		// apart from the rows already shown.
		settle(() -> rows(list) != before && rows(list).getCount() == 4);
		f.onLoadMore();
		// A pull up adds the next day's six entries under the four already shown: 4 + 6 = 10.
		settle(() -> rows(list).getCount() == 10);
		f.onRefresh();
		// A refresh after that shows only the newest loaded day: 6 rows, the first dated
		// yesterday.
		settle(() -> rows(list).getCount() == 6);
		Adapter a = rows(list);
		assertEquals(day(1, "yy/MM/dd"), row(a, 0, R.id.log_date));
		assertEquals("Glucose  6.2mmol/L  GlucoTrack", row(a, 0, R.id.log_species));
		assertEquals("Reading", row(a, 0, R.id.log_amount));
		// A meal entry leads with its kcal total, 190 + 85 + 175 = 450, then one line per food.
		assertEquals("Total 450 kcal\nBreakfast  Oatmeal 50g  190 kcal\nBreakfast  Skimmed milk 250g  85 kcal\nBreakfast  Boiled egg 60g  175 kcal",
				row(a, 1, R.id.log_species));
		assertEquals("Morning  Metformin  by mouth  500mg\nMorning  Insulin glargine  injection  10 unit(s)", row(a, 2, R.id.log_species));
		assertEquals("HbA1c  7.2%  Other meter", row(a, 3, R.id.log_species));
		assertEquals("Brisk walking  30 min  120 kcal", row(a, 5, R.id.log_species));
		assertEquals("Exercise", row(a, 5, R.id.log_amount));

		// filter: only exercise and diet stay ticked
		v.findViewById(R.id.rehabilitation_log_filter).performClick();
		AlertDialog d = (AlertDialog) shown(AlertDialog.class);
		ListView filter = (ListView) d.findViewById(R.id.filter_list);
		// The filter list fills its four rows on later looper turns.
		settle(() -> filter.getChildCount() == 4);
		((CheckBox) filter.getChildAt(0).findViewById(R.id.log_filter_item_check)).setChecked(false);
		((CheckBox) filter.getChildAt(1).findViewById(R.id.log_filter_item_check)).setChecked(false);
		// Confirming applies the ticked kinds to the shown day, leaving 2 of its 6 entries.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(() -> rows(list).getCount() == 2);
		assertEquals("Diet", row(rows(list), 0, R.id.log_amount));
		assertEquals("Exercise", row(rows(list), 1, R.id.log_amount));
		// a pull up after the filter shows the whole list with the next day (today: nothing logged)
		f.onLoadMore();
		settle(() -> rows(list).getCount() == 6);
	}

	@Test
	public void rehabilitationLogPullsUpAfterAFailedFirstLoad() throws Exception {
		// yyyyMMdd is the form of queryDay that the replaced endpoint compares against.
		String today = day(0, "yyyyMMdd");
		backend.api("linkMan/cureLog", "queryCureLogTimeLine", p -> {
			// Only the request for today fails; any other day gets an empty list.
			if (today.equals(p.get("queryDay"))) return Backend.ret("-1");
			JSONObject o = Backend.ret("0");
			o.put("cureLogList", new ArrayList<Object>());
			return o;
		});
		record("L001");
		View v = show(2);
		// the first load has ended (the pull header shows its time), without a list
		settle(() -> !text(v, R.id.xlistview_header_time).isEmpty());
		ListView list = (ListView) v.findViewById(R.id.rehabilitation_list);
		assertEquals(null, list.getAdapter());
		((RehabilitationLogFragment) tab(2)).onLoadMore();
		// The pull up asks for another day, which succeeds, so an adapter appears with no rows.
		settle(() -> list.getAdapter() != null);
		assertEquals(0, rows(list).getCount());
	}

	/** The rows of a pull list without its header and footer. */
	private static Adapter rows(ListView list) {
		// The pull list adds a header and a footer, so ListView wraps the data adapter in a
		// HeaderViewListAdapter whose count would include those two views.
		return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void medicalRecordsListRecordsWithTheirImages() throws Exception {
		record("L001");
		View v = show(3);
		ExpandableListView list = (ExpandableListView) v.findViewById(R.id.disease_history_list);
		settle(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// Two records: group views show name and diagnosis date, child views show hospital, status
		// and treatment.
		assertEquals(2, a.getGroupCount());
		View group = a.getGroupView(0, false, null, list);
		assertEquals("Type 2 diabetes", text(group, R.id.disease_group_name));
		assertEquals("2015-03-02 diagnosed", text(group, R.id.disease_group_time));
		View child = a.getChildView(0, 0, true, null, list);
		assertEquals("Queen Mary Hospital", text(child, R.id.hospital));
		assertEquals("Outpatient follow-up", text(child, R.id.treatment_status));
		assertEquals("Metformin 500 mg twice a day, diet control, walk 30 minutes a day.", text(child, R.id.treatment_programs));
		GridView images = (GridView) child.findViewById(R.id.case_history_img);
		// The first record has two images and the second has none.
		assertEquals(2, images.getAdapter().getCount());
		assertEquals(0, ((GridView) a.getChildView(1, 0, true, null, list).findViewById(R.id.case_history_img)).getAdapter().getCount());
		images.getAdapter().getView(1, null, images).performClick();
		ImageView big = (ImageView) shown(AlertDialog.class).findViewById(R.id.show_img);
		// the record's image (64 x 48) replaces the 120 x 120 placeholder
		settle(() -> big.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth() == 64);
	}

	/** Holds the endpoint's answers until the gate opens, 10 s at most (the backend answers no other call meanwhile), and counts them. */
	private void hold(CountDownLatch gate, AtomicInteger answered, String path, String method) {
		// Reads the backend's private handler map, keyed "path?method", to fetch the current
		// handler before wrapping it.
		Map<String, Backend.Api> apis = ReflectionHelpers.getField(backend, "apis");
		Backend.Api api = apis.get(path + "?" + method);
		backend.api(path, method, p -> {
			try {
				// The await result is ignored, so after 10 s the answer goes out even if the gate
				// stayed closed.
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// The count rises only after the wrapped handler has produced its answer, so a waiter
			// sees complete answers.
			JSONObject o = api.call(p);
			answered.incrementAndGet();
			return o;
		});
	}

	@Test
	public void repliesThatComeAfterTheUserLeftAreDropped() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		AtomicInteger answered = new AtomicInteger();
		// Held before record(), so the first loads of the effect, log and records tabs are caught.
		hold(gate, answered, "linkMan/cureLog", "queryConclusion");
		hold(gate, answered, "linkMan/cureLog", "queryCureLogTimeLine");
		hold(gate, answered, "linkMan/mediRecord", "getMediRecordList");
		record("L001");
		// Held only after record(), so check data's first load goes through and only the spinner's
		// request waits.
		hold(gate, answered, "linkMan/cureLog", "queryDetectLine");
		((Spinner) tab(0).getView().findViewById(R.id.data_spinner)).setSelection(6);
		// The progress dialog shows that check data's request is under way and being held.
		settle(() -> ((Dialog) field(tab(0), "myProgressDialog")).isShowing());
		show(3);
		// every tab waits for its answer when the user leaves the record
		controller.pause().stop().destroy();
		// Opened only after destroy, so every reply arrives after the user has left.
		gate.countDown();
		// the answers reach tabs that are no longer attached: none may throw
		waitFor(() -> answered.get() >= 4);
		// Waits half a second more of wall time so work posted by the late answers runs before the
		// test ends.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void timedOutSessionLeadsToLoginAlsoWhenTheUserLeftMeanwhile() throws Exception {
		// Every replaced endpoint answers with return code -6, which the test expects to end in
		// the login screen.
		Backend.Api timeout = p -> Backend.ret("-6");
		backend.api("linkMan/cureLog", "queryConclusion", timeout);
		backend.api("linkMan/cureLog", "queryCureLogTimeLine", timeout);
		backend.api("linkMan/mediRecord", "getMediRecordList", timeout);
		record("L001");
		// Replaced after record(), so check data's first load works and only the spinner's request
		// gets -6.
		backend.api("linkMan/cureLog", "queryDetectLine", timeout);
		int toasts = ShadowToast.shownToastCount();
		((Spinner) tab(0).getView().findViewById(R.id.data_spinner)).setSelection(6);
		show(3);
		// each tab tells of the timeout (check data may twice); the user leaves the record within the two seconds before the login screen
		settle(() -> ShadowToast.shownToastCount() - toasts >= 4);
		// This can be 4 or 5, since check data may report twice.
		int timedOut = ShadowToast.shownToastCount() - toasts;
		controller.pause().stop().destroy();
		// Each counted timeout must start LoginActivity from the host, even though the host was
		// destroyed in between.
		for (int i = 0; i < timedOut; i++) assertEquals(LoginActivity.class.getName(), started(host).getComponent().getClassName());
	}

	@Test
	public void bloodSugarChartShowsInEachViewOfItsFragment() throws Exception {
		FragmentActivity a = Robolectric.setupActivity(FragmentActivity.class);
		FragmentBloodSugar f = new FragmentBloodSugar();
		FragmentManager fm = a.getSupportFragmentManager();
		// android.R.id.content is the activity's content frame; executePendingTransactions creates
		// the view at once.
		fm.beginTransaction().add(android.R.id.content, f).commit();
		fm.executePendingTransactions();
		View chart = ((ViewGroup) f.getView().findViewById(R.id.chart)).getChildAt(0);
		assertTrue(chart instanceof org.achartengine.GraphicalView);
		// the view is destroyed and built again: the chart moves into the new one
		fm.beginTransaction().detach(f).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(f).commit();
		fm.executePendingTransactions();
		// The same GraphicalView instance in the new container shows the chart object is reused,
		// not rebuilt.
		assertEquals(chart, ((ViewGroup) f.getView().findViewById(R.id.chart)).getChildAt(0));
	}

	@Test
	public void patientWithoutDataShowsEmptyStates() throws Exception {
		record("L003");
		View check = tab(0).getView();
		((Spinner) check.findViewById(R.id.data_spinner)).setSelection(2);
		// Item 2 of the period spinner brings the no-data toast for this patient.
		settle(() -> toasted(R.string.has_no_check_data));
		View effect = show(1);
		settle(() -> text(effect, R.id.conclusion).equals(app().getString(R.string.no_sugarControl)));
		// Empty cells show "--" in place of numbers, from the first cell of the table to the last.
		assertEquals("--", text(effect, R.id.g1Max));
		assertEquals("--", text(effect, R.id.hemoglobinOvertopCount));
		show(3);
		settle(() -> toasted(R.string.no_disease_history));
	}
}
