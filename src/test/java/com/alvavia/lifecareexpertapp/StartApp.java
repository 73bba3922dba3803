/*
 * Starts the app from its launcher activity under Robolectric and follows the splash to the screen
 * it starts. With the login property set and a phone field on that screen, it fills in and submits
 * the login form, then follows to the next screen. It prints the class of the screen reached, then
 * draws that screen's window into a 480 by 800 bitmap and saves it as a PNG.
 */
package com.alvavia.lifecareexpertapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alvavia.lifecareexpertapp.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start command (README): the backend stand-in on loopback, the launcher activity under
 * Robolectric, the splash run through; prints the screen it reached and writes target/screen.png.
 * With -Dlogin=PHONE:PASSWORD it logs in on the login screen first. Not part of the test suite
 * (run it with mvn test -Dtest=StartApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.setupActivity(WelcomeActivity.class);
		// The intent the splash started is opened as an activity, so screen is wherever the splash
		// routed and not the splash itself.
		Activity screen = open(started(splash));
		String login = System.getProperty("login", "");
		// The login runs only when a value was given and the reached screen has a phone field. The
		// value must hold a colon, or index [1] of the split throws
		// ArrayIndexOutOfBoundsException.
		if (!login.isEmpty() && screen.findViewById(R.id.phoneNumber) != null) {
			type(screen, R.id.phoneNumber, login.split(":")[0]);
			type(screen, R.id.password, login.split(":")[1]);
			click(screen, R.id.login);
			Intent next = started(screen);
			screen = open(next);
		}
		System.out.println("Screen reached: " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		// Measure and layout are done by hand at exactly the bitmap's size, so the decor view has
		// bounds to draw into before draw is called.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality argument is ignored. The target directory must
			// already exist, or FileOutputStream throws before anything is written.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("Screenshot: target/screen.png");
	}
}
