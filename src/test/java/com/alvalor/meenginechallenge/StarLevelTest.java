package com.alvalor.meenginechallenge;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvalor.meenginechallenge.activity.StarLevelActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.server.Store;

public class StarLevelTest extends StandInTestBase {

	/**
	 * Preferences are set before setup(), which runs the lifecycle that starts the first load.
	 */
	private StarLevelActivity starLevels(String token) {
		app().setPreference("local.token", token);
		app().setPreference("local.grade", 2);
		return Robolectric.buildActivity(StarLevelActivity.class).setup().get();
	}

	/** The rows shown, each "rank nickname stars papers score time". */
	private static List<String> rows(StarLevelActivity activity) {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.starlevel_listview)).getRefreshableView();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Children without a rank view are skipped, so only ranking rows are read.
			if (row.findViewById(R.id.item_pos) != null) {
				rows.add(text(row, R.id.item_pos) + " " + text(row, R.id.item_nickname) + " "
						+ (int) ((RatingBar) row.findViewById(R.id.item_star_ratingbar)).getRating() + " "
						+ text(row, R.id.item_papercount) + " " + text(row, R.id.item_paperallcount) + " "
						+ text(row, R.id.item_paper_allusetime));
			}
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void gradeIsRankedByLevelScoreAndTimeAndPullReloads() {
		StarLevelActivity activity = starLevels("1101010002");
		waitFor("the ranking", () -> rows(activity).size() == 2);
		assertEquals(List.of("1 小红 1 1 100 35s", "2 小明 0 0 0 0s"), rows(activity));

		// Gives the other student the same level and score, 100, in 20 s; being faster than 35 s
		// puts them first.
		Store.Submission paper = new Store.Submission();
		paper.STUDYNO = "1101010001";
		paper.PID = "P31021";
		paper.SEQID = "3";
		paper.answers.put("E7", "A");
		paper.answers.put("E8", "B");
		paper.UTIME = "20";
		server.store().submissions.add(paper);
		pullDown(activity.findViewById(R.id.starlevel_listview));
		waitFor("the new ranking", () -> rows(activity).get(0).contains("小明"));
		assertEquals(List.of("1 小明 1 1 100 20s", "2 小红 1 1 100 35s"), rows(activity));
	}

	@Test
	public void failedLoadShowsTheErrorViewWhoseTapRetries() {
		// This token is expected to make the load fail, so the error view appears.
		StarLevelActivity activity = starLevels("nobody");
		waitFor("the error view", () -> activity.findViewById(R.id.message) != null
				&& activity.findViewById(R.id.message).isShown());

		// The retry reads the token anew, so a valid one set before the tap lets the ranking load.
		app().setPreference("local.token", "1101010002");
		click(activity, R.id.message);
		waitFor("the ranking", () -> rows(activity).size() == 2);
	}
}
