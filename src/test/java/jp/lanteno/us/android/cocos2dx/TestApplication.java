/*
 * Gets the emulated device ready before the app starts: grants two permissions, reports a
 * connected Wi-Fi network, wipes Parse state left in the JVM by an earlier test's app, and only
 * then runs AppApplication.onCreate.
 */
package jp.lanteno.us.android.cocos2dx;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.parse.ParseTestHost;

import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The device's part under Robolectric, which grants no permission and reports no network: the
 * manifest's permissions and a connected network, then the app's own start.
 */
public class TestApplication extends AppApplication {
	@Override
	public void onCreate() {
		shadowOf(this).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
		shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Must come before super.onCreate(), which initialises Parse again.
		ParseTestHost.reset();
		super.onCreate();
	}
}
