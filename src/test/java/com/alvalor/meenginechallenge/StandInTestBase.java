package com.alvalor.meenginechallenge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alvalor.meenginechallenge.client.Client;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;

/**
 * Runs each test against a fresh stand-in server on a free loopback port, with the app's server
 * setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
	protected StandInServer server;

	@Before
	public void startServer() throws IOException {
		server = new StandInServer(0);
		server.start();
		System.setProperty(Client.SERVER_SETTING, server.baseUrl());
	}

	@After
	public void stopServer() {
		System.clearProperty(Client.SERVER_SETTING);
		server.stop();
	}

	protected MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (replies come on it), for at most 10 s. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next activity that the app starts, and takes it. */
	protected Intent nextStartedActivity(String what) {
		waitFor(what, () -> shadowOf(app()).peekNextStartedActivity() != null);
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Waits for a dialog showing the message, and presses its positive button. */
	protected void confirmDialog(String message) {
		waitFor(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Pulls a pull-to-refresh view down with a finger (its setRefreshing() calls no listener). */
	protected static void pullDown(View view) {
		long down = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 60; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 610, MotionEvent.ACTION_UP, x, 610, 0));
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
	}
}
