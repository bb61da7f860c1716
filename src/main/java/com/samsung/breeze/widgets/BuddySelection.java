package com.samsung.breeze.widgets;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

/**
 * Started by the empty widget's "tap to add": lets the user pick the buddy
 * contact and hands it to the widget
 */
public class BuddySelection extends Activity {
	private static final String LOG_TAG = "BuddySelection--------------->";

	// Flag to make debugging on/off
	private static final boolean DEBUG_TRACE = false;

	private static final int PICK_CONTACT = 1;

	private int mAppWidgetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAppWidgetId = getIntent().getIntExtra(BuddiesWidget.EXTRA_APPWIDGET_ID, -1);
		trace("onCreate for the widget Id :" + mAppWidgetId);

		// The picker is already open when the activity is recreated
		if (null == savedInstanceState) {
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					Contacts.CONTENT_URI), PICK_CONTACT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_CONTACT && resultCode == RESULT_OK
				&& null != data && null != data.getData()) {
			Uri contactUri = data.getData();
			trace("Contact picked: " + contactUri);

			// Ask the widget to show the picked contact
			Intent intent = new Intent(this, BuddiesWidget.class);
			intent.setAction(BuddiesWidget.ACTION_UPDATE_WIDGET);
			intent.putExtra(BuddiesWidget.EXTRA_CONTACT_URI, contactUri);
			intent.putExtra(BuddiesWidget.EXTRA_APPWIDGET_ID, mAppWidgetId);
			sendBroadcast(intent);
		}
		finish();
	}

	private void trace(String message) {
		if (DEBUG_TRACE) {
			Log.d(LOG_TAG, "["
					+ Integer.toHexString(hashCode()) + "] "
					+ message);
		}
	}
}
