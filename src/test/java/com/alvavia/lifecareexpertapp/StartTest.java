package com.alvavia.lifecareexpertapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.activity.BasicSettings;
import com.alvavia.lifecareexpertapp.activity.LoginActivity;
import com.alvavia.lifecareexpertapp.activity.MainActivity;
import com.alvavia.lifecareexpertapp.activity.MyMessageActivity;
import com.alvavia.lifecareexpertapp.activity.MyPatientActivity;
import com.alvavia.lifecareexpertapp.activity.PersonalCenterActivity;
import com.alvavia.lifecareexpertapp.activity.TrusteeshipHostedActivity;
import com.alvavia.lifecareexpertapp.activity.WelcomeActivity;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import stub.backend.Backend;

/** Start, log in and the home screen. */
public class StartTest extends AppTest {

	@Test
	public void splashOpensLoginWithoutSessionAndHomeWithOne() throws Exception {
		WelcomeActivity w = Robolectric.setupActivity(WelcomeActivity.class);
		// With no exptId preference the splash routes to login and then finishes itself, which
		// waitFor polls for.
		assertEquals(LoginActivity.class.getName(), started(w).getComponent().getClassName());
		waitFor(w::isFinishing);
		// A stored exptId counts as an existing session, so a fresh splash now routes to the home
		// screen instead.
		prefs().edit().putString("exptId", "E1001").commit();
		w = Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals(MainActivity.class.getName(), started(w).getComponent().getClassName());
		// Back within the wait: nothing opens after it
		WelcomeActivity left = Robolectric.setupActivity(WelcomeActivity.class);
		left.onBackPressed();
		// The null check relies on the splash's delayed start falling within these 2.5 s. So no
		// started activity means pressing back cancelled the pending start.
		Thread.sleep(2500);
		assertEquals(null, shadowOf(left).getNextStartedActivity());
	}

	@Test
	public void loginStoresExpertSessionAndPatients() {
		// logIn returns the intent the login screen started, which is checked here without being
		// opened.
		Intent main = logIn();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("Chan Tai Man", new DatabaseHelper(app()).selectAllUserInfo("user").get("exptName"));
		assertEquals("E1001", prefs().getString("exptId", ""));
		assertEquals(PHONE, prefs().getString("userName", ""));
		// the password only as the MD5 that the login sends
		assertEquals(com.alvavia.lifecareexpertapp.utils.MD5Util.md5(PASSWORD), prefs().getString("password", ""));
		// Only the presence of a token is checked, since its value comes from the backend.
		assertNotNull(prefs().getString("sessionToken", null));
		assertEquals(20, new DatabaseHelper(app()).selectAllPatientInfo("patient").size());
		assertEquals(app().getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void screensLetGoOfTheirHomeKeyReceiverWhenDestroyed() {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		// ACTION_CLOSE_SYSTEM_DIALOGS is the broadcast sent when the home key is pressed. Exactly
		// one receiver is expected while the screen lives and none after destroy, so a
		// registration left behind would fail the second count.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)).size());
		login.pause().stop().destroy();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)).size());
	}

	@Test
	public void loginChecksInputAndAnswers() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The checks run in order: empty phone, then empty password, then phone format. Each click
		// reports only the first one that fails.
		click(login, R.id.login);
		assertEquals(login.getString(R.string.edit_user_name), text(login, R.id.tip_login));
		type(login, R.id.phoneNumber, PHONE);
		click(login, R.id.login);
		assertEquals(login.getString(R.string.edit_password), text(login, R.id.tip_login));
		// A seven-digit number is refused as malformed. The tip is read without waiting, which
		// shows this check needs no request.
		type(login, R.id.phoneNumber, "1234567");
		type(login, R.id.password, "x");
		click(login, R.id.login);
		assertEquals(login.getString(R.string.edit_right_phone), text(login, R.id.tip_login));
		type(login, R.id.phoneNumber, PHONE);
		// A well-formed phone with the wrong password x reaches the server, so its answer is
		// awaited with waitFor.
		click(login, R.id.login);
		waitFor(() -> text(login, R.id.tip_login).equals(login.getString(R.string.password_is_not_right)));
		// An unregistered number gets its own message, distinct from the wrong-password one.
		type(login, R.id.phoneNumber, "98765432");
		click(login, R.id.login);
		waitFor(() -> text(login, R.id.tip_login).equals(login.getString(R.string.phone_not_regist)));
		// None of the failed attempts may start another screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginFailingAfterVerifySaysSoAndClosesTheDialog() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.phoneNumber, PHONE);
		type(login, R.id.password, PASSWORD);
		for (String code : new String[] { "-1", "0" }) {
			// a refused profile, then one without its expert
			backend.signed("expert/account", "getPersonalInfo", (s, p) -> Backend.ret(code));
			click(login, R.id.login);
			// The progress dialog must be up right after the click and gone once the busy tip
			// shows, so a failure after verify must still dismiss it.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			waitFor(() -> text(login, R.id.tip_login).equals(login.getString(R.string.network_is_busy)));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void homeShowsExpertTilesAndBadges() throws Exception {
		Intent intent = logIn();
		// Every badge key starts at 0, and then suggest is set to 3 and trusWait to 2. They are
		// stored under the expert's id before the home screen opens, so its first render reads
		// them.
		HashMap<String, String> counts = new HashMap<String, String>();
		for (String k : new String[] { "suggest", "agentMsg", "bulletin", "trusPass", "trusObjection", "trusWait", "sevReq", "myPatient", "personalAppr" }) {
			counts.put(k, "0");
		}
		counts.put("exptId", "E1001");
		counts.put("suggest", "3");
		counts.put("trusWait", "2");
		new DatabaseHelper(app()).insertAllNewMsgNum("newNum", counts);
		MainActivity main = open(intent);
		assertEquals("Chan Tai Man", text(main, R.id.expert_name));
		assertEquals(main.getString(R.string.director), text(main, R.id.expert_level));
		GridView grid = (GridView) main.findViewById(R.id.man_grid);
		// The asserts below map the counts to tiles: 3 shows on tile 0 and 2 on tile 3, while tile
		// 1 has none. So suggest belongs to tile 0, trusWait to tile 3, and a zero count shows no
		// badge.
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals(main.getString(R.string.main_my_patient), label(grid, 0));
		assertEquals("3", badge(grid, 0));
		assertEquals("2", badge(grid, 3));
		assertEquals(null, badge(grid, 1));
		// the counts the server sends
		java.util.List<HashMap<String, String>> tiles = main.getData2(new org.json.JSONArray(
				"[{\"messageType\":\"bulletin\",\"newNum\":\"4\"},{\"messageType\":\"trusPass\",\"newNum\":\"1\"}]"));
		assertEquals("4", tiles.get(4).get("new_msg_num"));
		assertEquals("1", tiles.get(2).get("new_msg_num"));
		// The expected screen for each tile, in grid order. Tiles 2 and 3 both open the
		// trusteeship screen.
		Class<?>[] screens = { MyPatientActivity.class, PersonalCenterActivity.class, TrusteeshipHostedActivity.class,
				TrusteeshipHostedActivity.class, MyMessageActivity.class, BasicSettings.class };
		for (int i = 0; i < 6; i++) {
			// performItemClick needs a row view, so a fresh one is built from the adapter and
			// passed with both position and id set to i.
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
		}
	}

	private static String label(GridView grid, int i) {
		// Row i is built fresh from the adapter rather than taken from the laid-out grid, so any
		// index can be read.
		return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.lable_name)).getText().toString();
	}

	/** The text of the row's badge, or null when it shows none. */
	private static String badge(GridView grid, int i) {
		android.view.ViewGroup row = (android.view.ViewGroup) grid.getAdapter().getView(i, null, grid);
		for (android.view.View v : allViews(row)) {
			// A zero count shows either no BadgeView or a hidden one, and both give null. The
			// first visible badge in depth-first order is returned.
			if (v instanceof com.readystatesoftware.viewbadger.BadgeView && v.getVisibility() == android.view.View.VISIBLE) {
				return ((TextView) v).getText().toString();
			}
		}
		return null;
	}

	private static java.util.List<android.view.View> allViews(android.view.View v) {
		// Depth-first list of v and all its descendants, with v first. The badge can sit at any
		// depth under the row.
		java.util.List<android.view.View> all = new java.util.ArrayList<android.view.View>();
		all.add(v);
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) all.addAll(allViews(((android.view.ViewGroup) v).getChildAt(i)));
		}
		return all;
	}
}
