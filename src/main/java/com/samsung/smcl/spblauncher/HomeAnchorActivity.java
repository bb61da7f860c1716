/*
 * Each time this activity resumes, both when it first starts and whenever the user comes back to
 * it, it starts the app launcher activity in the app's package as a new task.
 */
package com.samsung.smcl.spblauncher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/*
 *  Home activity that forwards to the app launcher whenever it is resumed.
 */
public class HomeAnchorActivity extends Activity {
	private static final boolean DEBUG_TRACE = false;
	private static final String LOG_TAG = "HomeAnchorActivity";

	@Override
	protected void onResume() {
		super.onResume();
		launchAllApps();
	}
	
	private void launchAllApps() {
		trace("Launching AllApps");
		Intent i = new Intent();
		i.setComponent(ComponentName
				.unflattenFromString(KiteApp.PACKAGE_NAME
						+ "/com.samsung.smcl.spblauncher.AppLauncherActivity"));
		// NEW_TASK places the launcher in its own task rather than this activity's.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		
	}
	
	private void trace(String message) {
	}
}
