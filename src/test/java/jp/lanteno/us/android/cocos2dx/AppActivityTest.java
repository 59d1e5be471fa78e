/*
 * Launches the manifest's launcher activity under Robolectric and drives it only through
 * PlatformHelperJava's static calls, as native code would. It then checks what results: the view
 * tree, the banner's visibility, EasyTracker's logged hits, the activity's preferences and the
 * intents it starts.
 */
package jp.lanteno.us.android.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The jobs of the game's host that need no server, reached as native code reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	/** Starts the manifest's launcher activity as Android does. */
	static Activity launch() throws Exception {
		// Takes the class from the launch intent, so the test follows whatever the manifest names;
		// setup() then runs create through resume and makes the activity visible.
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	@Test
	public void startShowsTheEngineViewAndTheBannerAtTheBottomLeft() throws Exception {
		ViewGroup content = launch().findViewById(android.R.id.content);
		// Child 0 is the frame that Cocos2dxActivity.onCreate sets as content, with the engine
		// view inside it; child 1, the banner, sits beside that frame rather than inside it.
		View engine = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		View banner = content.getChildAt(1);
		// What the README's start command shows.
		System.out.println("AppActivity shows " + engine + " and " + banner);
		assertTrue(engine instanceof Cocos2dxGLSurfaceView);
		assertTrue(banner instanceof AdView);
		assertEquals(Gravity.BOTTOM | Gravity.LEFT,
				((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
	}

	@Test
	public void hiddenBannerIsShownAgainWithoutANewOne() throws Exception {
		ViewGroup content = launch().findViewById(android.R.id.content);
		View banner = content.getChildAt(1);
		// Hiding must use INVISIBLE, not GONE, and showing must reuse the same view; a second
		// banner would make the child count 3.
		PlatformHelperJava.hideBannerAd();
		assertEquals(View.INVISIBLE, banner.getVisibility());
		PlatformHelperJava.showBannerAd();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(2, content.getChildCount());
	}

	@Test
	public void analyticsLogsEventsOnScreenMainAndScreens() throws Exception {
		launch();
		// EasyTracker merges what set() stored into every hit and prints a TreeMap, so the keys
		// come out sorted. The &cd=Main shows that a screen name was set before this event, and
		// this being hit 0 shows that launching logged none.
		PlatformHelperJava.sendGaiEvent("game", "clear", "stage1", 3);
		PlatformHelperJava.sendGaiScreen("Title");
		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("EasyTracker");
		assertEquals("{&cd=Main, &ea=clear, &ec=game, &el=stage1, &ev=3, &t=event}", hits.get(0).msg);
		// The screen hit carries no event keys, because only values given to set() persist between
		// hits.
		assertEquals("{&cd=Title, &t=appview}", hits.get(1).msg);
	}

	@Test
	public void storedValuesLandInTheActivityPreferences() throws Exception {
		Activity activity = launch();
		PlatformHelperJava.setInt("stage", 7);
		PlatformHelperJava.setBool("sound", true);
		SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
		assertEquals(7, prefs.getInt("stage", 0));
		assertTrue(prefs.getBoolean("sound", false));
	}

	@Test
	public void launchUrlViewsTheUrlOnceAnActivityIsSet() throws Exception {
		// With no activity set, launchUrl must start nothing; launch() then gives
		// PlatformHelperJava the new activity, which the second call uses.
		PlatformHelperJava.setContext(null);
		PlatformHelperJava.launchUrl("https://example.com/");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Activity activity = launch();
		PlatformHelperJava.launchUrl("https://example.com/");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/", intent.getDataString());
	}
}
