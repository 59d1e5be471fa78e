/*
 * Replaces PlatformHelperJava.onReleaseFlagResult, for tests whose @Config lists this shadow, with
 * a recorder that appends each flag to a static list, which tests clear before asking and poll
 * afterwards.
 */
package jp.lanteno.us.android.cocos2dx;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records what reaches the game's native code, which is not here.
 */
@Implements(PlatformHelperJava.class)
public class ShadowPlatformHelperJava {
	static final List<Boolean> releaseFlags = new ArrayList<Boolean>();

	@Implementation
	protected static void onReleaseFlagResult(boolean isRelease) {
		releaseFlags.add(isRelease);
	}
}
