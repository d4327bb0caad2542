/*
 * Launches the login screen with no server behind it and checks that the application object is
 * MyApplication and that the username, password and login button are shown, the button labelled
 * login_tip1. Unlike the other tests it uses the plain Robolectric runner and no shared base
 * class.
 */
package com.alvalor.meenginechallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.alvalor.meenginechallenge.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityStartTest {

	@Test
	public void launcherShowsTheLoginForm() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

		assertTrue(activity.getApplication() instanceof MyApplication);
		EditText username = (EditText) activity.findViewById(R.id.login_username_et);
		EditText password = (EditText) activity.findViewById(R.id.login_password_et);
		Button login = (Button) activity.findViewById(R.id.login_btn);
		assertTrue(username.isShown());
		assertTrue(password.isShown());
		assertTrue(login.isShown());
		assertEquals(activity.getString(R.string.login_tip1), login.getText().toString());
	}
}
