/*
 * Tests the rules screen: loading the user's profile and term, attending the challenge and hiding
 * the rules, going on as a user who has already attended, and the exit confirmation. rules stores
 * the study number as local.token before building the screen, so the screen finds the user when it
 * is created.
 */
package com.alvalor.meenginechallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.alvalor.meenginechallenge.activity.AttendCHGActivity;
import com.alvalor.meenginechallenge.activity.LoginActivity;
import com.alvalor.meenginechallenge.activity.SectionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AttendTest extends StandInTestBase {

	private AttendCHGActivity rules(String stuno) {
		// Set before setup, which creates the activity, so the value is already there when the
		// screen reads it.
		app().setPreference("local.token", stuno);
		return Robolectric.buildActivity(AttendCHGActivity.class).setup().get();
	}

	@Test
	public void attendingOpensHomeAndTheNextLoginSkipsTheRules() {
		// The server's term 2 is saved as local.term 1, and this user's grade is saved as 2: the
		// preferences hold positions that start at zero.
		server.store().currentTerm = 2;
		AttendCHGActivity activity = rules("1101010001");
		waitFor("the profile and the term", () -> app().user != null && app().getIntPreference("local.term") == 1);
		assertEquals(2, app().getIntPreference("local.grade"));

		// Ticking the box clears init.isShowRule, so a later login skips the rules screen.
		activity.findViewById(R.id.not_showagain_attendchallenge).performClick();
		assertFalse(app().getBooleanPreference_true("init.isShowRule"));
		click(activity, R.id.attend_challenge_test);

		assertEquals(SectionActivity.class.getName(),
				nextStartedActivity("the home screen").getComponent().getClassName());
		// Attending is recorded on the server, on the user with this study number.
		assertTrue(server.store().users.stream().anyMatch(u -> u.STUDYNO.equals("1101010001") && u.attended));

		// jxt1001 has now attended and hidden the rules, so its login goes straight to the home
		// screen.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_username_et, "jxt1001");
		type(login, R.id.login_password_et, "abc123");
		click(login, R.id.login_btn);
		assertEquals(SectionActivity.class.getName(),
				nextStartedActivity("the screen after login").getComponent().getClassName());
	}

	@Test
	public void attendedUserContinuesHome() {
		AttendCHGActivity activity = rules("1101010002");
		Button attend = (Button) activity.findViewById(R.id.attend_challenge_test);
		// The label changes only after the server reports this user as attended, so the text is
		// polled.
		waitFor("the attended label", () -> "继续挑战".equals(attend.getText().toString()));

		attend.performClick();
		Intent next = nextStartedActivity("the home screen");
		assertEquals(SectionActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitAsksAndCloses() {
		AttendCHGActivity activity = rules("1101010001");
		click(activity, R.id.exit_challenge_test);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出?", shadowOf(dialog).getTitle().toString());
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen may close after the dialog's handler returns, so finishing is polled instead
		// of asserted at once.
		waitFor("the rules screen to close", activity::isFinishing);
	}
}
