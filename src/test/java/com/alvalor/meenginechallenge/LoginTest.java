/*
 * Tests login: with a password, the choice between the rules screen and home, a wrong password, a
 * failed attend check, auto-login from stored preferences, the heartbeat service and launches that
 * carry a jxtInfo bundle. logIn fills the form and clicks, and post sends requests to the server
 * from outside the app, as another device would.
 */
package com.alvalor.meenginechallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.widget.Button;

import com.alvalor.meenginechallenge.activity.AttendCHGActivity;
import com.alvalor.meenginechallenge.activity.HeartApiService;
import com.alvalor.meenginechallenge.activity.LoginActivity;
import com.alvalor.meenginechallenge.activity.RegisterActivity;
import com.alvalor.meenginechallenge.activity.SectionActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends StandInTestBase {

	private LoginActivity logIn(String account, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(activity, R.id.login_username_et, account);
		type(activity, R.id.login_password_et, password);
		click(activity, R.id.login_btn);
		return activity;
	}

	@Test
	public void firstLoginStartsTheHeartbeatAndShowsTheRules() {
		LoginActivity activity = logIn("jxt1001", "abc123");

		Intent next = nextStartedActivity("the screen after login");
		assertEquals(AttendCHGActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals("1101010001", app().getToken());
		assertEquals("jxt1001", app().getPreference("local.jxtcode"));
		// No second password is stored for a plain password login.
		assertEquals(null, app().getPreference("local.pwd2"));
		// An identifier of its own, as Android's MAC address is the same dummy on every device.
		assertNotNull(app().getPreference("imei"));
		// The login also starts the heartbeat service.
		assertEquals(HeartApiService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void attendedAccountThatHidTheRulesGoesHome() {
		// jxt1003 belongs to the user who has already attended, and with the rules hidden the
		// login goes straight home.
		app().setPreference("init.isShowRule", false);
		logIn("jxt1003", "abc789");

		Intent next = nextStartedActivity("the screen after login");
		assertEquals(SectionActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheErrorAndReenablesTheButton() {
		LoginActivity activity = logIn("jxt1001", "wrong");
		String error = activity.getString(R.string.error_login_info);

		waitFor("the login error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
		Button login = (Button) activity.findViewById(R.id.login_btn);
		// After the error the button is clickable again and shows its first label, and no screen
		// was started.
		assertTrue(login.isClickable());
		assertEquals(activity.getString(R.string.login_tip1), login.getText().toString());
		assertFalse(activity.isFinishing());
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void failedAttendCheckLetsTheUserTryAgain() {
		// An unlinked study-web account signs in, but has no study number to check.
		LoginActivity activity = logIn("jxt1002", "abc456");

		waitFor("the attend check's error", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		Button login = (Button) activity.findViewById(R.id.login_btn);
		assertTrue(login.isClickable());
		assertEquals(activity.getString(R.string.login_tip1), login.getText().toString());
	}

	@Test
	public void autoLoginSendsTheStoredAccount() {
		// Stored mode, study number, Base64 password and both flags together are what the screen
		// needs to log in by itself when it starts.
		app().setPreference("local.loginmode", "mode.normal");
		app().setPreference("local.token", "1101010002");
		app().setPreference("local.pwd", Base64.encodeToString("pass0002".getBytes(), Base64.DEFAULT));
		app().setPreference("local.rememberPwd", true);
		app().setPreference("local.autoLogin", true);
		Robolectric.buildActivity(LoginActivity.class).setup();

		nextStartedActivity("the screen after the auto-login");
		assertEquals("1101010002", app().getToken());
	}

	@Test
	public void heartbeatAfterALoginElsewhereSaysSo() throws Exception {
		server.store().tokenTime = "1";
		// A mobile-carrier account on cellular data, Robolectric's network.
		app().setPreference("mobiletype", "YD");
		// No update offer on the home screen, so the latest dialog is the heartbeat's.
		server.store().upgrade.appcode = "1";
		logIn("jxt1001", "abc123");
		nextStartedActivity("the screen after login");
		// The service the login started is built from its own intent and bound, so the home
		// screen's heartbeat runs against this instance.
		Intent serviceIntent = shadowOf(app()).getNextStartedService();
		HeartApiService service = Robolectric.buildService(HeartApiService.class, serviceIntent)
				.create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), HeartApiService.class), service.onBind(serviceIntent));
		Robolectric.buildActivity(SectionActivity.class).setup();
		try {
			// Logging the same account in again over the server's API, as another device would, is
			// what the next heartbeat reply reports.
			post("/mobservice/Challenge.php", "method=login.challenge.sso&uid=jxt1001&pwd=abc123");

			waitFor("the logged-in-elsewhere dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("您的账号在另外一台设备登录，您被迫下线!",
					shadowOf(dialog).getMessage().toString());
		} finally {
			// The timer is cancelled even when an assertion fails, so no beat keeps running after
			// the test.
			service.timer.cancel();
		}
	}

	@Test
	public void heartbeatEndsWithItsService() throws Exception {
		// A token that the server doesn't hold: any beat would bring up the logged-in-elsewhere dialog.
		app().setPreference("local.jxtcode", "jxt1001");
		app().setPreference("local.jianquan", "stale");
		// Created and destroyed at once, so any beat still running would use the stale token.
		Robolectric.buildService(HeartApiService.class).create().destroy();

		// The sleeps cover the first beat's due time and its reply; running the looper after each
		// lets any dialog appear.
		Thread.sleep(1500); // the first beat is due 1 s after the start
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1000); // and its reply
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void jxtLaunchOfALinkedCodeLogsInWithoutPassword() {
		LoginActivity activity = launchWithJxtInfo("jxt1001");

		Intent next = nextStartedActivity("the screen after the jxt login");
		assertEquals(AttendCHGActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals("1101010001", app().getToken());
		// A launch with jxtInfo logs in without a password and saves the mode as mode.jxt.
		assertEquals("mode.jxt", app().getModePreference());
	}

	@Test
	public void jxtLaunchOfAnUnlinkedCodeOpensRegistration() {
		launchWithJxtInfo("jxt1002");

		Intent next = nextStartedActivity("the registration screen");
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		// The registration screen gets the unlinked code in its own jxtInfo bundle.
		assertEquals("jxt1002", next.getBundleExtra("jxtInfo").getString("jxtcode"));
	}

	@Test
	public void jxtLaunchSurvivesRecreation() {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
				jxtIntent("jxt1002")).setup();
		nextStartedActivity("the registration screen");

		// recreate builds the screen again from the same intent, and it must start registration
		// again.
		controller.recreate();
		assertEquals(RegisterActivity.class.getName(),
				nextStartedActivity("the registration screen again").getComponent().getClassName());
	}

	private LoginActivity launchWithJxtInfo(String jxtcode) {
		return Robolectric.buildActivity(LoginActivity.class, jxtIntent(jxtcode)).setup().get();
	}

	private Intent jxtIntent(String jxtcode) {
		Bundle jxtInfo = new Bundle();
		jxtInfo.putString("jxtcode", jxtcode);
		jxtInfo.putString("pwd", "secret1");
		return new Intent(app(), LoginActivity.class).putExtra("jxtInfo", jxtInfo);
	}

	/** A request from outside the app, as another device makes it. */
	private void post(String path, String form) throws Exception {
		// NO_PROXY sends the request straight to the local server, skipping any system proxy.
		HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path)
				.openConnection(Proxy.NO_PROXY);
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response code sends the request and waits for the answer; 200 shows the
		// server accepted the login.
		assertEquals(200, connection.getResponseCode());
	}
}
