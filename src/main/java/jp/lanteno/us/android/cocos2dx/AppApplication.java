/*
 * Runs once per process before any activity: initialises Parse from three string resources
 * (application id, client key, server URL), then starts saving this device's installation without
 * waiting, so its objectId can still be null when the first screen runs.
 */
package jp.lanteno.us.android.cocos2dx;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseInstallation;

import jp.lanteno.us.android.pk.R;

/**
 * Connects Parse to the server that the resource settings name before any activity uses it, and
 * saves this installation, whose objectId AppActivity.sendScore sends.
 */
public class AppApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_application_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.build());
		ParseInstallation.getCurrentInstallation().saveInBackground();
	}
}
