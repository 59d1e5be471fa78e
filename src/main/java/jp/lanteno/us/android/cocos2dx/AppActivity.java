/*
 * Hosts the cocos2d-x game view, shows a bottom-left banner ad and submits scores to the Parse
 * cloud function "sendScore". The two-argument sendScore asks for a player name in a dialog,
 * prefilled from private preferences. Its OK button hands off to the three-argument sendScore.
 * That method calls the cloud function behind a progress dialog, saves the name on success, and
 * offers a retry on failure. The mIsEnabled flag lets only one submission run at a time. UI work
 * is posted with runOnUiThread, so these methods can be called from a thread other than the UI
 * thread, such as through PlatformHelperJava.
 */
package jp.lanteno.us.android.cocos2dx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.parse.FunctionCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;

import java.util.HashMap;

import jp.lanteno.us.android.pk.R;

import net.app_c.cloud.plugin.c2dx.AppCCloudActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends AppCCloudActivity {
	/**
	 * True when no name dialog or cloud call is in progress. It is cleared when the dialog opens,
	 * and set back on Cancel, on an outside touch or when the cloud call replies.
	 */
	private boolean mIsEnabled;

	private ProgressDialog mProgressDialog;
	private AdView mAdView;
	/**
	 * Refers to the activity inside anonymous classes, where `this` would name the inner class.
	 */
	private final AppActivity self = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsEnabled = true;
		ParseAnalytics.trackAppOpened(getIntent());
		// Gives PlatformHelperJava this activity, so its static methods can forward calls here.
		PlatformHelperJava.setContext(this);
		showBannerAd();
	}

	@Override
	public void onPause() {
		// The ad view follows the activity lifecycle. It is paused before super.onPause, resumed
		// after super.onResume and destroyed before super.onDestroy. It stays null until
		// showBannerAd's runnable has run.
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		final Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Create a stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	static {
		// Runs once, when the class is initialised, so the native library is loaded before any
		// activity instance exists.
		System.loadLibrary("cocos2dcpp");
	}
	
	// スコア送信
	public void sendScore(final int mode, final int score) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// If a submission is already in flight, the call does nothing.
				if (mIsEnabled) {
					mIsEnabled = false;
					// This is the name from the last successful send, or the anonymous_player
					// string if none has been saved.
					SharedPreferences prefs = getPreferences(MODE_PRIVATE);
					String playerName = prefs.getString(
							"player_name",
							getString(R.string.anonymous_player));

					final EditText editText = new EditText(self);
					// Limits typed names to 25 characters.
					InputFilter[] filters = new InputFilter[] {
							new InputFilter.LengthFilter(25)
					};
					editText.setText(playerName);
					editText.setSingleLine(true);
					editText.setFilters(filters);
					editText.setHint(R.string.player_name_placeholder);

					AlertDialog.Builder builder = new AlertDialog.Builder(self);
					builder.setTitle(R.string.send_ranking_alert_title);
					builder.setMessage(R.string.send_ranking_alert_message);
					builder.setView(editText);
					builder.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String playerName = editText.getText()
											.toString();
									// An empty name falls back to the anonymous name. mIsEnabled
									// stays false until the cloud reply sets it back.
									if (TextUtils.isEmpty(playerName)) {
										playerName = getString(R.string.anonymous_player);
									}
									sendScore(mode, score, playerName);
								}
							});
					builder.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mIsEnabled = true;
								}
							});

					Dialog dialog = builder.create();
					// An outside touch cancels the dialog and fires onCancel below, so every way
					// of dismissing it without OK re-enables submission.
					dialog.setCanceledOnTouchOutside(true);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mIsEnabled = true;
						}
					});
					dialog.show();
				}
			}
		});
	}

	public void sendScore(final int mode, final int score,
			final String playerName) {
		// The map keys are the parameter names the cloud function receives, including the current
		// installation's object id.
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mode", mode);
		params.put("score", score);
		params.put("instllationId", ParseInstallation.getCurrentInstallation()
				.getObjectId());
		params.put("playerName", playerName);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Kept in a field so the cloud callback can dismiss it.
				mProgressDialog = ProgressDialog.show(
						self,
						"",
						getString(R.string.sending_progress_message));
				ParseCloud.callFunctionInBackground("sendScore", params, new FunctionCallback<Object>() {
							@Override
							public void done(Object object, ParseException e) {
								// Re-enabled whatever the outcome, so a failed send can be retried
								// from the game.
								mIsEnabled = true;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The null check and the reset to null keep a second reply
										// from dismissing an already closed dialog.
										if (mProgressDialog != null) {
											mProgressDialog.dismiss();
											mProgressDialog = null;
										}
									}
								});
								// On success, the name is saved so the next prompt is prefilled
								// with it. On failure, the error dialog's OK resends the same
								// mode, score and name without prompting again.
								if (e == null) {
									SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
									editor.putString("player_name", playerName).commit();
									// ランキング送信成功
									showAlertDialog(R.string.success_send_ranking_title,
											R.string.success_send_ranking_message,
											null);
								} else {
									// ランキング送信失敗
									showAlertDialog(R.string.error_send_ranking_title,
											R.string.error_send_ranking_message,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													sendScore(mode, score, playerName);
												}
											});
								}
							}
						});
			}
		});
	}

	// ランキング表示
	public void showRanking() {
		// RankingActivity runs its own Parse query, so nothing is passed in the intent.
		Intent i = new Intent(this, RankingActivity.class);
		startActivity(i);
	}

	public void showRecommendAd() {
	}

	public void showInterstitialAd() {
	}

	public void showBannerAd() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The first call creates the view, adds it over the game content and loads an ad.
				// Later calls only make it visible again, so no new ad is requested.
				if (mAdView == null) {
					mAdView = new AdView(self);
					mAdView.setAdUnitId(getString(R.string.admob_unit_id));
					mAdView.setAdSize(AdSize.SMART_BANNER);

					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
					ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
					parent.addView(mAdView, layoutParams);

					AdRequest adRequest = new AdRequest.Builder().build();
					mAdView.loadAd(adRequest);
				} else {
					mAdView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void hideBannerAd() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mAdView != null) {
					// INVISIBLE keeps the view and its loaded ad in place, so showBannerAd can
					// reveal it again.
					mAdView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * The OK button runs the listener; a null listener just closes the dialog. A Cancel button is
	 * added only when a listener is given, so the retry dialog has two buttons and the success
	 * dialog has one.
	 */
	private void showAlertDialog(final int title,
			final int message,
			final DialogInterface.OnClickListener listener) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(self);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok, listener);
				if (listener != null) {
					builder.setNegativeButton(android.R.string.cancel, null);
				}
				Dialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
	}

}
