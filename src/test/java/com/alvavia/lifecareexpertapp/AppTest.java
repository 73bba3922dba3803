/*
 * Gives every test a backend of its own, started before the test and stopped after it, and points
 * HttpUtil.ip at it so the app's requests reach it. The helpers drive Robolectric activities. open
 * builds an activity from an intent and resumes it. started waits for the next launch an activity
 * makes. waitFor keeps idling the main looper while the app's worker threads finish. logIn chains
 * these steps: it fills LoginActivity with PHONE and PASSWORD, clicks login and returns the
 * launched intent, which tests either pass to open or ignore once the login state is stored.
 */
package com.alvavia.lifecareexpertapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.activity.LoginActivity;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.function.BooleanSupplier;

import stub.backend.Backend;

/** Base of the app's tests: a fresh backend stand-in on loopback, and the steps every test starts with. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * These are the credentials logIn types. The rebind and refusal tests reuse them as the
	 * account's current phone and password.
	 */
	public static final String PHONE = "91234567", PASSWORD = "abc123";
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start(0);
		// This is set before the test builds any activity, so every screen created afterwards
		// sends its requests to this test's backend.
		HttpUtil.ip = backend.baseUrl();
		// the phone is used by touch: its windows open in touch mode
		ReflectionHelpers.callStaticMethod(ShadowWindowManagerGlobal.class, "setInTouchMode", ClassParameter.from(boolean.class, true));
	}

	@After
	public void stopBackend() {
		// This runs after every test, pass or fail, so the next @Before always starts its own
		// backend.
		backend.stop();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs() {
		// These are the preferences the tests read and write for session values such as sessionId
		// and exptId.
		return app().getSharedPreferences("com.alvavia.expert.login", Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds (the app works on threads), 10 s at most. */
	protected static void waitFor(BooleanSupplier done) {
		// The 10000 ms deadline is measured on the wall clock. The condition is checked before the
		// deadline, so a condition that is already true returns after one idle pass.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs the work other threads have posted to the main looper, such as UI
			// updates after a reply. Without it, conditions that depend on the UI would never
			// change.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			// Once the deadline passes, the test fails instead of looping forever.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The short sleep gives the worker threads time to post before the next idle pass.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity that the given one started, after waiting for it. */
	protected static Intent started(Activity a) {
		// peek leaves the intent queued, so getNextStartedActivity can then remove it. A later
		// call therefore returns the following launch.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Starts an activity of the intent and brings it to the resumed state. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		// setup runs the activity through create, start, post-create, resume and visible. The
		// class is loaded from the component name in the intent, so the intent must name an
		// explicit component.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// performClick calls the click listener directly, with no touch events, so the view does
		// not need to be laid out.
		v.performClick();
	}

	/** Logs the seeded expert in through LoginActivity and returns the intent it starts (MainActivity). */
	protected static Intent logIn() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.phoneNumber, PHONE);
		type(login, R.id.password, PASSWORD);
		click(login, R.id.login);
		// The intent is returned without being opened. Tests that need the home screen pass it to
		// open.
		return started(login);
	}
}
