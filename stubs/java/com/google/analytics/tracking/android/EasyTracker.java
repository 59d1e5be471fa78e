// Stand-in for Google Analytics' tracker: what set() stores goes with every later hit, and send()
// logs the hit under the tag "EasyTracker" instead of sending it.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class EasyTracker {
	private static EasyTracker sInstance;
	private final Map<String, String> mValues = new TreeMap<String, String>();

	/**
	 * Ignores the context; the library's tracker reads its settings from resources through it.
	 */
	public static synchronized EasyTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	public void set(String key, String value) {
		mValues.put(key, value);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new TreeMap<String, String>(mValues);
		hit.putAll(params);
		Log.i("EasyTracker", hit.toString());
	}
}
