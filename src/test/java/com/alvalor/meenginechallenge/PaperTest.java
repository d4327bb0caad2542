/*
 * Drives the book, paper, result, chart and audio screens under Robolectric against a test server,
 * checking what each screen shows, which screen it starts next and what the server's store
 * records. Each test first sets the signed-in user through the "local.token" preference, then
 * builds a screen from an intent and waits with waitFor until asynchronously loaded data appears.
 * Screens are followed by taking the intent they started from nextStartedActivity and building the
 * target activity from it. The private helpers find rows inside pull-to-refresh lists and the
 * question page the pager currently shows. Submissions are checked by reading the store directly,
 * mostly its last submission.
 */
package com.alvalor.meenginechallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvalor.meenginechallenge.activity.BookChartActivity;
import com.alvalor.meenginechallenge.activity.CourseActivity;
import com.alvalor.meenginechallenge.activity.EQContentActivity;
import com.alvalor.meenginechallenge.activity.EQContentActivity_WithAnswer;
import com.alvalor.meenginechallenge.activity.EQContentReCHGActivity;
import com.alvalor.meenginechallenge.activity.PaperChartActivity;
import com.alvalor.meenginechallenge.activity.ResultShowActivity;
import com.alvalor.meenginechallenge.activity.ResultShowReCHGActivity;
import com.alvalor.meenginechallenge.widget.CustomViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.server.Store;

public class PaperTest extends StandInTestBase {

	/** The sections screen of a book as the signed-in user sees it, once its rows are shown. */
	private ListView openBook(String user, String bkid, String subjectCode) {
		// The token must be set before the activity is built, because setup() runs onCreate and
		// the first load at once.
		app().setPreference("local.token", user);
		Intent intent = new Intent(app(), CourseActivity.class)
				.putExtra("intent.bkid", bkid).putExtra("intent.subjectcode", subjectCode);
		CourseActivity activity = Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
		// The pull-to-refresh widget wraps the real ListView, so rows and headers are read from
		// its refreshable view.
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.course_listview)).getRefreshableView();
		// Rows come from the server asynchronously, so the list is empty right after setup().
		waitFor("the sections", () -> rows(list) > 0);
		return list;
	}

	/** The rows a list shows between the pull-to-refresh header and footer. */
	private static int rows(ListView list) {
		// Header and footer views count as items, so they are subtracted; for example a count of 5
		// with 1 header and 0 footers gives 4 rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View rowView(ListView list, int row) {
		// getChildAt indexes visible child views, so this holds only while the list is scrolled to
		// the top; row 0 with one header is child 1.
		return list.getChildAt(list.getHeaderViewsCount() + row);
	}

	/** The texts of a list row's views, joined by spaces. */
	private static String row(ListView list, int row, int... ids) {
		StringBuilder texts = new StringBuilder();
		for (int id : ids) {
			// A space goes between texts but not before the first, so ids for title and score give
			// "title score".
			texts.append(texts.length() == 0 ? "" : " ").append(text(rowView(list, row), id));
		}
		return texts.toString();
	}

	private static Button rowButton(ListView list, int row) {
		return (Button) rowView(list, row).findViewById(R.id.course_attend_btn);
	}

	/** The view of the question page that the pager shows. */
	private View page(Activity activity) {
		CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.eqcontent_viewpager);
		// The adapter is set only after the questions load, and a fragment has no view until it is
		// attached, so both are waited for before the page is read.
		waitFor("the questions", () -> pager.getAdapter() != null
				&& ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView() != null);
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	private static void tap(View page, int id) {
		// performClick returns false when no click listener is set, so this also asserts that the
		// view reacts to taps.
		assertTrue(page.findViewById(id).performClick());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	@Test
	public void bookSectionsShowEachPapersStateAndOpenItsScreen() {
		// In this book, row 0 shows no button, row 1 a passed paper and row 3 an unstarted one.
		ListView list = openBook("1101010002", "B3102", "2");

		assertEquals("第一单元 时、分、秒", row(list, 0, R.id.course_title_tv));
		assertEquals(View.GONE, rowButton(list, 0).getVisibility());
		assertEquals("已过关", rowButton(list, 1).getText().toString());
		assertEquals("马上挑战", rowButton(list, 3).getText().toString());
		// A passed paper opens its chart, identified by pid and seqid, rather than the paper
		// itself.
		assertTrue(rowButton(list, 1).performClick());
		Intent chart = nextStartedActivity("the paper chart");
		assertEquals(PaperChartActivity.class.getName(), chart.getComponent().getClassName());
		assertEquals("P31021", chart.getStringExtra("intent.pid"));
		assertEquals("1", chart.getStringExtra("intent.seqid"));
		// An unstarted paper opens the question screen with its bmid and psid.
		assertTrue(rowButton(list, 3).performClick());
		Intent paper = nextStartedActivity("the paper");
		assertEquals(EQContentActivity.class.getName(), paper.getComponent().getClassName());
		assertEquals("BM310221", paper.getStringExtra("intent.bmid"));
		assertEquals("PS31022", paper.getStringExtra("intent.psid"));

		// The list was inflated in the course activity, so its context is that activity.
		Activity activity = (Activity) list.getContext();
		// Tapping a row title fills the show_txt view with the section text.
		assertTrue(rowView(list, 1).findViewById(R.id.course_title_tv).performClick());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.show_txt).getVisibility());
		assertEquals("时、分、秒 单元测试", text(activity, R.id.show_txt));
		click(activity, R.id.all_score_chart);
		Intent bookChart = nextStartedActivity("the book chart");
		assertEquals(BookChartActivity.class.getName(), bookChart.getComponent().getClassName());
		assertEquals("B3102", bookChart.getStringExtra("intent.bkid"));
	}

	@Test
	public void paperOfEveryQuestionTypeIsAnsweredSubmittedAndJudged() {
		// The jxt username picks whose award list the server fills after a submission.
		app().setPreference("local.jxt.username", "jxt1001");
		ListView list = openBook("1101010001", "B3101", "1");
		assertTrue(rowButton(list, 1).performClick());
		EQContentActivity activity = Robolectric.buildActivity(EQContentActivity.class,
				nextStartedActivity("the paper")).setup().get();

		View page = page(activity);
		GridView letters = (GridView) page.findViewById(R.id.content_singlechoose_answer_area);
		// Grid child 1 is the second letter, so the answer reads B.
		assertTrue(letters.getChildAt(1).findViewById(R.id.griditem_singlechoose_btn).performClick());
		assertEquals("我的答案：(B)", text(page, R.id.content_myanswer));
		tap(page, R.id.content_next_btn);
		page = page(activity);
		GridView boxes = (GridView) page.findViewById(R.id.content_multiplechoose_answer_area);
		// Choosing boxes 0 and 2 and confirming records the multiple answer as "A,C".
		boxes.getChildAt(0).findViewById(R.id.griditem_multiplechoose_btn).performClick();
		boxes.getChildAt(2).findViewById(R.id.griditem_multiplechoose_btn).performClick();
		tap(page, R.id.content_multiplechoose_answer_ok_btn);
		tap(page, R.id.content_next_btn);
		page = page(activity);
		// The true-or-false wrong button is recorded as "B" in the submission.
		tap(page, R.id.content_whether_answer_wrong);
		tap(page, R.id.content_next_btn);
		page = page(activity);
		((EditText) page.findViewById(R.id.content_fill_answer_edittext)).setText("丰收");
		tap(page, R.id.content_fill_answer_ok_btn);
		tap(page, R.id.content_next_btn);
		page = page(activity);
		((EditText) page.findViewById(R.id.content_subjective_answer_edittext)).setText("金黄色");
		tap(page, R.id.content_subjective_answer_correct_btn);
		tap(page, R.id.content_next_btn);
		page = page(activity);
		// On the last question the next button becomes the submit button.
		assertEquals("提交", text(page, R.id.content_next_btn));
		tap(page, R.id.content_next_btn);

		Intent result = nextStartedActivity("the result");
		assertEquals(ResultShowActivity.class.getName(), result.getComponent().getClassName());
		Store store = server.store();
		// The newest submission is the one just made, so it is read from the end of the list.
		Store.Submission submission = store.submissions.get(store.submissions.size() - 1);
		assertEquals(submission.SEQID, result.getStringExtra("intent.seqid"));
		assertEquals("1101010001", submission.STUDYNO);
		assertEquals(Map.of("E1", "B", "E2", "A,C", "E3", "B", "E4", "丰收", "E5", "金黄色"), submission.answers);
		// Awards are granted after the submission returns, so they are waited for instead of read
		// at once.
		waitFor("the points of the paper", () -> List.of("24").equals(store.awards.get("jxt1001")));
		ResultShowActivity shown = Robolectric.buildActivity(ResultShowActivity.class, result).setup().get();
		// Four of the five answers are counted right, which gives 80 points and one wrong
		// question.
		waitFor("the score", () -> text(shown, R.id.result_score).contains("成绩:80分"));
		assertTrue(text(shown, R.id.result_score).contains("错题数1题"));
		// From the result screen, the review button starts a redo of the same attempt, keyed by
		// its seqid.
		click(shown, R.id.review_paper);
		Intent redo = nextStartedActivity("the redo");
		assertEquals(EQContentReCHGActivity.class.getName(), redo.getComponent().getClassName());
		assertEquals(submission.SEQID, redo.getStringExtra("intent.seqid"));
	}

	@Test
	public void questionOfAnUnknownTypeGetsNoPageAndTheNextOneKeepsItsAnswerAndEndsThePaper() {
		app().setPreference("local.token", "1101010001");
		// An empty seqid opens the paper for a new attempt.
		EQContentActivity activity = Robolectric.buildActivity(EQContentActivity.class,
				paperIntent(EQContentActivity.class, "BM310111", "PS31011", "P31012", "")).setup().get();

		View page = page(activity);
		// Paper P31012 also holds a question of a type that gets no page, so the counter shows one
		// question in total.
		assertEquals("题目：1/1", text(activity, R.id.actionbar_tv_current_question));
		GridView letters = (GridView) page.findViewById(R.id.content_singlechoose_answer_area);
		assertTrue(letters.getChildAt(0).findViewById(R.id.griditem_singlechoose_btn).performClick());
		assertEquals("提交", text(page, R.id.content_next_btn));
		tap(page, R.id.content_next_btn);
		Intent result = nextStartedActivity("the result");
		Store store = server.store();
		// Only the question that got a page is answered and submitted.
		assertEquals(Map.of("E12", "A"), store.submissions.get(store.submissions.size() - 1).answers);
		EQContentActivity_WithAnswer review = Robolectric.buildActivity(EQContentActivity_WithAnswer.class,
				paperIntent(EQContentActivity_WithAnswer.class, "BM310111", "PS31011", "P31012",
						result.getStringExtra("intent.seqid"))).setup().get();
		// On the only page, next finishes the review instead of moving on.
		tap(page(review), R.id.content_next_btn);
		assertTrue(review.isFinishing());
	}

	@Test
	public void paperAndResultRestoredFromTheirSavedStateGoOnWhereTheyWere() {
		app().setPreference("local.token", "1101010001");
		// The controller is kept so that the activity can later be stopped, saved and destroyed.
		ActivityController<EQContentActivity> exam = Robolectric.buildActivity(EQContentActivity.class,
				paperIntent(EQContentActivity.class, "BM310211", "PS31021", "P31021", "")).setup();
		View page = page(exam.get());
		GridView letters = (GridView) page.findViewById(R.id.content_singlechoose_answer_area);
		assertTrue(letters.getChildAt(0).findViewById(R.id.griditem_singlechoose_btn).performClick());
		tap(page, R.id.content_next_btn);

		// The first answer was given before the restore; the restored screen must keep it and show
		// the second question.
		EQContentActivity restored = restore(exam);
		waitFor("the questions", () -> restored.findViewById(R.id.content_whether_answer_wrong) != null);
		// A page view is found from a control only it holds, because the restored pager is read
		// without the page helper.
		page = pageWith(restored, R.id.content_whether_answer_wrong);
		tap(page, R.id.content_whether_answer_wrong);
		tap(page, R.id.content_next_btn);
		ActivityController<ResultShowActivity> result = Robolectric.buildActivity(ResultShowActivity.class,
				nextStartedActivity("the result")).setup();
		Store store = server.store();
		// Both answers reach the server, so the one given before the restore survived it.
		assertEquals(Map.of("E7", "A", "E8", "B"), store.submissions.get(store.submissions.size() - 1).answers);
		waitFor("the score", () -> result.get().findViewById(R.id.review_paper).isEnabled());
		// The result screen is restored only after its score has loaded, so the restored screen
		// must show the score again without finishing.
		ResultShowActivity shown = restore(result);
		waitFor("the score", () -> shown.findViewById(R.id.review_paper).isEnabled());
		assertTrue(text(shown, R.id.result_score).contains("成绩:100分"));
		assertFalse(shown.isFinishing());
	}

	/** The screen as the system rebuilds it after stopping it: from its saved state, passed through a Parcel. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T restore(ActivityController<T> screen) {
		Bundle saved = new Bundle();
		// The full stop order matches what the system does, so state is saved where the activity
		// saves it.
		screen.pause().stop().saveInstanceState(saved).destroy();
		Parcel parcel = Parcel.obtain();
		// Writing and rereading through a Parcel keeps only state that can be parcelled, as a real
		// process restart would.
		parcel.writeBundle(saved);
		parcel.setDataPosition(0);
		// The rebuilt screen gets the same class and intent, plus the reread bundle as its saved
		// instance state.
		return Robolectric.buildActivity((Class<T>) screen.get().getClass(), screen.get().getIntent())
				.setup(parcel.readBundle(PaperTest.class.getClassLoader())).get();
	}

	/** The pager's page that holds the view with the id. */
	private static View pageWith(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Climbing stops at the pager's direct child, which is the page; a view outside the pager
		// would run off the top of the hierarchy and fail.
		while (!(view.getParent() instanceof CustomViewPager)) {
			view = (View) view.getParent();
		}
		return view;
	}

	@Test
	public void passedPaperShowsScoreTimeEntrantsAndRankAndOffersTheAnswers() {
		app().setPreference("local.token", "1101010002");
		ResultShowActivity activity = Robolectric.buildActivity(ResultShowActivity.class, paperIntent(
				ResultShowActivity.class, "BM310211", "PS31021", "P31021", "1")).setup().get();

		waitFor("the score", () -> activity.findViewById(R.id.review_paper).isEnabled());
		// Newlines are removed so that the score text, which spans several lines, compares as one
		// string.
		assertEquals("恭喜您闯关成功！成绩:100分错题数0题答卷用时:35秒答卷人数:2人我的排名:第1名",
				text(activity, R.id.result_score).replace("\n", ""));
		assertEquals("查看答案与解析", text(activity, R.id.review_paper));
		click(activity, R.id.review_paper);
		Intent review = nextStartedActivity("the answers");
		assertEquals(EQContentActivity_WithAnswer.class.getName(), review.getComponent().getClassName());
		assertEquals("1", review.getStringExtra("intent.seqid"));
		// The extra name is read as it is spelled in the app; it asks the review screen to show
		// the analysis.
		assertTrue(review.getBooleanExtra("showAnaylsis", false));
	}

	@Test
	public void redoOfTheWrongQuestionsAsksOnlyThoseAndPassesThePaper() {
		ListView list = openBook("1101020001", "B3102", "2");
		assertEquals("错题再战", rowButton(list, 1).getText().toString());
		assertTrue(rowButton(list, 1).performClick());
		EQContentReCHGActivity activity = Robolectric.buildActivity(EQContentReCHGActivity.class,
				nextStartedActivity("the redo")).setup().get();

		View page = page(activity);
		// A redo counts only the wrong questions, so a single wrong question gives one of one.
		assertEquals("题目：1/1总错题数", text(activity, R.id.actionbar_tv_current_question));
		GridView letters = (GridView) page.findViewById(R.id.content_singlechoose_answer_area);
		assertTrue(letters.getChildAt(0).findViewById(R.id.griditem_singlechoose_btn).performClick());
		tap(page, R.id.content_next_btn);

		Intent result = nextStartedActivity("the redo result");
		assertEquals(ResultShowReCHGActivity.class.getName(), result.getComponent().getClassName());
		// A redo adds no new submission; it fills redoAnswers on the attempt being redone, which
		// is entry 1.
		Store.Submission redone = server.store().submissions.get(1);
		assertEquals(Map.of("E7", "A"), redone.redoAnswers);
		ResultShowReCHGActivity shown = Robolectric.buildActivity(ResultShowReCHGActivity.class, result).setup().get();
		waitFor("the score", () -> shown.findViewById(R.id.review_paper).isEnabled());
		// The time used is measured by the server, so the expected text takes it from the store.
		assertEquals("恭喜您闯关成功！初始成绩:50分本次错题数:0题答卷用时:" + redone.REDOUTIME + "秒",
				text(shown, R.id.result_score).replace("\n", ""));
		// Opening the book again shows that the passed redo changed the row's state.
		assertEquals("已过关", rowButton(openBook("1101020001", "B3102", "2"), 1).getText().toString());
	}

	@Test
	public void reviewShowsEachAnswerItsMarkTheKeyAndTheAnalysis() {
		app().setPreference("local.token", "1101010001");
		addAttempt("1101010001", "P31011", "60",
				Map.of("E1", "B", "E2", "A", "E3", "A", "E4", "秋收", "E5", "红色"));
		EQContentActivity_WithAnswer activity = Robolectric.buildActivity(EQContentActivity_WithAnswer.class,
				paperIntent(EQContentActivity_WithAnswer.class, "BM310111", "PS31011", "P31011", "3")
						.putExtra("showAnaylsis", true)).setup().get();

		// Answers are formatted by question type, with full-width or ASCII brackets, so each is
		// listed as shown.
		String[] answers = {"（ B ）", "(A)", "（ 正确 ）", "（ 秋收 ）"};
		int[] marks = {R.id.reply_img_correct, R.id.reply_img_wrong, R.id.reply_img_correct, R.id.reply_img_wrong};
		String[] keys = {"B", "A C", "(正确)", "丰收"};
		for (int i = 0; i < answers.length; i++) {
			View page = page(activity);
			assertEquals("我的答案：" + answers[i], text(page, R.id.content_myanswer));
			// The key text is trimmed because it is padded around the answer.
			assertEquals("正确答案：" + keys[i], text(page, R.id.resolve_qanswer).trim());
			assertEquals(View.VISIBLE, page.findViewById(marks[i]).getVisibility());
			assertEquals(View.VISIBLE, page.findViewById(R.id.topic_resolve_rootlayout).getVisibility());
			assertEquals(View.VISIBLE, page.findViewById(R.id.analysis_ll).getVisibility());
			assertTrue(page.findViewById(R.id.content_next_btn).isEnabled());
			tap(page, R.id.content_next_btn);
		}
	}

	@Test
	public void paperChartListsEveryonesScoreAndTimeAndOpensTheReview() {
		app().setPreference("local.token", "1101010002");
		PaperChartActivity activity = Robolectric.buildActivity(PaperChartActivity.class,
				paperIntent(PaperChartActivity.class, "BM310211", "PS31021", "P31021", "1")).setup().get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.paperchart_listview)).getRefreshableView();
		waitFor("the chart", () -> rows(list) > 0);

		int[] columns = {R.id.item_pos, R.id.item_nickname, R.id.item_score, R.id.item_usetime};
		// Both attempts at P31021 appear, ordered by score: 100 before 50.
		assertEquals(2, rows(list));
		assertEquals("1 小红 100 35s", row(list, 0, columns));
		assertEquals("2 小刚 50 42s", row(list, 1, columns));
		click(activity, R.id.redo_paper);
		Intent review = nextStartedActivity("the answers");
		assertEquals(EQContentActivity_WithAnswer.class.getName(), review.getComponent().getClassName());
		assertEquals("1", review.getStringExtra("intent.seqid"));
	}

	@Test
	public void bookChartTotalsEachUsersPapersScoreAndTime() {
		app().setPreference("local.token", "1101010002");
		// Adding P31022 for the second user gives two papers; 50 + 100 = 150 points and 42 + 30 =
		// 72 seconds.
		addAttempt("1101020001", "P31022", "30", Map.of("E9", "500", "E10", "C"));
		BookChartActivity activity = Robolectric.buildActivity(BookChartActivity.class,
				new Intent(app(), BookChartActivity.class).putExtra("intent.bkid", "B3102")).setup().get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.bookchart_listview)).getRefreshableView();
		waitFor("the chart", () -> rows(list) > 0);

		int[] columns = {R.id.item_pos, R.id.item_nickname, R.id.item_pnum, R.id.item_score, R.id.item_usetime};
		assertEquals(2, rows(list));
		// Rows are ranked by total score, so 150 points comes before 100.
		assertEquals("1 小刚 2 150 72s", row(list, 0, columns));
		assertEquals("2 小红 1 100 35s", row(list, 1, columns));
	}

	@Test
	public void questionAudioPlaysPausesAndResetsTheButtonsWhenDone() throws InterruptedException {
		String url = server.baseUrl() + "/files/q1.mp3";
		// The media is given a 3000 ms duration and no preparation delay, so playback ends after
		// three seconds of looper time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Players are captured as the app creates them, so the test can inspect their state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// Calls in a wrong state throw, as on a device.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(shadow);
		});
		app().setPreference("local.token", "1101010001");
		EQContentActivity activity = Robolectric.buildActivity(EQContentActivity.class,
				paperIntent(EQContentActivity.class, "BM310111", "PS31011", "P31011", "")).setup().get();

		View page = page(activity);
		tap(page, R.id.play_start);
		ShadowMediaPlayer player = players.get(0);
		assertEquals(DataSource.toDataSource(url), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		tap(page, R.id.play_pause);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		assertEquals(View.VISIBLE, page.findViewById(R.id.play_start).getVisibility());
		// Without this wait the second tap would be ignored.
		Thread.sleep(1000); // the play button takes one tap a second
		tap(page, R.id.play_start);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(View.GONE, page.findViewById(R.id.play_start).getVisibility());
		// Advancing the main looper by three seconds plays the 3000 ms clip to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// END is reached only by release(), so the app released the player after completion.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertEquals(View.VISIBLE, page.findViewById(R.id.play_start).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.play_pause).getVisibility());

		// Setting the data source for this url now throws, so the next play attempt fails.
		ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
		Thread.sleep(1000);
		// After a failed start the buttons must stay in their stopped state.
		tap(page, R.id.play_start);
		assertEquals(View.VISIBLE, page.findViewById(R.id.play_start).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.play_pause).getVisibility());
	}

	/** An attempt in the stand-in's store, as a submission would leave it; its seqid is "3". */
	private void addAttempt(String user, String pid, String utime, Map<String, String> answers) {
		Store.Submission attempt = new Store.Submission();
		attempt.STUDYNO = user;
		attempt.PID = pid;
		// Each added attempt gets seqid "3", so two calls in one test would share it.
		attempt.SEQID = "3";
		attempt.UTIME = utime;
		attempt.answers = answers;
		server.store().submissions.add(attempt);
	}

	/** The extras with which the screens of a paper open each other. */
	private Intent paperIntent(Class<?> screen, String bmid, String psid, String pid, String seqid) {
		// Every paper intent carries the same pstitle and all four keys, with an empty seqid for a
		// new attempt.
		return new Intent(app(), screen).putExtra("intent.bmid", bmid).putExtra("intent.psid", psid)
				.putExtra("intent.pid", pid).putExtra("intent.pstitle", "单元测试").putExtra("intent.seqid", seqid);
	}
}
