/*
 * Drives the message features by handing messages to the registered push handler. push builds a
 * UMessage whose extra key1 holds a JSON object of counts for each kind, plus a flag naming the
 * kind just pushed. It runs the handler on its own thread, rethrows any failure, then idles the
 * main looper. The tests then check three things: the counts stored for expert E1001 through
 * DatabaseHelper, the badges drawn in list and grid rows, and the rows fetched from the backend.
 */
package com.alvavia.lifecareexpertapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvavia.lifecareexpertapp.activity.DetialMessageActivity;
import com.alvavia.lifecareexpertapp.activity.MainActivity;
import com.alvavia.lifecareexpertapp.activity.MyMessageActivity;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** Message centre, push messages and badges, and the language report. */
public class MessageTest extends AppTest {

	@Test
	public void messageCentreListsKindsOpensOneAndClearsItsBadge() throws Exception {
		MainActivity main = open(logIn());
		// The counts 2 and 1 are what the centre's rows 1 and 2 show as badges. flag names the
		// kind of this push.
		push("{\"personalAppr\":2,\"agentMsg\":1,\"flag\":\"personalAppr\"}");
		// Item 4 of the home grid opens the message centre. started then takes that launch.
		click(main, R.id.man_grid, 4);
		ActivityController<MyMessageActivity> centre = Robolectric.buildActivity(MyMessageActivity.class, started(main)).setup();
		AdapterView<?> list = (AdapterView<?>) centre.get().findViewById(R.id.my_msg_list);
		assertEquals(3, list.getAdapter().getCount());
		// Row 0 has no count in the push, so its badge is hidden and badge returns null.
		assertEquals(null, badge(list, 0));
		assertEquals("2", badge(list, 1));
		assertEquals("1", badge(list, 2));
		assertEquals(main.getString(R.string.audit_result), cell(list, 1, R.id.my_msg_title));
		assertEquals("16/11/10", cell(list, 1, R.id.my_msg_date));
		assertEquals("Your change of skills was returned: please describe them in more detail.", cell(list, 1, R.id.my_msg_detial));

		click(centre.get(), R.id.my_msg_list, 1);
		Intent intent = started(centre.get());
		assertEquals(main.getString(R.string.audit_result), intent.getStringExtra("msgTitle"));
		DetialMessageActivity detail = open(intent);
		AdapterView<?> rows = (AdapterView<?>) detail.findViewById(R.id.detial_msg_list);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("16/11/10 16:30", cell(rows, 0, R.id.detial_msg_date) + " " + cell(rows, 0, R.id.detial_msg_time));
		assertEquals("Your change of hospital was approved.", cell(rows, 1, R.id.detial_msg_content));
		click(detail, R.id.back_btn);
		assertTrue(detail.isFinishing());
		// Pausing and resuming makes the centre reread the counts. Opening the detail cleared row
		// 1's count, while row 2 keeps its 1.
		centre.pause().resume();
		assertEquals(null, badge(list, 1));
		assertEquals("1", badge(list, 2));
	}

	@Test
	public void pushAddsToStoredCountsAndHomeShowsThem() throws Exception {
		MainActivity main = open(logIn());
		// In the home grid, position 4 shows the bulletin count and position 0 the suggest count.
		// waitFor is needed because the grid updates from work posted after the push.
		push("{\"bulletin\":2,\"suggest\":1,\"flag\":\"bulletin\"}");
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.man_grid);
		waitFor(() -> "2".equals(badge(grid, 4)));
		assertEquals("1", badge(grid, 0));
		// The bulletin push also fetched bulletins into the local table, and the first row is B02.
		List<HashMap<String, String>> bulletins = db().selectAllBulletin("bulletin");
		assertEquals(2, bulletins.size());
		assertEquals("B02", bulletins.get(0).get("bulletinId"));
		// Counts add up: this second push of 1 bulletin raises 2 to 3, and trusWait 2 appears at
		// grid position 3. This push carries no flag.
		push("{\"bulletin\":1,\"trusWait\":2}");
		waitFor(() -> "3".equals(badge(grid, 4)));
		assertEquals("2", badge(grid, 3));
		click(main, R.id.man_grid, 0);
		// Opening grid item 0 resets the stored suggest count to 0.
		assertEquals("0", counts().get("suggest"));
	}

	@Test
	public void pushWhileDetailOpenAddsItsRowsAndKeepsItsCountRead() throws Exception {
		open(logIn());
		push("{\"bulletin\":1,\"flag\":\"bulletin\"}");
		// The detail is opened by the system_notice title, the kind that bulletin pushes fill.
		DetialMessageActivity detail = open(new Intent(app(), DetialMessageActivity.class)
				.putExtra("msgTitle", app().getString(R.string.system_notice)));
		AdapterView<?> rows = (AdapterView<?>) detail.findViewById(R.id.detial_msg_list);
		assertEquals(2, rows.getAdapter().getCount());
		// The row is cloned so the stored B02 row is left as it is. The copy gets a new id and
		// text and is appended, so the next fetch returns three rows.
		JSONObject added = (JSONObject) backend.find("bulletins", "bulletinId", "B02").clone();
		added.put("bulletinId", "B04");
		added.put("content", "Flu vaccines are in stock.");
		backend.table("bulletins").add(added);
		push("{\"bulletin\":1,\"flag\":\"bulletin\"}");
		waitFor(() -> rows.getAdapter().getCount() == 3);
		// While the detail is open, its own kind's count is reset to 0 even though a push just
		// added 1.
		assertEquals("0", counts().get("bulletin"));
	}

	@Test
	public void detailWithoutTitleShowsTheKindOfTheLastPush() throws Exception {
		open(logIn());
		push("{\"agentMsg\":1,\"flag\":\"agentMsg\"}");
		// An empty bundle means there is no msgTitle extra. The title then follows the flag of the
		// last push, agentMsg here.
		DetialMessageActivity detail = open(new Intent(app(), DetialMessageActivity.class).putExtras(new Bundle()));
		assertEquals(app().getString(R.string.customer_service_message), text(detail, R.id.title_glob_text));
		AdapterView<?> rows = (AdapterView<?>) detail.findViewById(R.id.detial_msg_list);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Wong Siu Ming asked to move his review to next week.", cell(rows, 0, R.id.detial_msg_content));
		assertEquals("0", counts().get("agentMsg"));
	}

	@Test
	public void patientPushRefillsThePatientTableWithPatientRows() throws Exception {
		open(logIn());
		// A myPatient push reloads the local patient table with the backend's first page of 20,
		// with L020 first.
		push("{\"myPatient\":1,\"flag\":\"myPatient\"}");
		List<HashMap<String, String>> patients = db().selectAllPatientInfo("patient");
		assertEquals(20, patients.size());
		HashMap<String, String> newest = patients.get(0);
		assertEquals("L020", newest.get("LinkManId"));
		assertEquals(backend.find("patients", "linkManId", "L020").getString("userName"), newest.get("userName"));
		assertEquals("pt020", newest.get("openIMAccount"));
		// The count keeps the pushed 1 because no screen has reset it.
		assertEquals("1", counts().get("myPatient"));
	}

	@Test
	public void languageChangeIsReportedAndSwapsThePushTag() throws Exception {
		TagManager tags = PushAgent.getInstance(app()).getTagManager();
		// Both tags are removed first, so the center tag seen afterwards must have been added by
		// this login.
		tags.delete("lang_3", "center_101");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, logIn()).setup();
		// The tag is added off the main thread, hence the wait.
		waitFor(() -> tags.getTags().contains("center_101"));
		Locale old = Locale.getDefault();
		try {
			// Resuming under zh-HK makes the app report language 2 to the account on the backend
			// and swap the push tag to lang_2.
			Locale.setDefault(new Locale("zh", "HK"));
			main.pause().resume();
			waitFor(() -> "2".equals(backend.find("accounts", "exptId", "E1001").getString("language")));
		} finally {
			// The default locale is restored whatever happens, so later tests do not run under
			// zh-HK.
			Locale.setDefault(old);
		}
		assertTrue(tags.getTags().contains("lang_2"));
		assertFalse(tags.getTags().contains("lang_3"));
	}

	@Test
	public void pushBeforeAnyScreenOrWithoutCountsIsTaken() throws Exception {
		logIn();
		// After logIn alone, with no screen open, a bulletin push still stores its count and
		// fetches the bulletins.
		push("{\"bulletin\":1,\"flag\":\"bulletin\"}");
		assertEquals("1", counts().get("bulletin"));
		assertEquals(2, db().selectAllBulletin("bulletin").size());
		// This message has no key1 extra, and the next has extra set to null. Neither may make the
		// handler throw, and the stored count stays at 1.
		UMessage bare = new UMessage();
		push(bare);
		bare.extra = null;
		push(bare);
		assertEquals("1", counts().get("bulletin"));
	}

	/** Hands a message to the handler MyApplication registered, on a thread of its own as the push service does, and lets the screen handle it. */
	private static void push(String key1) throws Exception {
		// The handler reads the counts from key1 in extra. custom is given a text of its own.
		final UMessage msg = new UMessage();
		msg.custom = "new message";
		msg.extra.put("key1", key1);
		push(msg);
	}

	/** The same for a message as it comes; fails if the handler throws. */
	private static void push(final UMessage msg) throws Exception {
		// A one-element array lets the lambda pass the handler's exception back to the test
		// thread.
		final Throwable[] thrown = new Throwable[1];
		Thread service = new Thread(() -> {
			try {
				PushAgent.getInstance(app()).getMessageHandler().getNotification(app(), msg);
			} catch (Throwable e) {
				thrown[0] = e;
			}
		});
		service.start();
		// join makes the handler finish before the looper is idled, so the work it posted is
		// already queued.
		service.join();
		// The exception is rethrown on the test thread. An exception on the service thread would
		// otherwise be lost and the test would pass.
		if (thrown[0] != null) throw new AssertionError(thrown[0]);
		// A condition that is already true makes waitFor idle the main looper exactly once.
		waitFor(() -> true);
	}

	private static DatabaseHelper db() {
		// Each call builds a new helper over the database the app writes to.
		return new DatabaseHelper(app());
	}

	private static HashMap<String, String> counts() {
		// These are the stored counts of the newNum table for expert E1001, keyed by message kind,
		// with each value a string.
		return db().selectAllNewMsgNum("newNum", "E1001");
	}

	/**
	 * The view is null and the id equals the position. This is enough for item listeners that read
	 * only the position.
	 */
	private static void click(android.app.Activity a, int listId, int position) {
		((AdapterView<?>) a.findViewById(listId)).performItemClick(null, position, position);
	}

	private static String cell(AdapterView<?> list, int position, int id) {
		// The row view is built afresh from the adapter, so it reflects the current data even if
		// the list was never laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The text of the row's badge, or null when it shows none. */
	private static String badge(AdapterView<?> list, int position) {
		return badgeIn(list.getAdapter().getView(position, null, list));
	}

	private static String badgeIn(View v) {
		// A hidden BadgeView counts as no badge, so a cleared count reads as null.
		if (v instanceof BadgeView && v.getVisibility() == View.VISIBLE) return ((TextView) v).getText().toString();
		// The search goes depth first through the child views, and the first visible badge found
		// wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String b = badgeIn(((ViewGroup) v).getChildAt(i));
			if (b != null) return b;
		}
		return null;
	}
}
