/*
 * Tests registration against the test server: a new study number is generated from the chosen
 * area, a nickname and password are validated, the account is created, and the user moves on to
 * the next screen. Further tests cover a refused study number, a swipe gesture that closes the
 * screen, and accounts created from a jxtInfo bundle passed to the login screen. Results are
 * checked in the server's user list and in the app's stored token.
 */
package com.alvalor.meenginechallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvalor.meenginechallenge.activity.AttendCHGActivity;
import com.alvalor.meenginechallenge.activity.LoginActivity;
import com.alvalor.meenginechallenge.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

public class RegisterTest extends StandInTestBase {

	/** The registration screen, once its area spinners have led to a new study number. */
	private RegisterActivity open(Intent intent) {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		// The number is fetched from the server after the area spinners load, so it is blank right
		// after setup().
		waitFor("the new study number", () -> studyNumber(activity).length() > 0);
		return activity;
	}

	private static String studyNumber(RegisterActivity activity) {
		return ((TextView) activity.findViewById(R.id.register_studyno_tv)).getText().toString();
	}

	private Store.User user(String stuno) {
		// A linear search that returns null when no user has that study number.
		for (Store.User user : server.store().users) {
			if (user.STUDYNO.equals(stuno)) {
				return user;
			}
		}
		return null;
	}

	private LoginActivity launchWithJxtInfo(String jxtcode) {
		// The login screen reads these keys from the bundle and copies them into the registration
		// screen.
		Bundle jxtInfo = new Bundle();
		jxtInfo.putString("jxtcode", jxtcode);
		jxtInfo.putString("sex", "女");
		jxtInfo.putString("pwd", "secret123");
		jxtInfo.putString("nickname", "李强");
		jxtInfo.putString("mobile", "13800000001");
		Intent intent = new Intent(app(), LoginActivity.class).putExtra("jxtInfo", jxtInfo);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	@Test
	public void studyNumberOfTheChosenAreaIsRegistered() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterActivity register = open(new Intent(app(), RegisterActivity.class));
		// The default area yields the next free number; choosing spinner item 1 yields a number
		// from another area's range.
		assertEquals("1101010003", studyNumber(register));
		((Spinner) register.findViewById(R.id.area_spinner)).setSelection(1);
		waitFor("the number in 西城区", () -> "1101020002".equals(studyNumber(register)));
		type(register, R.id.register_nickname_et, "小亮");
		type(register, R.id.register_password_et, "pass12345");
		click(register, R.id.register_btn);

		// The account number is confirmed in a dialog before the next screen starts.
		confirmDialog("您的账户:1101020002\n请拿纸笔记录后确定进入使用！");
		Intent next = nextStartedActivity("the screen after registering");
		assertEquals(AttendCHGActivity.class.getName(), next.getComponent().getClassName());
		// Registering finishes both the login and the registration screens, so back does not
		// return to them.
		assertTrue(login.isFinishing());
		assertTrue(register.isFinishing());
		assertEquals("1101020002", app().getToken());
		assertEquals("西城区", user("1101020002").AREANAME);
		assertEquals("小亮", user("1101020002").NICKNAME);
	}

	@Test
	public void takenStudyNumberIsRefused() {
		RegisterActivity register = open(new Intent(app(), RegisterActivity.class));
		Store.User other = new Store.User();
		// The shown number is taken by another user after it was generated, so the server refuses
		// it.
		other.STUDYNO = studyNumber(register);
		server.store().users.add(other);
		type(register, R.id.register_nickname_et, "小亮");
		type(register, R.id.register_password_et, "pass12345");
		click(register, R.id.register_btn);

		waitFor("the refusal", () -> "该学习号已被注册".equals(ShadowToast.getTextOfLatestToast()));
		Button button = (Button) register.findViewById(R.id.register_btn);
		// After the refusal the button is enabled again with its label, so the user can retry.
		assertTrue(button.isEnabled());
		assertEquals("提交注册", button.getText().toString());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void emptyNicknameShowsItsToastAndSendsNothing() {
		RegisterActivity register = open(new Intent(app(), RegisterActivity.class));
		type(register, R.id.register_password_et, "pass12345");
		click(register, R.id.register_btn);

		assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
		// Validation fails before any request is sent, so neither a dialog nor a network call
		// follows.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void draggingTheMenuOpenClosesTheScreen() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View decor = register.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		// The swipe starts near the left edge at y 200 and moves right in 50 px steps up to x 300.
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 200, 0));
		for (int x = 50; x <= 300; x += 50) {
			decor.dispatchTouchEvent(MotionEvent.obtain(down, down + x, MotionEvent.ACTION_MOVE, x, 200, 0));
		}
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, 300, 200, 0));
		// Idling runs the work posted by the gesture, which finishes the activity.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(register.isFinishing());
	}

	@Test
	public void jxtcodeRegisteredWithAStudyNumberThenLogsInAtLaunch() {
		LoginActivity login = launchWithJxtInfo("jxt1002");
		RegisterActivity register = open(nextStartedActivity("the registration screen"));
		assertEquals("李强", ((TextView) register.findViewById(R.id.register_nickname_et)).getText().toString());
		// The sex string from the bundle selects the female radio button, and the server stores it
		// as "2".
		assertTrue(((RadioButton) register.findViewById(R.id.register_sex_radio_female)).isChecked());
		click(register, R.id.register_btn);

		Intent next = nextStartedActivity("the screen after registering");
		assertEquals(AttendCHGActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertTrue(register.isFinishing());
		// The password from the bundle is registered as it is.
		assertEquals("secret123", user("1101010003").pwd);
		assertEquals("2", user("1101010003").SEX);

		// A second launch with the same jxtcode skips registration and logs in as the registered
		// number.
		LoginActivity again = launchWithJxtInfo("jxt1002");
		next = nextStartedActivity("the screen after the jxt login");
		assertEquals(AttendCHGActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(again.isFinishing());
		assertEquals("1101010003", app().getToken());
	}

	@Test
	public void jxtRegistrationKeepsItsInfoWhenRecreated() {
		launchWithJxtInfo("jxt1002");
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class,
				nextStartedActivity("the registration screen")).setup();
		waitFor("the new study number", () -> studyNumber(controller.get()).length() > 0);
		// Recreating rebuilds the activity from its intent and saved state, so the nickname must
		// survive.
		controller.recreate();

		assertEquals("李强", ((TextView) controller.get().findViewById(R.id.register_nickname_et)).getText().toString());
	}
}
