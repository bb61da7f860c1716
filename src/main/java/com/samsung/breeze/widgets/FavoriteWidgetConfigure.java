/*
 * Handles clicks from the favorite widget's buttons by turning the "action" extra into a contact
 * pick or a dialer launch. For a pick, the chosen contact is marked starred in the contacts
 * provider, and an explicit broadcast to FavoriteProvider makes its onReceive rebuild every widget
 * instance. The activity finishes at once when no widget id is supplied. Otherwise it finishes in
 * onActivityResult once the started activity returns, whether or not the result is OK.
 */
package com.samsung.breeze.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

public class FavoriteWidgetConfigure extends Activity {

    /**
     * Stays invalid unless the launching intent carries a widget id, and an invalid id ends the
     * activity in onCreate.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Request codes that let onActivityResult tell a picker result from a dialer return.
     */
    private final static int ACTIVITY_SELECT = 0;

    private final static int ACTIVITY_DIAL = 1;
    
    /**
     * These must match the values FavoriteProvider puts in the "action" extra.
     */
    private static final int DIAL_CONTACT_ONLY = 1;

    private static final int DIAL_CONTACT_NUMBER = 2;
    
    private static final int PICK_CONTACT = 0;

    private static final String LOG_TAG = "SpeedDialerWidgetConfigure";

    /**
     * Tracing is on here, so each trace call logs at debug level.
     */
    private static final boolean DEBUG_TRACE = true;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        trace("onCreate");

        // Default result is canceled.
        setResult(RESULT_CANCELED);
        
        Intent intent0 = getIntent();
        Bundle extras = intent0.getExtras();
        int indextest = -1;
        int action = -1;
        String number = null;
        // A missing int key reads as 0 from the Bundle, so an intent with a widget id but no
        // "action" extra is handled as PICK_CONTACT.
        if (extras != null) {
            indextest = extras.getInt("indextest");
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            number = extras.getString("number");
            action = extras.getInt("action");
        }
        
        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        
        // Any other action value starts nothing and leaves the activity open.
        switch (action) {
        case PICK_CONTACT:
            Intent intent = new Intent(Intent.ACTION_PICK,
                    Uri.parse("content://contacts/people"));
            intent.putExtra("additional", "phone");
            intent.putExtra("from_speed_dial", true);
            intent.putExtra("has_result", true);
            // The widget slot number is passed on as "index".
            intent.putExtra("index", indextest);
            startActivityForResult(intent, ACTIVITY_SELECT);
            break;
        case DIAL_CONTACT_ONLY:
            Intent i = new Intent(Intent.ACTION_DIAL);
            startActivityForResult(i, ACTIVITY_DIAL);
            break;
        case DIAL_CONTACT_NUMBER:
            Intent idial = new Intent(Intent.ACTION_DIAL);
            // Builds a tel: URI from the cached number; for example, 5551234 becomes tel:5551234.
            idial.setData(Uri.fromParts("tel", number, null));
            startActivityForResult(idial, ACTIVITY_DIAL);
            break;
        default:
            break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        trace("onActivityResult got returned code " + resultCode);

        switch (requestCode) {

            // Dialer returns (ACTIVITY_DIAL) match no case and go straight to finish without
            // changes.
            case ACTIVITY_SELECT: {
                trace("onActivityResult goes to ACTIVITY_SELECT.");

                // Only an OK result stars the contact; a cancel just finishes.
                if (resultCode == RESULT_OK) {
                    
                    trace("onActivityResult got data back: "
                            + data.toString());
                    
                    // Add contact to favorite list
                    
                    ContentValues values = new ContentValues(1);
                    values.put(Contacts.STARRED, 1);
                    Uri selectedUri = data.getData();
                    trace("onActivityResult selectedUri = " + selectedUri.toString());
                    
                    // Writes STARRED = 1 to the contact at the returned URI, which lets it pass
                    // FavoriteProvider's starred filter on the next refresh.
                    getContentResolver().update(selectedUri, values, null, null);

                    // Push out widget update.
                    Intent intent = new Intent();
                    // An explicit component with no action reaches FavoriteProvider.onReceive,
                    // which then refreshes all of its widget instances.
                    intent.setClassName("com.samsung.smcl.spblauncher",
                            "com.samsung.breeze.widgets.FavoriteProvider");
                    sendBroadcast(intent);
                }
            }
            break;
        }

        // We are done (RESULT_OK or RESULT_CANCELED).
        finish();
    }

    private void trace(String message) {
        if (DEBUG_TRACE) {
            Log.d(LOG_TAG, "[" + Integer.toHexString(hashCode()) + "] "
                    + message);
        }
    }
}
