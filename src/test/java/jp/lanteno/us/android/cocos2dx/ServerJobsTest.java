/*
 * Runs the app's Parse-backed jobs against a live local server. PlatformHelperJava's static calls
 * open dialogs or the ranking screen, and the tests press buttons as a user would. Backend.await
 * waits out the asynchronous replies, and Backend reads back the stored rows. Every test starts
 * from a launched AppActivity with a saved installation and an empty Score class.
 */
package jp.lanteno.us.android.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.parse.ParseInstallation;
import com.parse.ParseTestHost;

import jp.lanteno.us.android.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs that talk to the local Parse Server (stubs/parse-server/start.sh must be running),
 * reached as native code reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlatformHelperJava.class)
public class ServerJobsTest {
	private AppActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mActivity = (AppActivity) AppActivityTest.launch();
		// The installation that the app saves at start is what sendScore names.
		Backend.await(() -> ParseInstallation.getCurrentInstallation().getObjectId() != null);
		// Emptying Score lets scoreOf expect exactly one matching row per test.
		Backend.purge("Score");
	}

	private static AlertDialog latestDialog() {
		// A ProgressDialog is also an AlertDialog, so this can return the progress dialog of a
		// send; result() waits until a newer dialog replaces it.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static EditText nameField(AlertDialog dialog) {
		return (EditText) shadowOf(dialog).getView();
	}

	private static void click(AlertDialog dialog, int button) throws Exception {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the name, presses OK, and gives the title of the dialog that tells the result. */
	private static String send(AlertDialog dialog, String name) throws Exception {
		nameField(dialog).setText(name);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		return result();
	}

	/** Waits for the progress dialog of a send to give way to the result, and gives its title. */
	private static String result() throws Exception {
		// The progress dialogs of earlier sends stay in the shown list, so the last ProgressDialog
		// belongs to this send; get() fails if none was shown.
		Dialog progress = ShadowDialog.getShownDialogs().stream()
				.filter(dialog -> dialog instanceof ProgressDialog).reduce((first, last) -> last).get();
		// Both parts must hold: the progress dialog has closed, and a newer dialog, whose title
		// tells success or error, has become the latest.
		Backend.await(() -> !progress.isShowing() && latestDialog() != progress);
		return shadowOf(latestDialog()).getTitle().toString();
	}

	private static JSONObject scoreOf(String where) throws Exception {
		JSONArray rows = Backend.find("Score", where);
		assertEquals(1, rows.length());
		return rows.getJSONObject(0);
	}

	@Test
	public void sendsTheScoreUnderTheTypedNameAndOffersItNextTime() throws Exception {
		// The first dialog offers the anonymous_player string, because no name has been saved yet
		// in this test's preferences.
		PlatformHelperJava.sendScore(1, 4321);
		assertEquals(mActivity.getString(R.string.anonymous_player),
				nameField(latestDialog()).getText().toString());
		assertEquals(mActivity.getString(R.string.success_send_ranking_title),
				send(latestDialog(), "Alice"));
		JSONObject row = scoreOf("{\"playerName\":\"Alice\"}");
		assertEquals(1, row.getInt("mode"));
		assertEquals(4321, row.getInt("score"));
		assertEquals(ParseInstallation.getCurrentInstallation().getObjectId(),
				row.getString("installationId"));
		// The next score's dialog is prefilled with the name kept from the successful send.
		PlatformHelperJava.sendScore(1, 10);
		assertEquals("Alice", nameField(latestDialog()).getText().toString());
	}

	@Test
	public void oneNameDialogAtATimeAndAnEmptyNameGoesAsAnonymous() throws Exception {
		PlatformHelperJava.sendScore(0, 1);
		AlertDialog first = latestDialog();
		// While a name dialog is open, another sendScore opens no second dialog.
		PlatformHelperJava.sendScore(0, 2);
		assertSame(first, latestDialog());
		// Cancel here and the back key below both close the dialog, so the next call opens a fresh
		// one.
		click(first, DialogInterface.BUTTON_NEGATIVE);
		PlatformHelperJava.sendScore(0, 3);
		AlertDialog second = latestDialog();
		assertNotSame(first, second);
		second.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		PlatformHelperJava.sendScore(0, 4);
		assertNotSame(second, latestDialog());
		// An empty name is stored as the anonymous_player string; the row is found by its score,
		// 4.
		send(latestDialog(), "");
		assertEquals(mActivity.getString(R.string.anonymous_player),
				scoreOf("{\"score\":4}").getString("playerName"));
	}

	@Test
	public void aFailedSendKeepsNoNameAndItsOkSendsTheSameScoreAgain() throws Exception {
		// Nothing listens on port 1, so the send fails and the error dialog appears; the typed
		// name must not be kept under player_name.
		ParseTestHost.setServer("http://localhost:1/parse/");
		PlatformHelperJava.sendScore(2, 77);
		assertEquals(mActivity.getString(R.string.error_send_ranking_title),
				send(latestDialog(), "Bob"));
		assertNull(mActivity.getPreferences(Context.MODE_PRIVATE).getString("player_name", null));
		ParseTestHost.setServer(Backend.SERVER);
		// OK on the error dialog sends mode 2 and score 77 again under the name Bob, and asks for
		// no name again, since the next dialog must already be the success result.
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(mActivity.getString(R.string.success_send_ranking_title), result());
		JSONObject row = scoreOf("{\"playerName\":\"Bob\"}");
		assertEquals(2, row.getInt("mode"));
		assertEquals(77, row.getInt("score"));
	}

	/**
	 * Leaves at most one AppConfig row, clears the flags recorded earlier, asks for the flag and
	 * returns the first result; with a null value no row exists.
	 */
	private static boolean releaseFlagWith(String value) throws Exception {
		Backend.purge("AppConfig");
		if (value != null) {
			Backend.create("AppConfig", "{\"key\":\"releaseFlag\",\"value\":\"" + value + "\"}");
		}
		ShadowPlatformHelperJava.releaseFlags.clear();
		PlatformHelperJava.getReleaseFlag();
		Backend.await(() -> !ShadowPlatformHelperJava.releaseFlags.isEmpty());
		return ShadowPlatformHelperJava.releaseFlags.get(0);
	}

	@Test
	public void releaseFlagIsTheAppConfigRowsValue() throws Exception {
		// Only the string true gives true; both the string false and a missing row give false.
		assertTrue(releaseFlagWith("true"));
		assertTrue(!releaseFlagWith("false"));
		assertTrue(!releaseFlagWith(null));
	}

	/** Waits for the list to load, then checks each row: rank, score and name, medals on 1 to 3. */
	private static void assertRanking(RankingActivity ranking, String... rows) throws Exception {
		View progress = ranking.findViewById(R.id.progress);
		ListFragment list = (ListFragment) ranking.getSupportFragmentManager()
				.findFragmentByTag("list_fragment");
		// A matching count alone is not enough: the progress view must be GONE too. That way an
		// empty expected list waits for the query to end instead of passing on the empty adapter
		// shown before the reply.
		Backend.await(() -> progress.getVisibility() == View.GONE
				&& list.getListAdapter().getCount() == rows.length);
		int[] medals = { R.drawable.rank_1st, R.drawable.rank_2nd, R.drawable.rank_3rd };
		ListAdapter adapter = list.getListAdapter();
		for (int i = 0; i < rows.length; i++) {
			// A null convertView makes the adapter build a new row, so no recycled row state
			// carries over between rows.
			View row = adapter.getView(i, null, list.getListView());
			assertEquals(rows[i], ((TextView) row.findViewById(R.id.rank_text)).getText() + " "
					+ ((TextView) row.findViewById(R.id.score_text)).getText() + " "
					+ ((TextView) row.findViewById(R.id.player_name_text)).getText());
			ImageView medal = row.findViewById(R.id.rank_image);
			// The first three rows show the medals in order; from the fourth row on there is no
			// drawable.
			if (i < 3) {
				assertEquals(medals[i], shadowOf(medal.getDrawable()).getCreatedFromResId());
			} else {
				assertNull(medal.getDrawable());
			}
		}
	}

	private RankingActivity showRanking() {
		PlatformHelperJava.showRanking();
		// Robolectric records the started intent instead of starting RankingActivity, so the test
		// builds the activity from that intent.
		return Robolectric.buildActivity(RankingActivity.class,
				shadowOf(mActivity).getNextStartedActivity()).setup().get();
	}

	@Test
	public void rankingShowsEachTabsModeHighestFirst() throws Exception {
		// Mode 0 holds 50, 300, 100 and 200, so its tab reads 300, 200, 100, 50, ranked 1 to 4;
		// mode 1 holds 10 and 20, shown as 20 then 10.
		String[][] scores = { { "0", "50", "Dan" }, { "1", "10", "Eve" }, { "0", "300", "Bea" },
				{ "0", "100", "Ann" }, { "1", "20", "Fay" }, { "0", "200", "Cid" } };
		for (String[] score : scores) {
			Backend.create("Score", "{\"mode\":" + score[0] + ",\"score\":" + score[1]
					+ ",\"playerName\":\"" + score[2] + "\"}");
		}
		RankingActivity ranking = showRanking();
		assertRanking(ranking, "1 300 Bea", "2 200 Cid", "3 100 Ann", "4 50 Dan");
		ActionBar actionBar = ranking.getSupportActionBar();
		actionBar.selectTab(actionBar.getTabAt(1));
		// Mode 1's reply comes back, unread, after the first tab is chosen again; it is not shown.
		Thread.sleep(1000);
		actionBar.selectTab(actionBar.getTabAt(0));
		shadowOf(Looper.getMainLooper()).idle();
		// The progress view showing after idling means that choosing tab 0 again started a fresh
		// query, and its reply has not yet filled the list.
		assertEquals(View.VISIBLE, ranking.findViewById(R.id.progress).getVisibility());
		actionBar.selectTab(actionBar.getTabAt(1));
		assertRanking(ranking, "1 20 Fay", "2 10 Eve");
	}

	@Test
	public void aFailedRankingQueryShowsAnEmptyList() throws Exception {
		Backend.create("Score", "{\"mode\":0,\"score\":1,\"playerName\":\"Ann\"}");
		ParseTestHost.setServer("http://localhost:1/parse/");
		// With the server unreachable, the list must end empty with the progress view hidden, even
		// though a Score row exists.
		assertRanking(showRanking());
	}
}
