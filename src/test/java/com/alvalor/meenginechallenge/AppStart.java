package com.alvalor.meenginechallenge;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvalor.meenginechallenge.activity.LoginActivity;
import com.alvalor.meenginechallenge.client.Client;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * Starts the app (its launcher, LoginActivity) on Robolectric and prints what the screen shows.
 * The app talks to the server that -Dmeengine.server names, or else to a stand-in server started
 * here. Run it with the command in README.md; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws IOException {
		if (System.getProperty(Client.SERVER_SETTING) == null) {
			StandInServer server = new StandInServer(0);
			server.start();
			System.setProperty(Client.SERVER_SETTING, server.baseUrl());
		}
		System.out.println("Server: " + System.getProperty(Client.SERVER_SETTING));
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		System.out.println("Started " + activity.getClass().getSimpleName() + ":");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			System.out.println(indent + view.getClass().getSimpleName() + " "
					+ view.getResources().getResourceEntryName(view.getId()) + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
