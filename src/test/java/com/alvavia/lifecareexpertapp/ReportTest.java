/*
 * Robolectric tests that drive the report, album, gallery preview, advice history, advice sending
 * and template screens against the test backend and the local template database. The Media
 * provider serves four image files, copied before each test, as the device's photos. The @Before
 * step also resets the static Bimp selection, which every screen here shares. Helpers chain
 * screens by taking the intent an activity started and opening it. report() logs in before it
 * builds its intent, so any test that overwrites the session must do so after calling it. Each
 * test then checks rows, toasts, dialogs and the backend or database tables.
 */
package com.alvavia.lifecareexpertapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvavia.lifecareexpertapp.activity.DiseaseHistoryActivity2;
import com.alvavia.lifecareexpertapp.activity.GalleryActivity;
import com.alvavia.lifecareexpertapp.activity.HistoryActivity;
import com.alvavia.lifecareexpertapp.activity.LoginActivity;
import com.alvavia.lifecareexpertapp.activity.ReportTemplateActivity;
import com.alvavia.lifecareexpertapp.activity.SendAdviceActivity;
import com.alvavia.lifecareexpertapp.activity.SendReportActivity;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.utils.Bimp;
import com.alvavia.lifecareexpertapp.utils.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Reports with photos, the advice history, sending advice and the report templates. */
public class ReportTest extends AppTest {
	/**
	 * Long enough to pass the content check on send, where "Too short" is rejected with
	 * error_advice.
	 */
	private static final String LONG = "Please walk for thirty minutes after dinner every day.";

	/** The device's images, as MediaStore lists them. */
	public static class Media extends ContentProvider {
		static final List<String> paths = new ArrayList<String>();

		public boolean onCreate() { return true; }
		/**
		 * Ignores the selection, arguments and sort order and returns one row per path, in
		 * insertion order. The caller must ask for exactly one column, since MatrixCursor rejects
		 * a row whose length differs from its column count.
		 */
		public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(cols);
			for (String p : paths) c.addRow(new Object[] { p });
			return c;
		}
		/**
		 * The write methods do nothing, so the provider only ever serves the listed paths.
		 */
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void clearSelection() throws Exception {
		// Bimp's selection and counter are static and outlive a test, so they are reset here or
		// picks from an earlier test would show up in the next grid.
		Bimp.tempSelectBitmap = new ArrayList<ImageItem>();
		Bimp.max = 0;
		Media.paths.clear();
		for (int i = 0; i < 4; i++) {
			File f = new File(app().getCacheDir(), "photo" + i + ".png");
			// The same raw image is copied under four names, photo0 to photo3, giving the album
			// four distinct entries. REPLACE_EXISTING keeps the copy from failing when a file from
			// an earlier run is still in the cache.
			try (InputStream in = app().getResources().openRawResource(R.drawable.empty_photo)) {
				Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			Media.paths.add(f.getPath());
		}
		// Registers the provider under the "media" authority, the one MediaStore content URIs use,
		// so the album's image query reaches it.
		Robolectric.buildContentProvider(Media.class).create("media");
	}

	/** The report screen as the patient record's advice button opens it, after logging in. */
	private static Intent report() {
		logIn();
		return new Intent(app(), SendReportActivity.class).putExtra("patientName", "Wong Siu Ming").putExtra("linkManId", "L001")
				.putExtra("patientStat", "00").putExtra("patientSex", "Male").putExtra("patientAge", "76");
	}

	/** Ticks the first n images in the album opened from the report and returns the report it reopens. */
	private static SendReportActivity pick(SendReportActivity r, int n) throws Exception {
		return open(picked(r, n));
	}

	/**
	 * Opens the album from the report's add tile and ticks grid positions 0 to n-1, passing a null
	 * view and using the position as the id. It presses OK and returns the intent the album
	 * started without opening it, so a caller can open that intent its own way, as
	 * galleryUntickDropsPhotoAndGridFollows does through a controller.
	 */
	private static Intent picked(SendReportActivity r, int n) throws Exception {
		click(r, R.id.lay_add);
		Activity a = open(started(r));
		GridView grid = (GridView) a.findViewById(R.id.myGrid);
		for (int i = 0; i < n; i++) grid.performItemClick(null, i, i);
		click(a, R.id.ok_button);
		return started(a);
	}

	private static GridView photos(Activity r) {
		return (GridView) r.findViewById(R.id.noScrollgridview);
	}

	/**
	 * A ListView with header or footer rows wraps its adapter. Unwrapping keeps counts and
	 * positions to data rows only, so ten advice rows count as 10 and not 10 plus the footer.
	 */
	private static Adapter rows(Activity a, int id) {
		Adapter ad = ((ListView) a.findViewById(id)).getAdapter();
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/**
	 * Builds a fresh row view through the adapter with no recycled view, so the text is read even
	 * for rows that are not laid out on screen.
	 */
	private static String row(Activity a, int list, int i, int id) {
		ListView l = (ListView) a.findViewById(list);
		return ((TextView) rows(a, list).getView(i, null, l).findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the newest toast reads the given string. Earlier toasts are ignored, so a toast
	 * with the same text from before the action also satisfies it.
	 */
	private static void waitForToast(int id) {
		waitFor(() -> app().getString(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The advice table grows by appending, so its last element is the most recently stored advice.
	 */
	private JSONObject lastAdvice() {
		JSONArray all = backend.table("advice");
		return all.getJSONObject(all.size() - 1);
	}

	@Test
	public void sendReportUploadsPhotosAndStoresAdvice() throws Exception {
		// Three picks fill the grid with three cells and no add tile. After one cell's delete icon
		// is pressed, two photos remain and both are sent. The selection and Bimp.max are checked
		// through their sum, which must come back to 0 after a successful send. The second
		// attachment's URL must serve a non-empty file.
		SendReportActivity r = pick(open(report()), 3);
		assertEquals(3, photos(r).getAdapter().getCount());
		type(r, R.id.et_cotent, "Too short");
		click(r, R.id.btn_send);
		assertEquals(r.getString(R.string.error_advice), ShadowToast.getTextOfLatestToast());
		photos(r).getAdapter().getView(0, null, photos(r)).findViewById(R.id.ico_del).performClick();
		assertEquals(2, Bimp.tempSelectBitmap.size());
		type(r, R.id.et_cotent, LONG);
		click(r, R.id.btn_send);
		waitForToast(R.string.send_success);
		assertEquals(DiseaseHistoryActivity2.class.getName(), started(r).getComponent().getClassName());
		assertEquals(0, Bimp.tempSelectBitmap.size() + Bimp.max);
		JSONObject advice = lastAdvice();
		assertEquals(LONG, advice.getString("content"));
		assertEquals("E1001", advice.getString("exptId"));
		JSONArray attach = advice.getJSONArray("attach");
		assertEquals(2, attach.size());
		try (InputStream in = new URL(attach.getJSONObject(1).getString("attachPath")).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
	}

	@Test
	public void sendUploadsOffTheScreenAndStopsWhenAnUploadFails() throws Exception {
		// The upload handler blocks on the latch for up to five seconds and then answers "-1".
		// answered is still false right after the click, which shows the click returned before the
		// upload got its answer, so the upload runs off the main thread.
		CountDownLatch held = new CountDownLatch(1);
		AtomicBoolean answered = new AtomicBoolean();
		backend.api("common/upload", "uploadFile", p -> {
			try {
				held.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			answered.set(true);
			return Backend.ret("-1");
		});
		SendReportActivity r = pick(open(report()), 1);
		type(r, R.id.et_cotent, LONG);
		click(r, R.id.btn_send);
		assertFalse(answered.get());
		held.countDown();
		waitForToast(R.string.network_is_busy);
		// The backend's 12 advice rows are unchanged, so a failed upload stops the send before any
		// advice is stored.
		assertEquals(12, backend.table("advice").size());
	}

	@Test
	public void sendAgainAfterAFailureSendsEachPhotoOnce() throws Exception {
		// Removing the patient row makes the first send fail. After the row is put back, the
		// second send succeeds with 2 attachments and not 4, so photos from the failed attempt are
		// not sent twice.
		SendReportActivity r = pick(open(report()), 2);
		JSONObject patient = backend.find("patients", "linkManId", "L001");
		backend.table("patients").remove(patient);
		type(r, R.id.et_cotent, LONG);
		click(r, R.id.btn_send);
		waitForToast(R.string.network_is_busy);
		backend.table("patients").add(patient);
		click(r, R.id.btn_send);
		waitForToast(R.string.send_success);
		assertEquals(2, lastAdvice().getJSONArray("attach").size());
	}

	@Test
	public void photoGridShowsAPhotoInTheCellOfTheHiddenAddTile() throws Exception {
		// With nothing picked, cell 0 hides its image. The same cell is then passed back as the
		// recycled view after one pick, so the adapter must set the image and the delete icon
		// visible again on a reused view.
		SendReportActivity r = open(report());
		View cell = photos(r).getAdapter().getView(0, null, photos(r));
		assertEquals(View.GONE, cell.findViewById(R.id.item_grida_image).getVisibility());
		picked(r, 1);
		cell = photos(r).getAdapter().getView(0, cell, photos(r));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.item_grida_image).getVisibility());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.ico_del).getVisibility());
	}

	@Test
	public void albumTicksAtMostThreeDevicePhotos() throws Exception {
		// Clicking all four album photos ticks three and makes the fourth click show
		// only_choose_num. Clicking position 1 then unticks the second photo, leaving photos 0 and
		// 2, so selection entry 1 holds path 2. Back on the report, the grid counts 3: two photos
		// plus the add tile.
		SendReportActivity r = open(report());
		click(r, R.id.lay_add);
		Activity album = open(started(r));
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		assertEquals(4, grid.getAdapter().getCount());
		for (int i = 0; i < 4; i++) grid.performItemClick(null, i, i);
		assertEquals(album.getString(R.string.only_choose_num), ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 1, 1);
		click(album, R.id.ok_button);
		Intent back = started(album);
		assertEquals("L001", back.getStringExtra("linkManId"));
		assertEquals(Media.paths.get(2), Bimp.tempSelectBitmap.get(1).getImagePath());
		assertEquals(3, photos(open(back)).getAdapter().getCount());
	}

	@Test
	public void previewShowsTappedPhotoAndKeepsSelection() throws Exception {
		// Tapping cell 1 opens the preview at "2/2". Leaving by the title bar must leave the
		// selection equal, item by item, to the copy taken before.
		SendReportActivity r = pick(open(report()), 2);
		List<ImageItem> before = new ArrayList<ImageItem>(Bimp.tempSelectBitmap);
		photos(r).getAdapter().getView(1, null, photos(r)).findViewById(R.id.item_grida_image).performClick();
		GalleryActivity g = open(started(r));
		assertEquals("2/2", text(g, R.id.num_pic));
		click(g, R.id.lay_galley_tittle);
		assertTrue(g.isFinishing());
		assertEquals(before, Bimp.tempSelectBitmap);
	}

	@Test
	public void galleryUntickDropsPhotoAndGridFollows() throws Exception {
		// The report is built through a controller so the test can run it through stop and
		// restart. Unticking photo 0 in the gallery leaves the path of photo 1 first. After the
		// restart Bimp.max settles at 1 and the grid counts 2, the photo plus the add tile.
		ActivityController<SendReportActivity> c = Robolectric.buildActivity(SendReportActivity.class, picked(open(report()), 2)).setup();
		SendReportActivity r = c.get();
		photos(r).getAdapter().getView(0, null, photos(r)).findViewById(R.id.item_grida_image).performClick();
		GalleryActivity g = open(started(r));
		waitFor(() -> g.findViewById(R.id.checkbox) != null);
		((CheckBox) g.findViewById(R.id.checkbox)).setChecked(false);
		click(g, R.id.lay_galley_tittle);
		assertEquals(Media.paths.get(1), Bimp.tempSelectBitmap.get(0).getImagePath());
		c.pause().stop().restart().start().resume();
		waitFor(() -> Bimp.max == 1);
		assertEquals(2, photos(r).getAdapter().getCount());
	}

	/** The tick box of the gallery page that shows the item, once laid out. */
	private static CheckBox box(ViewGroup pager, ImageItem item) {
		// Each pager child is taken as a one-page GridView. A page is matched when its first item
		// is the same instance (==) and it has a laid-out child. The method returns null until
		// that layout happens, so callers poll it with waitFor.
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView page = (GridView) pager.getChildAt(i);
			if (page.getAdapter().getItem(0) == item && page.getChildCount() > 0)
				return (CheckBox) page.getChildAt(0).findViewById(R.id.checkbox);
		}
		return null;
	}

	@Test
	public void galleryTickAgainKeepsOtherUnticks() throws Exception {
		SendReportActivity r = pick(open(report()), 2);
		// a is unticked, ticked again, b unticked, then a toggled once more. Only a must remain,
		// so ticking a again must not bring back b.
		ImageItem a = Bimp.tempSelectBitmap.get(0), b = Bimp.tempSelectBitmap.get(1);
		photos(r).getAdapter().getView(0, null, photos(r)).findViewById(R.id.item_grida_image).performClick();
		GalleryActivity g = open(started(r));
		ViewGroup pager = (ViewGroup) g.findViewById(R.id.gallery01);
		waitFor(() -> box(pager, a) != null && box(pager, b) != null);
		box(pager, a).setChecked(false);
		box(pager, a).setChecked(true);
		box(pager, b).setChecked(false);
		box(pager, a).setChecked(false);
		box(pager, a).setChecked(true);
		click(g, R.id.lay_galley_tittle);
		assertEquals(List.of(a), Bimp.tempSelectBitmap);
	}

	/** A finger drags the list up by half its height, as to read further down. */
	private static void drag(View l) {
		// For an 800-pixel-tall list the finger goes down at y 600, moves to 560, then to 200 and
		// lifts there. The x stays at half the width throughout.
		float x = l.getWidth() / 2f, y = l.getHeight() * 3 / 4f;
		touch(l, MotionEvent.ACTION_DOWN, x, y);
		touch(l, MotionEvent.ACTION_MOVE, x, y - 40);
		touch(l, MotionEvent.ACTION_MOVE, x, y - l.getHeight() / 2f);
		touch(l, MotionEvent.ACTION_UP, x, y - l.getHeight() / 2f);
	}

	@Test
	public void historyEmptyPhotoSlotAndOrderSwitchKeepTheScreen() throws Exception {
		// This advice has one attachment, so the row's second photo slot, pic_2, is empty. Tapping
		// it must still show a dialog.
		backend.table("advice").add(JSON.parseObject("{adviceId:'P1',exptId:'E1001',linkManId:'L001',content:'One photo',"
				+ "adviceTime:'20160201090000',attach:[{attachName:'',attachPath:'" + backend.baseUrl() + "a.png'}]}"));
		SendReportActivity r = open(report());
		click(r, R.id.lay_history);
		HistoryActivity h = open(started(r));
		waitFor(() -> rows(h, R.id.advice_list) != null);
		ListView l = (ListView) h.findViewById(R.id.advice_list);
		rows(h, R.id.advice_list).getView(0, null, l).findViewById(R.id.pic_2).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Switching the order and dragging while the dialog is up must leave the history
		// reloading, with a row starting "Advice 1:" on top.
		click(h, R.id.history_time_order);
		drag(l);
		waitFor(() -> rows(h, R.id.advice_list).getCount() > 0 && row(h, R.id.advice_list, 0, R.id.advice_history_content).startsWith("Advice 1:"));
	}

	@Test
	public void historyListsAdviceBothWaysWithThumbnailsAndLoadsMore() throws Exception {
		// The backend's 12 rows plus this one make 13, so the first page shows 10 with this newest
		// row on top. adviceTime 20160201090000 is shown as "2016-02-01    09:00". Only a row with
		// photos shows history_bottom.
		backend.table("advice").add(JSON.parseObject("{adviceId:'P1',exptId:'E1001',linkManId:'L001',content:'With photos',"
				+ "adviceTime:'20160201090000',attach:[{attachName:'',attachPath:'" + backend.baseUrl() + "a.png'},"
				+ "{attachName:'',attachPath:'" + backend.baseUrl() + "b.png'}]}"));
		SendReportActivity r = open(report());
		click(r, R.id.lay_history);
		HistoryActivity h = open(started(r));
		waitFor(() -> rows(h, R.id.advice_list) != null);
		assertEquals(10, rows(h, R.id.advice_list).getCount());
		assertEquals("With photos", row(h, R.id.advice_list, 0, R.id.advice_history_content));
		assertEquals("Wong Siu Ming", row(h, R.id.advice_list, 0, R.id.advice_histroy_name));
		assertEquals("2016-02-01    09:00", row(h, R.id.advice_list, 0, R.id.advice_histroy_time));
		ListView l = (ListView) h.findViewById(R.id.advice_list);
		assertEquals(View.VISIBLE, rows(h, R.id.advice_list).getView(0, null, l).findViewById(R.id.history_bottom).getVisibility());
		assertEquals(View.GONE, rows(h, R.id.advice_list).getView(1, null, l).findViewById(R.id.history_bottom).getVisibility());
		// In the other order the added row comes last. The first load-more brings the 3 remaining
		// rows, putting it at index 12, and a second load-more gives no_more with the count still
		// 13. history_time_order2 goes back to a first page of 10 with it on top.
		click(h, R.id.history_time_order);
		waitFor(() -> rows(h, R.id.advice_list).getCount() > 0 && row(h, R.id.advice_list, 0, R.id.advice_history_content).startsWith("Advice 1:"));
		h.onLoadMore();
		waitFor(() -> rows(h, R.id.advice_list).getCount() == 13);
		assertEquals("With photos", row(h, R.id.advice_list, 12, R.id.advice_history_content));
		h.onLoadMore();
		waitForToast(R.string.no_more);
		assertEquals(13, rows(h, R.id.advice_list).getCount());
		click(h, R.id.history_time_order2);
		waitFor(() -> rows(h, R.id.advice_list).getCount() == 10);
		assertEquals("With photos", row(h, R.id.advice_list, 0, R.id.advice_history_content));
	}

	@Test
	public void sendAdviceChecksTextSendsAndLists() throws Exception {
		logIn();
		SendAdviceActivity s = open(new Intent(app(), SendAdviceActivity.class).putExtra("patientName", "Wong Siu Ming")
				.putExtra("linkManId", "L001"));
		waitFor(() -> rows(s, R.id.advice_list) != null);
		assertEquals("Wong Siu Ming", text(s, R.id.advice_patient));
		assertEquals(10, rows(s, R.id.advice_list).getCount());
		// Sending with an empty box gives edit_advice. After a successful send the list must
		// reload with the new advice on top, the backend must hold it and the input must be
		// cleared.
		click(s, R.id.send_advice_btn);
		assertEquals(s.getString(R.string.edit_advice), ShadowToast.getTextOfLatestToast());
		type(s, R.id.advice_content, "Drink more water");
		click(s, R.id.send_advice_btn);
		waitForToast(R.string.send_success);
		waitFor(() -> rows(s, R.id.advice_list).getCount() > 0
				&& "Drink more water".equals(row(s, R.id.advice_list, 0, R.id.advice_history_content)));
		assertEquals("Drink more water", lastAdvice().getString("content"));
		assertEquals("", text(s, R.id.advice_content));
	}

	@Test
	public void sendAdviceRefreshOverCachedRowsAndFailedLoadEndTheirWaits() throws Exception {
		logIn();
		Intent i = new Intent(app(), SendAdviceActivity.class).putExtra("patientName", "Wong Siu Ming").putExtra("linkManId", "L001");
		// A second screen is opened after the first has loaded, and it shows 10 rows at once. Its
		// refresh, together with a drag over the list, must still end with 10 rows.
		SendAdviceActivity first = open(i);
		waitFor(() -> rows(first, R.id.advice_list) != null);
		SendAdviceActivity s = open(i);
		assertEquals(10, rows(s, R.id.advice_list).getCount());
		s.onRefresh();
		drag(s.findViewById(R.id.advice_list));
		waitFor(() -> rows(s, R.id.advice_list).getCount() == 10);
		// With the backend stopped, a tap on the list footer shows its progress bar. The failure
		// toast must then hide it again, so a failed load does not leave the footer spinning.
		backend.stop();
		click(s, R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, s.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		waitForToast(R.string.network_is_busy);
		assertEquals(View.GONE, s.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
	}

	@Test
	public void sendAdviceOnAnExpiredSessionClosesItsDialog() throws Exception {
		logIn();
		// Overwriting sessionId after logIn makes the screen's first load answer account_time_out.
		prefs().edit().putString("sessionId", "gone").commit();
		SendAdviceActivity s = open(new Intent(app(), SendAdviceActivity.class).putExtra("patientName", "Wong Siu Ming")
				.putExtra("linkManId", "L001"));
		waitForToast(R.string.account_time_out);
		type(s, R.id.advice_content, "Drink more water");
		// The latest toast already reads account_time_out, so the count taken before the click is
		// what tells the send's own toast apart. The sending dialog must be closed once that toast
		// appears.
		int shown = ShadowToast.shownToastCount();
		click(s, R.id.send_advice_btn);
		Dialog sending = ShadowDialog.getLatestDialog();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(s.getString(R.string.account_time_out), ShadowToast.getTextOfLatestToast());
		assertFalse(sending.isShowing());
	}

	private static String title(Activity t, int i) {
		return row(t, R.id.template_listview, i, R.id.report_template_tittle);
	}

	private static List<HashMap<String, String>> templates() {
		// Reads every row of the local "template" table for PHONE, in the order selectAllTemplate
		// returns them.
		return new DatabaseHelper(app()).selectAllTemplate("template", PHONE);
	}

	@Test
	public void templatesDefaultEditUseAddAndDelete() throws Exception {
		SendReportActivity r = open(report());
		// Ten default templates are listed, the first titled tittle1. Editing the detail shows its
		// save button, and saving writes row 0 to the database. Use then opens a report whose
		// content ends with the edited text.
		click(r, R.id.lay_report_template);
		ReportTemplateActivity t = open(started(r));
		ListView list = (ListView) t.findViewById(R.id.template_listview);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(t.getString(R.string.tittle1), title(t, 0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity d = open(started(t));
		assertEquals(t.getString(R.string.content1), text(d, R.id.detail_template_content));
		type(d, R.id.detail_template_content, "Edited: " + LONG);
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_detail_save).getVisibility());
		click(d, R.id.btn_detail_save);
		assertEquals("Edited: " + LONG, templates().get(0).get("content"));
		click(d, R.id.btn_detail_use);
		assertTrue(text(open(started(d)), R.id.et_cotent).endsWith("Edited: " + LONG));

		click(t, R.id.tv_insert);
		Activity add = open(started(t));
		// A title with no content is rejected with edit_template. After content is added, the save
		// dialog must close and the database holds 11 rows. The new row gets seq "10", next after
		// the defaults numbered 0 to 9.
		type(add, R.id.template_tittle, "Night");
		click(add, R.id.btn_add_save);
		assertEquals(add.getString(R.string.edit_template), ShadowToast.getTextOfLatestToast());
		type(add, R.id.template_content, "Measure before bed.");
		click(add, R.id.btn_add_save);
		Dialog saving = ShadowDialog.getLatestDialog();
		ReportTemplateActivity t2 = open(started(add));
		waitFor(() -> !saving.isShowing());
		assertEquals(11, templates().size());
		assertEquals("10", templates().stream().filter(m -> "Night".equals(m.get("title"))).findFirst().get().get("seq"));

		ListView list2 = (ListView) t2.findViewById(R.id.template_listview);
		// A long-click puts the list into edit mode, where the delete icon works. Confirming in
		// the dialog removes row 0 from both the list and the database, back to 10.
		list2.getOnItemLongClickListener().onItemLongClick(list2, null, 0, 0);
		String gone = title(t2, 0);
		list2.getAdapter().getView(0, null, list2).findViewById(R.id.iv_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.progress_dok).performClick();
		assertEquals(10, list2.getAdapter().getCount());
		assertEquals(10, templates().size());
		assertTrue(templates().stream().noneMatch(m -> gone.equals(m.get("title"))));
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are both the current uptime, and the meta state is 0.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** "title|content" of each template, as listed. */
	private static List<String> texts(List<?> l) {
		List<String> s = new ArrayList<String>();
		// Rows are read through Map, so both database HashMaps and fastjson JSONObjects, which
		// implement Map, give the same "title|content" strings.
		for (Object m : l) s.add(((Map<?, ?>) m).get("title") + "|" + ((Map<?, ?>) m).get("content"));
		return s;
	}

	private static List<String> shown(Activity t) {
		List<String> s = new ArrayList<String>();
		// Uses the same "title|content" form as texts, so the screen can be compared directly with
		// the database and the backend.
		for (int i = 0; i < rows(t, R.id.template_listview).getCount(); i++)
			s.add(title(t, i) + "|" + row(t, R.id.template_listview, i, R.id.report_template_content));
		return s;
	}

	@Test
	public void templatesAddDragEditDeleteBackUpAndRestoreKeepEachOne() throws Exception {
		SendReportActivity r = open(report());
		click(r, R.id.lay_report_template);
		ReportTemplateActivity t = open(started(r));
		// Each add screen starts a fresh list screen, and t is moved to it so the next add begins
		// from the current list.
		for (String s : new String[] { "Night", "Noon" }) {
			click(t, R.id.tv_insert);
			Activity add = open(started(t));
			type(add, R.id.template_tittle, s);
			type(add, R.id.template_content, s + " check.");
			click(add, R.id.btn_add_save);
			t = open(started(add));
		}
		List<String> expected = shown(t);
		ListView list = (ListView) t.findViewById(R.id.template_listview);
		// The long-click and then tv_sort show the move handles. The wait lasts until at least
		// four rows are laid out and row 0's handle has a width, so the touch coordinates below
		// are real.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		click(t, R.id.tv_sort);
		waitFor(() -> list.getChildCount() > 3 && list.getChildAt(0).findViewById(R.id.iv_move).getWidth() > 0);
		View row0 = list.getChildAt(0);
		View move = row0.findViewById(R.id.iv_move);
		float x = move.getLeft() + move.getWidth() / 2f;
		// The press lands on the centre of row 0's handle in list coordinates: the row's top plus
		// the handle's top plus half its height. It is released over the centre of row 2.
		touch(list, MotionEvent.ACTION_DOWN, x, row0.getTop() + move.getTop() + move.getHeight() / 2f);
		float y = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2f;
		touch(list, MotionEvent.ACTION_MOVE, x, y);
		touch(list, MotionEvent.ACTION_UP, x, y);
		// Moving entry 0 to index 2 turns [A, B, C, D] into [B, C, A, D]. The database must
		// already hold that order.
		expected.add(2, expected.remove(0));
		assertEquals(expected, texts(templates()));

		// The moved rows' own seqs reach the detail, and its Cancel reopens the list with the edit.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// The edited content is saved before Cancel, and the reopened list must show LONG for row
		// 1 under the same title.
		Activity d = open(started(t));
		type(d, R.id.detail_template_content, LONG);
		click(d, R.id.btn_detail_save);
		click(d, R.id.btn_detail_cancel);
		ReportTemplateActivity t2 = open(started(d));
		expected.set(1, title(t, 1) + "|" + LONG);
		assertEquals(expected, shown(t2));

		ListView list2 = (ListView) t2.findViewById(R.id.template_listview);
		list2.getOnItemLongClickListener().onItemLongClick(list2, null, 0, 0);
		list2.getAdapter().getView(0, null, list2).findViewById(R.id.iv_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.progress_dok).performClick();
		expected.remove(0);
		assertEquals(expected, shown(t2));
		// Back up after the delete, then restore. The screen, the database and the backend copy
		// must all match expected, and the seq values must read 0 to n-1 with no gap left by the
		// drag or the delete.
		backupDialog(t2).findViewById(R.id.data_up).performClick();
		waitForToast(R.string.upload_success);
		backupDialog(t2).findViewById(R.id.data_down).performClick();
		waitForToast(R.string.restore_success);
		assertEquals(expected, shown(t2));
		assertEquals(expected, texts(templates()));
		assertEquals(expected, texts(backend.find("adviceTemplates", "exptId", "E1001").getJSONArray("templates")));
		for (int i = 0; i < expected.size(); i++) assertEquals(String.valueOf(i), templates().get(i).get("seq"));
	}

	private static Dialog backupDialog(ReportTemplateActivity t) {
		// Each call clicks tv_backups again and returns the newest dialog, so every backup or
		// restore works on a freshly opened dialog.
		click(t, R.id.tv_backups);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void templatesBackUpAndRestoreAfterLocalChanges() throws Exception {
		SendReportActivity r = open(report());
		click(r, R.id.lay_report_template);
		ReportTemplateActivity t = open(started(r));
		// The backend copy holds 10 templates. Deleting seq 0 straight in the database leaves 9,
		// and the restore brings back 10 in both the database and the list. downTime must be saved
		// as digits in the form yyyy-MM-dd.
		backupDialog(t).findViewById(R.id.data_up).performClick();
		waitForToast(R.string.upload_success);
		assertEquals(10, backend.find("adviceTemplates", "exptId", "E1001").getJSONArray("templates").size());
		new DatabaseHelper(app()).deleteTemplate("template", 0);
		assertEquals(9, templates().size());
		backupDialog(t).findViewById(R.id.data_down).performClick();
		waitForToast(R.string.restore_success);
		assertEquals(10, templates().size());
		assertEquals(10, ((ListView) t.findViewById(R.id.template_listview)).getAdapter().getCount());
		assertTrue(app().getSharedPreferences("downTime", 0).getString("downTime", "").matches("\\d{4}-\\d\\d-\\d\\d"));
	}

	@Test
	public void restoreWithoutBackupKeepsLocalTemplates() throws Exception {
		SendReportActivity r = open(report());
		click(r, R.id.lay_report_template);
		ReportTemplateActivity t = open(started(r));
		// With no backup stored, the loading dialog must close and all 10 local templates remain.
		// The latest toast is expected to be the login_success string and no restore message.
		backupDialog(t).findViewById(R.id.data_down).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertEquals(10, ((ListView) t.findViewById(R.id.template_listview)).getAdapter().getCount());
		assertEquals(10, templates().size());
		assertEquals(t.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void expiredSessionSendsReportToLogin() throws Exception {
		// report() logs in first, so the session is overwritten afterwards and the send meets an
		// expired session. The dialog closes, LoginActivity starts and the 12 advice rows stay as
		// they were.
		Intent intent = report();
		prefs().edit().putString("sessionId", "gone").commit();
		SendReportActivity r = open(intent);
		type(r, R.id.et_cotent, LONG);
		click(r, R.id.btn_send);
		Dialog sending = ShadowDialog.getLatestDialog();
		waitForToast(R.string.account_time_out);
		assertFalse(sending.isShowing());
		assertEquals(LoginActivity.class.getName(), started(r).getComponent().getClassName());
		assertEquals(12, backend.table("advice").size());
	}
}
