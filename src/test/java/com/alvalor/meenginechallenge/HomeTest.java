/*
 * Tests the home screen and the screens it opens: the greeting banner and star level, the book
 * grid chosen by grade and term with pull-to-refresh, the image carousel, profile editing, the
 * update check and download, feedback, log-out and the back button. homeScreen saves the user and
 * grade, then binds a heartbeat service whose timer is cancelled, so no beats get mixed into what
 * the tests check. Tests change the server's store before an action to shape the replies.
 */
package com.alvalor.meenginechallenge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvalor.meenginechallenge.activity.AdverActivity;
import com.alvalor.meenginechallenge.activity.AlterNameActivity;
import com.alvalor.meenginechallenge.activity.CourseActivity;
import com.alvalor.meenginechallenge.activity.FeedbackActivity;
import com.alvalor.meenginechallenge.activity.HeartApiService;
import com.alvalor.meenginechallenge.activity.LoginActivity;
import com.alvalor.meenginechallenge.activity.SectionActivity;
import com.alvalor.meenginechallenge.activity.StarLevelActivity;
import com.alvalor.meenginechallenge.bean.Books;
import com.alvalor.meenginechallenge.switcher.GuideGallery;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

public class HomeTest extends StandInTestBase {

	/**
	 * The home screen of a user of grade 3, as the rules screen leaves the settings, with the
	 * heartbeat service it binds (its beats aren't wanted here).
	 */
	private SectionActivity home(String stuno) {
		return homeScreen(stuno).get();
	}

	private ActivityController<SectionActivity> homeScreen(String stuno) {
		// Grade position 2 is the third grade; both values are set before the screen is built,
		// which reads them.
		app().setPreference("local.token", stuno);
		app().setPreference("local.grade", 2);
		// The service is created here and its timer stopped, then its binder is registered so the
		// screen's bindService connects to this instance.
		HeartApiService service = Robolectric.buildService(HeartApiService.class).create().get();
		service.timer.cancel();
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), HeartApiService.class), service.onBind(null));
		// setup creates, starts and resumes the screen; the controller is returned so the carousel
		// test can later stop and destroy it.
		return Robolectric.buildActivity(SectionActivity.class).setup();
	}

	private static String banner(SectionActivity home) {
		return ((TextView) home.findViewById(R.id.attend_user_info)).getText().toString();
	}

	/** Opens the home screen's menu and taps one of its items. */
	private void menu(SectionActivity home, int item) {
		click(home, R.id.navigationButton);
		ListView list = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
		// The item is clicked with a freshly built view of that position, its index also serving
		// as the item id.
		list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
	}

	private static String[] bookIds(GridView grid) {
		String[] ids = new String[grid.getAdapter().getCount()];
		for (int i = 0; i < ids.length; i++) {
			// Ids are read from the adapter's items instead of the cells on screen, so items
			// outside the visible rows count too.
			ids[i] = ((Books.Book) grid.getAdapter().getItem(i)).BKID;
		}
		return ids;
	}

	private static BooleanSupplier showsBooks(GridView grid, String... ids) {
		// Compares in order, so the grid must hold exactly these books in this order.
		return () -> Arrays.equals(ids, bookIds(grid));
	}

	/**
	 * Builds a store entry with grade and term as one-based strings; the name repeats the id and
	 * the subject code is the one the course test later checks.
	 */
	private static Store.Book book(String grade, String term, String bkid) {
		Store.Book book = new Store.Book();
		book.grade = grade;
		book.term = term;
		book.BKID = bkid;
		book.BKNAME = bkid;
		book.SUBJECTCODE = "2";
		book.VSNO = "1";
		book.BKIMG = "";
		book.UPDATEDTIME = "2026-09-01";
		return book;
	}

	private Store.User user(String stuno) {
		// Fails with NoSuchElementException if the store has no user with this study number.
		return server.store().users.stream().filter(u -> u.STUDYNO.equals(stuno)).findFirst().get();
	}

	private AlertDialog latestDialog(String what, String message) {
		// Waits until the latest alert is showing with exactly this message; String.valueOf turns
		// a null message into text instead of throwing.
		waitFor(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void bannerGreetsTheUserWithTheEntrantsAndTheStarBarShowsTheLevel() {
		SectionActivity home = home("1101010002");

		waitFor("the greeting", () -> banner(home).contains("小红"));
		assertEquals("亲爱的小红，欢迎登录挑战赛！ 目前已有：2人参加比赛", banner(home));
		RatingBar stars = (RatingBar) home.findViewById(R.id.star_ratingbar);
		// The rating comes in after the server answers, so it is polled until it equals 1.
		waitFor("the star level", () -> stars.getRating() == 1f);

		click(home, R.id.section_star_level);
		assertEquals(StarLevelActivity.class.getName(),
				nextStartedActivity("the star levels").getComponent().getClassName());
	}

	@Test
	public void gradeAndTermChooseTheBooksAndABookOpensItsCourse() {
		SectionActivity home = home("1101010002");
		PullToRefreshGridView pull = (PullToRefreshGridView) home.findViewById(R.id.subjects_gridview);
		GridView grid = pull.getRefreshableView();
		// Spinner position 2 from homeScreen gives the third grade's books.
		waitFor("grade 3's books", showsBooks(grid, "B3101", "B3102", "B3103"));

		((Spinner) home.findViewById(R.id.menu_grade_spinner)).setSelection(3);
		// Position 3 is the fourth grade, saved as local.grade 3.
		waitFor("grade 4's books", showsBooks(grid, "B4101", "B4102"));
		assertEquals(3, app().getIntPreference("local.grade"));

		// The book is added before the term changes so that the request the change triggers finds
		// it; term "2" is spinner position 1.
		server.store().books.add(book("4", "2", "B4201"));
		((Spinner) home.findViewById(R.id.menu_term_spinner)).setSelection(1);
		waitFor("the second term's books", showsBooks(grid, "B4201"));
		assertEquals(1, app().getIntPreference("local.term"));

		server.store().books.add(book("4", "2", "B4202"));
		// Grade and term stay the same, so the added book shows up only through the pull-down
		// refresh.
		pullDown(pull);
		waitFor("the refreshed books", showsBooks(grid, "B4201", "B4202"));

		// The second cell holds B4202, whose id and subject code the course intent carries.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent course = nextStartedActivity("the course");
		assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("B4202", course.getStringExtra("intent.bkid"));
		assertEquals("2", course.getStringExtra("intent.subjectcode"));

		// With the store emptied, a refresh finds no books and still has to end its refreshing
		// state.
		server.store().books.clear();
		pullDown(pull);
		assertTrue(pull.isRefreshing());
		waitFor("the end of a refresh that finds no books", () -> !pull.isRefreshing());
	}

	@Test
	public void carouselShowsItsImagesWithDotsAndOpensTheirPages() throws InterruptedException {
		ActivityController<SectionActivity> controller = homeScreen("1101010002");
		SectionActivity home = controller.get();
		GuideGallery gallery = (GuideGallery) home.findViewById(R.id.guideGallery);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.gallery_point_linear);
		waitFor("the carousel", () -> dots.getChildCount() == 2);
		// The image arrives asynchronously, so the wait lasts until the selected view holds a
		// bitmap.
		waitFor("the first image", () -> gallery.getSelectedView() != null
				&& ((ImageView) gallery.getSelectedView()).getDrawable() instanceof BitmapDrawable);

		// The first image opens AdverActivity on the server's activity page.
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		Intent adver = nextStartedActivity("the activity page");
		assertEquals(AdverActivity.class.getName(), adver.getComponent().getClassName());
		AdverActivity page = Robolectric.buildActivity(AdverActivity.class, adver).setup().get();
		// The fragment's view, a WebView, in the frame that the support library puts around it.
		ViewGroup frame = (ViewGroup) ((ViewGroup) page.findViewById(R.id.simple_container)).getChildAt(0);
		WebView web = (WebView) frame.getChildAt(0);
		// The page loaded is the server's base URL followed by /files/activity1.html.
		assertEquals(server.baseUrl() + "/files/activity1.html", shadowOf(web).getLastLoadedUrl());

		gallery.setSelection(1);
		// Running the main looper lets the selection listener update the dots.
		shadowOf(Looper.getMainLooper()).idle();
		// After selecting item 1 the first dot uses the plain drawable and the second the current
		// one.
		assertEquals(R.drawable.feature_point, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.feature_point_cur, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		assertEquals(AlterNameActivity.class.getName(),
				nextStartedActivity("the profile screen").getComponent().getClassName());

		// Destroying the screen has to stop the carousel's automatic turning.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		int shown = gallery.getSelectedItemPosition();
		Thread.sleep(5500); // the carousel turns every 5 s
		shadowOf(Looper.getMainLooper()).idle();
		// After waiting longer than one turn, the selected image is still the one shown at
		// destruction.
		assertEquals(shown, gallery.getSelectedItemPosition());
	}

	@Test
	public void editedProfileIsSavedAndGreeted() {
		SectionActivity home = home("1101010002");
		waitFor("the greeting", () -> banner(home).contains("小红"));
		// Menu item 0 opens the profile screen.
		menu(home, 0);
		AlterNameActivity edit = Robolectric.buildActivity(AlterNameActivity.class,
				nextStartedActivity("the profile screen")).setup().get();

		type(edit, R.id.et_name, "红红");
		type(edit, R.id.et_mobile, "13912345678");
		click(edit, R.id.sendMessageButton);
		// Saving starts the home screen again, and the server now holds both new values.
		Intent back = nextStartedActivity("the home screen");
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("红红", user("1101010002").NICKNAME);
		assertEquals("13912345678", user("1101010002").MOBILE);

		// A home screen built from that intent greets the user with the new nickname.
		SectionActivity again = Robolectric.buildActivity(SectionActivity.class, back).setup().get();
		waitFor("the new greeting", () -> banner(again).contains("红红"));
	}

	@Test
	public void nicknameAloneIsSavedBesideTheStoredMobileOrNone() {
		SectionActivity home = home("1101010002");
		waitFor("the greeting", () -> banner(home).contains("小红"));
		// Built without an intent, the profile screen works from the user loaded by the home
		// screen.
		AlterNameActivity edit = Robolectric.buildActivity(AlterNameActivity.class).setup().get();
		type(edit, R.id.et_name, "红红");
		click(edit, R.id.sendMessageButton);
		nextStartedActivity("the home screen");
		assertEquals("红红", user("1101010002").NICKNAME);
		// With only the nickname typed, the mobile already stored is sent along unchanged.
		assertEquals("13800000002", user("1101010002").MOBILE);

		// Clearing the stored mobile checks that a nickname is also saved for a user who has none.
		user("1101010001").MOBILE = null;
		SectionActivity other = home("1101010001");
		waitFor("the other greeting", () -> banner(other).contains("小明"));
		AlterNameActivity again = Robolectric.buildActivity(AlterNameActivity.class).setup().get();
		type(again, R.id.et_name, "明明");
		click(again, R.id.sendMessageButton);
		nextStartedActivity("the home screen");
		assertEquals("明明", user("1101010001").NICKNAME);
	}

	@Test
	public void profileFormSendsNothingForABadMobileOrNoChange() {
		SectionActivity home = home("1101010002");
		waitFor("the greeting", () -> banner(home).contains("小红"));
		AlterNameActivity edit = Robolectric.buildActivity(AlterNameActivity.class).setup().get();

		// Five digits fail the mobile format check, so nothing is sent.
		type(edit, R.id.et_mobile, "12345");
		click(edit, R.id.sendMessageButton);
		assertEquals("手机格式不正确！", ShadowToast.getTextOfLatestToast());

		// The mobile already stored counts as no change; the screen still goes back home.
		type(edit, R.id.et_mobile, "13800000002");
		click(edit, R.id.sendMessageButton);
		assertEquals("您未做任何修改", ShadowToast.getTextOfLatestToast());
		assertEquals(SectionActivity.class.getName(),
				nextStartedActivity("the home screen").getComponent().getClassName());
		assertEquals("13800000002", user("1101010002").MOBILE);
	}

	@Test
	public void updateCheckOffersTheDownloadAndSavesIt() throws Exception {
		SectionActivity home = home("1101010002");
		// The store's upgrade info is newer than the app, so the offer shows as the screen opens;
		// declining it leaves the menu's check to test.
		AlertDialog opening = latestDialog("the update offer on opening", "有更新，是否下载？\n如果您不更新到最新版本，可能会影响您的使用.");
		opening.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// Menu item 1 runs the update check; the wait looks for a dialog other than the one from
		// opening.
		menu(home, 1);
		waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != opening
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The test waits for that toast, then compares the cached file byte for byte with the
		// resource the server serves.
		waitFor("the download's end", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		File apk = new File(app().getCachePath(), "tttzs.apk");
		try (InputStream served = getClass().getResourceAsStream("/standin/files/tttzs.apk")) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void cancelledUpdateDownloadEndsQuietly() throws Exception {
		// A server that takes the download's connection and never answers, until it closes.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The upgrade URL points at the silent socket, so the download stays open until it is
			// cancelled or the socket closes.
			server.store().upgrade.url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
					+ silent.getLocalPort() + "/tttzs.apk";
			home("1101010002");
			latestDialog("the update offer on opening", "有更新，是否下载？\n如果您不更新到最新版本，可能会影响您的使用.")
					.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Leaving the try block closed the socket; the wait gives the download's thread time to
		// notice.
		Thread.sleep(1000); // the download's thread sees the connection end
		shadowOf(Looper.getMainLooper()).idle();
		// The latest toast is still the one shown when the download began, so the cancelled
		// download added no toast.
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateCheckWithoutANewerVersionOrUpgradeInfoSaysSo() {
		// An appcode of "1" is not newer than the app, so there is no offer and the menu check
		// reports no update.
		server.store().upgrade.appcode = "1";
		SectionActivity home = home("1101010002");
		menu(home, 1);
		waitFor("the no-update note", () -> "暂时没有更新".equals(ShadowToast.getTextOfLatestToast()));

		// With no upgrade info at all, the toast count tells a new toast apart from the one
		// already shown.
		server.store().upgrade = null;
		int shown = ShadowToast.shownToastCount();
		menu(home, 1);
		waitFor("the no-update note again", () -> ShadowToast.shownToastCount() > shown);
		assertEquals("暂时没有更新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackIsKeptAndThanked() {
		SectionActivity home = home("1101010002");
		menu(home, 2);
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
				nextStartedActivity("the feedback screen")).setup().get();

		// The typed text reaches the server, which keeps it in its feedback list.
		type(feedback, R.id.contentEdit, "希望增加更多试卷");
		click(feedback, R.id.tv_sendMessage);
		latestDialog("the thanks", "反馈发送成功，感谢您的宝贵意见!");
		assertEquals(List.of("希望增加更多试卷"), server.store().feedback);
	}

	@Test
	public void emptyFeedbackIsNotSent() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		click(feedback, R.id.tv_sendMessage);
		// An empty feedback is stopped by a toast, and the server's list stays empty.
		assertEquals("反馈内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().feedback.isEmpty());
	}

	@Test
	public void logOutAsksThenOpensTheLoginWithoutAutoLogin() {
		// Auto-login is switched on first so the test can see that log-out switches it off.
		app().setPreference("local.autoLogin", true);
		SectionActivity home = home("1101010002");
		// Menu item 3 is log-out, which asks for confirmation first.
		menu(home, 3);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("注销堂堂挑战赛?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(),
				nextStartedActivity("the login screen").getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertFalse(app().getBooleanPreference("local.autoLogin"));
	}

	@Test
	public void backButtonAsksBeforeLeaving() {
		SectionActivity home = home("1101010002");
		// The back button asks first; the screen is still open until the positive button is
		// pressed.
		click(home, R.id.back);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出堂堂挑战赛?", shadowOf(dialog).getTitle().toString());
		assertFalse(home.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the home screen to close", home::isFinishing);
	}
}
