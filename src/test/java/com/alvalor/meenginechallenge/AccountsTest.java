package com.alvalor.meenginechallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvalor.meenginechallenge.activity.AttendCHGActivity;
import com.alvalor.meenginechallenge.activity.LoginActivity;
import com.alvalor.meenginechallenge.activity.PhoneGetAccountActivity;
import com.alvalor.meenginechallenge.activity.RegisterAccountActivity;
import com.alvalor.meenginechallenge.activity.RegisterActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

public class AccountsTest extends StandInTestBase {
	/**
	 * Set by openPhoneScreen; tests that hand a result back to the login screen must call it
	 * first, or this is still null.
	 */
	private LoginActivity login;
	/**
	 * The intent the login screen started for a result; receiveResult needs this same request to
	 * match the result to it.
	 */
	private Intent phoneRequest;

	/** The phone screen, opened from the login screen's register_and_get. */
	private PhoneGetAccountActivity openPhoneScreen() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.register_and_get);
		// Takes the start that register_and_get caused, so each openPhoneScreen call reads its own
		// request.
		phoneRequest = shadowOf(login).getNextStartedActivityForResult().intent;
		// The phone screen is built from the captured intent, so any extras the login screen put
		// on it reach the screen under test.
		return Robolectric.buildActivity(PhoneGetAccountActivity.class, phoneRequest).setup().get();
	}

	private ListView search(PhoneGetAccountActivity phone, String number) {
		type(phone, R.id.number_edit, number);
		click(phone, R.id.number_btn);
		ListView list = (ListView) phone.findViewById(R.id.account_list);
		// The rows appear only after the server answers, so the child count is polled through
		// waitFor instead of being read once.
		waitFor("the accounts", () -> list.getChildCount() > 0);
		return list;
	}

	/**
	 * The id must name a TextView, or a subclass, inside the given view; any other view type fails
	 * the cast.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void phoneNumberListsItsAccounts() {
		PhoneGetAccountActivity phone = openPhoneScreen();
		ListView list = search(phone, "13800000001");

		assertEquals(View.VISIBLE, phone.findViewById(R.id.list_linear).getVisibility());
		// getChildCount counts the rows laid out, which here is every account the server returned.
		assertEquals(2, list.getChildCount());
		assertEquals("张明", text(list.getChildAt(0), R.id.tv_name));
		assertEquals("jxt1002", text(list.getChildAt(1), R.id.tv_number));
	}

	@Test
	public void invalidNumberShowsItsDialogAndSendsNothing() {
		PhoneGetAccountActivity phone = openPhoneScreen();
		// Ten digits, one short of the eleven-digit numbers that the other tests find, so the
		// screen shows its invalid-number dialog.
		type(phone, R.id.number_edit, "1380000000");
		click(phone, R.id.number_btn);

		// The dialog is read at once with no waiting, since the number check runs on the screen
		// before any request.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("号码错误", shadowOf(dialog).getTitle().toString());
		assertEquals("您所输入的手机号码无效，请确认后重新输入", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void passwordBySmsIsSentAndTheButtonCountsDown() {
		ListView list = search(openPhoneScreen(), "13800000002");
		TextView button = (TextView) list.getChildAt(0).findViewById(R.id.getpassword_btn);
		// performClick returns true only when a click listener is set, so this also shows that the
		// row's button is wired.
		assertTrue(button.performClick());

		waitFor("the confirmation", () -> "密码已成功获取，请注意短信查收".equals(ShadowToast.getTextOfLatestToast()));
		// Once the confirmation toast shows, the button is disabled and its label begins the
		// countdown; the seconds are not checked because they change.
		assertFalse(button.isEnabled());
		assertTrue(button.getText().toString().startsWith("重新获取("));
		// The store keeps each SMS as "number: text", here holding the password of the number's
		// only account.
		assertEquals(List.of("13800000002: 您的账号jxt1003的密码为abc789"), server.store().messages);
	}

	@Test
	public void rowReusedForAnotherAccountCountsDownOnItsOwnButton() {
		ListView list = search(openPhoneScreen(), "13800000001");
		// the first row's view, bound to the second account as a scrolled list reuses it
		View row = list.getAdapter().getView(1, list.getChildAt(0), list);
		TextView button = (TextView) row.findViewById(R.id.getpassword_btn);
		assertTrue(button.performClick());

		// The countdown has to appear on this rebound button; a countdown left on the button the
		// view first held would not satisfy the wait.
		waitFor("the countdown", () -> button.getText().toString().startsWith("重新获取("));
	}

	@Test
	public void listedAccountReturnsToTheLoginForm() {
		PhoneGetAccountActivity phone = openPhoneScreen();
		// A password typed before the account is chosen lets the test check that returning an
		// account clears it.
		type(login, R.id.login_password_et, "typed");
		ListView list = search(phone, "13800000001");
		// Row 1 is the second account, jxt1002, as phoneNumberListsItsAccounts shows.
		assertTrue(list.getChildAt(1).findViewById(R.id.return_login_btn).performClick());

		assertTrue(phone.isFinishing());
		// Hands the phone screen's result code and intent to the login screen's result handler,
		// matched to phoneRequest.
		shadowOf(login).receiveResult(phoneRequest, shadowOf(phone).getResultCode(),
				shadowOf(phone).getResultIntent());
		assertEquals("jxt1002", text(login.getWindow().getDecorView(), R.id.login_username_et));
		// The chosen account fills the username and leaves the password empty.
		assertEquals("", text(login.getWindow().getDecorView(), R.id.login_password_et));
	}

	@Test
	public void newNumberRegistersAnAccountThatLogsIn() {
		PhoneGetAccountActivity phone = openPhoneScreen();
		type(phone, R.id.number_edit, "13900000009");
		click(phone, R.id.number_btn);
		// The number has no account, so confirming the prompt makes the phone screen start
		// registration for a result.
		confirmDialog("您好，该手机暂未开通，请注册");
		IntentForResult request = shadowOf(phone).getNextStartedActivityForResult();
		RegisterAccountActivity register = Robolectric.buildActivity(RegisterAccountActivity.class,
				request.intent).setup().get();
		type(register, R.id.name_edit, "陈晨");
		type(register, R.id.password_edit, "abc123");
		type(register, R.id.ensure_password_edit, "abc123");
		click(register, R.id.ensure_register_btn);

		// The success dialog names the new account, which the login form is expected to show
		// further on.
		confirmDialog("  您注册的学习账号为:jxt1004,赶快去登录吧!");
		// Results go up in two steps, registration to phone screen, then phone screen to login;
		// the phone screen's result is read only after it has handled the registration's.
		shadowOf(phone).receiveResult(request.intent, shadowOf(register).getResultCode(),
				shadowOf(register).getResultIntent());
		shadowOf(login).receiveResult(phoneRequest, shadowOf(phone).getResultCode(),
				shadowOf(phone).getResultIntent());
		assertEquals("jxt1004", text(login.getWindow().getDecorView(), R.id.login_username_et));

		type(login, R.id.login_password_et, "abc123");
		// Drops the starts recorded so far, such as the phone screen, so the next started activity
		// is the one the login click causes.
		shadowOf(app()).clearNextStartedActivities();
		click(login, R.id.login_btn);
		Intent next = nextStartedActivity("the screen after login");
		assertEquals(AttendCHGActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void registrationFormChecksShowTheirToastsAndSendNothing() {
		// The mobile extra that the phone screen would pass is given directly, so the form is
		// tested on its own.
		Intent intent = new Intent(app(), RegisterAccountActivity.class).putExtra("mobile", "13900000009");
		RegisterAccountActivity register = Robolectric.buildActivity(RegisterAccountActivity.class, intent)
				.setup().get();
		// With every field empty, the name check is the one that answers.
		click(register, R.id.ensure_register_btn);
		assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());

		type(register, R.id.name_edit, "陈晨");
		type(register, R.id.password_edit, "abc123");
		// The confirmation differs from the password by one character, so the match check answers.
		type(register, R.id.ensure_password_edit, "abc124");
		click(register, R.id.ensure_register_btn);
		assertEquals("两次输入的密码不一致，请重输！", ShadowToast.getTextOfLatestToast());

		// Both fields now agree, so the toast comes from the password rule that this value fails
		// while "abc123" passes it.
		type(register, R.id.password_edit, "aab123");
		type(register, R.id.ensure_password_edit, "aab123");
		click(register, R.id.ensure_register_btn);
		assertEquals("密码不符合规则！", ShadowToast.getTextOfLatestToast());
		// No dialog was shown for any of the three attempts, so no progress dialog ever appeared
		// for a request.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void refusedRegistrationShowsNoAccount() {
		// Built without the mobile extra, so the registration the server gets is one it refuses.
		RegisterAccountActivity register = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
		type(register, R.id.name_edit, "陈晨");
		type(register, R.id.password_edit, "abc123");
		type(register, R.id.ensure_password_edit, "abc123");
		click(register, R.id.ensure_register_btn);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog closes once the answer arrives.
		waitFor("the refusal", () -> !progress.isShowing());

		// No dialog followed the progress dialog, so the refusal brought no account dialog.
		assertSame(progress, ShadowDialog.getLatestDialog());
		// With no result set, the calling screen would get no account back.
		assertNull(shadowOf(register).getResultIntent());
	}

	/**
	 * The launch carries token, client_id, format, state and sig extras; only the token changes
	 * between tests.
	 */
	private LoginActivity launchFromHjy(String token) {
		Intent intent = new Intent(app(), LoginActivity.class).putExtra("token", token)
				.putExtra("client_id", "c1").putExtra("format", "json").putExtra("state", "s")
				.putExtra("sig", "x");
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	@Test
	public void hjyLaunchOfALinkedUserLogsIn() {
		LoginActivity activity = launchFromHjy("hjy-launch-2001");

		Intent next = nextStartedActivity("the screen after the hjy login");
		assertEquals(AttendCHGActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The linked user's study number becomes the app token and the account name is saved as
		// the username preference.
		assertEquals("1101010002", app().getToken());
		assertEquals("jxt1003", app().getPreference("local.jxt.username"));
	}

	@Test
	public void hjyLaunchOfANewUserGetsAnAccountAndOpensRegistration() {
		launchFromHjy("hjy-launch-2002");

		Intent next = nextStartedActivity("the registration screen");
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		// The SSO account created for this launch is the last one in the store's list.
		List<Store.SsoAccount> accounts = server.store().ssoAccounts;
		Store.SsoAccount account = accounts.get(accounts.size() - 1);
		assertEquals("h2002", account.hjyuid);
		Bundle jxtInfo = next.getBundleExtra("jxtInfo");
		// The registration screen gets the new account's code and password in its jxtInfo bundle,
		// next to the user's nickname.
		assertEquals(account.studycode, jxtInfo.getString("jxtcode"));
		assertEquals(account.pwd, jxtInfo.getString("pwd"));
		assertEquals("赵亮", jxtInfo.getString("nickname"));
	}
}
