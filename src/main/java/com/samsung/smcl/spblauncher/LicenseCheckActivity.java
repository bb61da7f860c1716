/*
 * Runs a license check before the app continues. onCreate sets up a fullscreen window with a
 * progress spinner and status text. performLicenseCheck then starts an asynchronous checkAccess
 * through a LicenseChecker that uses a ServerManagedPolicy. The answer comes back on
 * MyLicenseCheckerCallback. allow stores a licensed flag in shared preferences and finishes with
 * RESULT_OK, while dontAllow and applicationError open the dialog built in onCreateDialog, whose
 * buttons lead either to a market search for this package or straight to finish.
 */
package com.samsung.smcl.spblauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

public class LicenseCheckActivity extends Activity {
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };

	private static final String BASE64_PUBLIC_KEY = "REPLACE_WITH_BASE64_PUBLIC_KEY";

	private TextView mStatusText;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mChecker;
	private String mAppError;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setTitle(
				((KiteApp) getApplicationContext())
						.getString(R.string.home_title));
		// Has to come before setContentView; the spinner that performLicenseCheck turns on needs
		// this window feature to have been requested.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.license_check);
		mStatusText = (TextView) findViewById(R.id.status_text);
		performLicenseCheck();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 comes from dontAllow and shows the license_invalid text. Any other id
		// (applicationError passes 1) shows license_failed with a leading newline.
		final boolean bRetry = id != 0;
		return new AlertDialog.Builder(this).setTitle(R.string.home_title)
				.setIcon(R.drawable.icon_kite)
				.setMessage(bRetry
				? "\n" + ((KiteApp) getApplicationContext()).getString(R.string.license_failed)
				: ((KiteApp) getApplicationContext()).getString(R.string.license_invalid))
				.setPositiveButton(R.string.download_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Searching by pname opens this app's own store listing; finish
								// then leaves this activity behind the market screen.
								Uri uriMarket = Uri
										.parse("market://search?q=pname:"
												+ getPackageName());
								Intent marketIntent = new Intent(
										Intent.ACTION_VIEW, uriMarket);
								startActivity(marketIntent);
								finish();
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Backing out of the dialog also ends the activity, so the user never
						// stays on the check screen without a result.
						finish();
					}
				})
				.setNegativeButton(
						((KiteApp) getApplicationContext()).getString(R.string.quit),

						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).create();
	}

	private void performLicenseCheck() {
		String deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
				new AESObfuscator(SALT, getPackageName(), deviceId)),
				BASE64_PUBLIC_KEY);

		setProgressBarIndeterminateVisibility(true);
		mStatusText.setText(R.string.check_license);
		// Returns at once; the outcome arrives later on one of the MyLicenseCheckerCallback
		// methods.
		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	private void displayResult(final String result) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mStatusText.setText(result);
				setProgressBarIndeterminateVisibility(false);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish(); // this should cause this Activity to finish
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the checker release its connection to the licensing service. mChecker is always
		// assigned in onCreate, so it is set by this point.
		mChecker.onDestroy();
	}

	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		@Override
		public void allow() {
			// A reply can arrive after the user has already left, for example through
			// onBackPressed. This guard keeps it from finishing again or showing a dialog on a
			// closing activity; dontAllow and applicationError use the same check.
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			setLicensed(true);
			// RESULT_OK tells a caller that started this for a result that the check passed, while
			// the stored flag keeps the outcome for later reads.
			setResult(Activity.RESULT_OK);
			finish(); // this should cause this Activity to finish

		}

		@Override
		public void dontAllow() {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			showDialog(0);

		}

		@Override
		public void applicationError(
				LicenseCheckerCallback.ApplicationErrorCode errorCode) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			mAppError = String.format("Application error: %s", errorCode);
			showDialog(1);
		}
	}

	private void setLicensed(boolean isLicensed) {
		Log.d("LicenseCheckActivity", "License check is enabled");
		SharedPreferences prefs = getApplicationContext()
				.getSharedPreferences("KitePreferences", 0);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean("licensed", isLicensed);
		// commit writes synchronously, so the flag is on disk before allow goes on to call finish.
		prefsEditor.commit();
	}

}
