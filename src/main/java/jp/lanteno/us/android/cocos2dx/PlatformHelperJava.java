/*
 * A static bridge that lets code outside the activity reach Android services. It holds the
 * AppActivity registered in onCreate and forwards score, ranking and ad calls to it. It also opens
 * URLs, sends Google Analytics events and screen views, and saves ints and booleans to the
 * activity's private preferences. It reads the Parse "releaseFlag" config and reports it back
 * through the native onReleaseFlagResult. The forwarding methods do nothing while no activity is
 * set. The analytics and preference methods use sContext directly, so setContext must have been
 * called first.
 */
package jp.lanteno.us.android.cocos2dx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class PlatformHelperJava {

	/**
	 * Set from AppActivity.onCreate and shared by every static method here.
	 */
	private static AppActivity sContext;
	
	/**
	 * Context設定
	 * @param context
	 */
	public static void setContext(AppActivity context) {
		sContext = context;
	}
	
	public static void launchUrl(String url) {
		if (sContext != null) {
			// ACTION_VIEW with the parsed URI lets the system choose the app that handles it.
			sContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	public static void gaiInit() {
	}

	/**
	 * GoogleAnalytics 
	 * @param category カテゴリ
	 * @param action アクション
	 * @param label ラベル
	 * @param value 値
	 */
	public static void sendGaiEvent(String category, String action, String label, int value) {
		EasyTracker easyTracker = EasyTracker.getInstance( sContext );
		// "&cd" is the screen name field, so every event is tagged with the screen "Main".
		easyTracker.set("&cd", "Main");	
		easyTracker.send(MapBuilder.createEvent(
			category,     // カテゴリ
			action,  // アクション
			label,   // ラベル
			(long)value   // 値
		).build());
	}

	/**
	 * GoogleAnalytics 
	 * @param screenName 画面名
	 */
	public static void sendGaiScreen(String screenName) {
		EasyTracker easyTracker = EasyTracker.getInstance( sContext );
		// Sets the screen name before the app-view hit. The name stays on the tracker until
		// sendGaiEvent or another call resets it.
		easyTracker.set("&cd", screenName);	
		easyTracker.send(MapBuilder.createAppView().build());	
	}
	
	/**
	 * Parse スコア送信 
	 * @param mode モード
	 * @param score リザルトスコア
	 */
	public static void sendScore(int mode, int score) {
		if (sContext != null) {
			sContext.sendScore(mode, score);
		}
	}
	
	/**
	 * Parse ランキング表示
	 */
	public static void showRanking() {
		if (sContext != null) {
			sContext.showRanking();
		}
	}
	
	/**
	 * 	Parse リリースフラグ取得
	 */
	public static void getReleaseFlag() {

		// Fetches the first AppConfig row whose key is "releaseFlag".
		ParseQuery<ParseObject> query = ParseQuery.getQuery("AppConfig");
		query.whereEqualTo("key", "releaseFlag");
		query.getFirstInBackground(new GetCallback<ParseObject>() {

			@Override
			public void done(ParseObject flag, ParseException e) {
				// Boolean.valueOf is true only for "true" in any case: "TRUE" gives true, "1"
				// gives false. A missing row or a failed query leaves flag null, which reports
				// false.
				if (flag != null) {
					onReleaseFlagResult(Boolean.valueOf(flag.getString("value")));
				} else {
					onReleaseFlagResult(false);
				}
			}
		});


	}
	/**
	 * Implemented in the native library; it receives the flag from the callback above.
	 */
	static private native void onReleaseFlagResult(boolean isRelease);
	
	/**
	 * アドモブバナー広告表示
	 */
	public static void showBannerAd() {
		if (sContext != null) {
			sContext.showBannerAd();
		}
	}

	/**
	 * アドモブバナー広告非表示
	 */
	public static void hideBannerAd() {
		if (sContext != null) {
			sContext.hideBannerAd();
		}
	}
	
	/**
	 * レコメンド広告表示
	 */
	public static void showRecommendAd() {
		if (sContext != null) {
			sContext.showRecommendAd();
		}
	}

	/**
	 * インタースティシャル広告表示
	 */
	public static void showInterstitialAd() {
		if (sContext != null) {
			sContext.showInterstitialAd();
		}
	}
	
	
	/**
	 * Int値保存
	 * @param key key
	 * @param value value
	 */
	public static void setInt(String key, int value) {
		// Uses the activity's private preference file, the same one that holds AppActivity's saved
		// "player_name". commit writes before returning.
		SharedPreferences prefs = sContext.getPreferences(Context.MODE_PRIVATE);
		prefs.edit().putInt(key, value).commit();
	}
	
	/**
	 * bool値保存
	 * @param key key
	 * @param value value
	 */
	public static void setBool(String key, boolean value) {
		SharedPreferences prefs = sContext.getPreferences(Context.MODE_PRIVATE);
		prefs.edit().putBoolean(key, value).commit();
	}
}
