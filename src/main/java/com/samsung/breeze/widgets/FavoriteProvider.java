/*
 * Drives a home-screen widget with one dialer button and three slots that show the first starred
 * contacts having a phone number; every click goes through FavoriteWidgetConfigure. Any broadcast
 * reaching onReceive re-runs onUpdate for all widget ids of this component, so the configure
 * activity's broadcast after starring a contact refreshes the slots. onUpdate builds one
 * RemoteViews and fills it through populateButtons. On the first id, populateButtons queries the
 * contacts provider and caches names, numbers and photos in the three-element arrays, and the
 * later ids replay that cache. Slots are numbered 2 to 4, and each array index is the slot number
 * minus two.
 */
package com.samsung.breeze.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.samsung.smcl.spblauncher.R;

public class FavoriteProvider extends AppWidgetProvider {
    private Context mCtx;
    private ContentResolver mResolver;

    /**
     * Switches populateButtons between querying the provider (DB_UPDATE_READY) and replaying the
     * cached arrays (DB_UPDATE_RUNNING). onUpdate sets it to RUNNING after the first widget id and
     * back to READY before returning.
     */
    private int mDBUpdateFlag = 0;
    /**
     * True until a query finds at least one starred contact, and set back to true when a query
     * finds none. In cached mode it makes all three slots show as empty add buttons.
     */
    private boolean mSetDefaultFlag = true;
    private final static String FAVORITE_CONFIG_NAME = 
        "com.samsung.breeze.widgets.FavoriteWidgetConfigure";
    private final static String FAVORITE_CLASS =
        "com.samsung.smcl.spblauncher";
    private final static String FAVORITE_NAME =
        "com.samsung.breeze.widgets.FavoriteProvider";
    
    private static final String FAVORITES_URI = 
        "Contacts.CONTENT_URI";
    private static final String SPEEDDIAL_URI = 
        "content://com.android.contacts/contacts/speeddial";

    /**
     * Per slot, holds the slot number when the slot shows a contact and -1 when it is empty. The
     * cached path uses -1 to choose the add-contact look.
     */
    private int[] mDisplayIndex = new int[3];

    /**
     * Cached phone number per slot, handed to the configure activity in the "number" extra of the
     * slot's dial intent.
     */
    private String[] mDisplayNumber = new String[3];

    private String[] mDisplayName = new String[3];

    /**
     * Decoded contact photo per slot, or null when the contact has no readable photo; null makes
     * the slot show the default male drawable.
     */
    private Bitmap[] mDisplayBmp = new Bitmap[3];

    private static final int DB_UPDATE_READY = 0;

    private static final int DB_UPDATE_RUNNING = 1;
    
    /**
     * Values of the "action" extra read by FavoriteWidgetConfigure, which keeps matching
     * constants: 1 opens the plain dialer, 2 opens it with the slot's number and 0 starts the
     * contact picker.
     */
    private static final int DIAL_CONTACT_ONLY = 1;

    private static final int DIAL_CONTACT_NUMBER = 2;
    
    private static final int PICK_CONTACT = 0;
    

    private static final String LOG_TAG = "FavoriteProvider";

    /**
     * While this is false, trace does nothing and nothing is logged.
     */
    private static final boolean DEBUG_TRACE = false;

    /**
     * Only _ID, DISPLAY_NAME and PHOTO_ID are read back, and they are looked up by column name
     * rather than by position.
     */
    static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
            Contacts._ID, // 0
            Contacts.DISPLAY_NAME,
            Contacts.STARRED, Contacts.TIMES_CONTACTED, 
            Contacts.CONTACT_PRESENCE,
            Contacts.PHOTO_ID, 
            Contacts.LOOKUP_KEY, 
            Contacts.HAS_PHONE_NUMBER, // 7
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        trace("onUpdate");

        // Kept in fields because populateButtons, setIntent and queryPhoneNumbers use them without
        // taking them as parameters.
        mCtx = context;
        mResolver = mCtx.getContentResolver();

        // Create a new view with the specified layout.
        RemoteViews views = new RemoteViews(mCtx.getPackageName(),
                R.layout.appwidget_favorite);

        // One RemoteViews is shared by all ids, so each populateButtons call overwrites the click
        // intents set by the previous call before the single push below.
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            populateButtons(views, appWidgetIds[i]);
            // After the first id the provider has been read, so the remaining ids reuse the cached
            // arrays; for ids {a, b, c}, only a triggers queries.
            mDBUpdateFlag = DB_UPDATE_RUNNING;
        }
        // Resetting here makes the next onUpdate query the provider afresh instead of replaying
        // stale cache.
        mDBUpdateFlag = DB_UPDATE_READY;

        // Pushes the same views to every id in one call.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // After the base class has handled the intent, every instance is refreshed, whatever the
        // intent's action, including the configure activity's broadcast, which carries no action.
        super.onReceive(context, intent);
        trace("onReceive");

        final AppWidgetManager gm = AppWidgetManager.getInstance(context);
        final ComponentName cn = new ComponentName(FAVORITE_CLASS, 
                FAVORITE_NAME);
        // Widgets are looked up by a fixed package and class name, so the refresh reaches only
        // instances registered under that component.
        final int[] appWidgetIds = gm.getAppWidgetIds(cn);
        // Exceptions from onUpdate are printed and swallowed so that a failed refresh does not
        // escape the receiver.
        try {
            onUpdate(context, gm, appWidgetIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets an intent that starts an activity when the given view is clicked.
     */
    private void setIntent(RemoteViews views, int id, Intent intent) {
        // NEW_TASK lets the activity start from the widget's PendingIntent, and CLEAR_TOP drops
        // activities stacked above an existing instance of the target in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With no flags, an existing PendingIntent whose intent is filterEquals-equal is reused
        // with its old extras. The intents differ in their data, and keys filled within the same
        // millisecond differ by the view id used as the request code.
        views.setOnClickPendingIntent(id, PendingIntent.getActivity(mCtx, id,
                intent, 0));
    }

    /**
     * Populate button data.
     */
    private void populateButtons(RemoteViews views, int appWidgetId) {
        trace("Start to populate buttons.");
        
        // Set add favorite button intent.
        Intent intent = new Intent(Intent.ACTION_DIAL, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setClassName(FAVORITE_CLASS, FAVORITE_CONFIG_NAME);
        intent.setData(Uri.parse("custom://" + 1));
        intent.putExtra("indextest", 1);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Button 1 asks the configure activity only for the plain dialer; "indextest" marks it as
        // slot 1.
        intent.putExtra("action", DIAL_CONTACT_ONLY);
        setIntent(views, R.id.appwidget_favorite_button1, intent);

        // Fill buttons
        if (mDBUpdateFlag == DB_UPDATE_RUNNING) {
            if (mSetDefaultFlag) {
                setDefault(views, appWidgetId);
            } else {
                // Update view from the cached data
                for (int n = 2; n <= 4; n++) {
                    // A slot marked -1 gets the empty drawable and a hidden label.
                    if (mDisplayIndex[n - 2] == -1) {
                        views
                                .setImageViewResource(getKeyImage(n),
                                        R.drawable.appwidget_favorite_empty);
                        views.setViewVisibility(getKeyLabel(n), View.INVISIBLE);

                        // Build Add Contact button's intent
                        Intent intentadd = new Intent(Intent.ACTION_PICK,
                                null);
                        intentadd.addCategory(Intent.CATEGORY_DEFAULT);
                        intentadd.setClassName(FAVORITE_CLASS,
                                FAVORITE_CONFIG_NAME);
                        intentadd
                                .setData(Uri
                                        .parse("custom://" + System
                                                .currentTimeMillis()));
                        intentadd.putExtra("indextest", n);
                        intentadd.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                                        appWidgetId);
                        intentadd.putExtra("action", PICK_CONTACT);
                    } else {
                        
                        if (mDisplayBmp [n - 2] == null) {
                            views.setImageViewResource(getKeyImage(n),
                                    R.drawable.appwidget_favorite_male);
                        } else {
                            views.setImageViewBitmap(getKeyImage(n),
                                    mDisplayBmp[n - 2]);
                        }

                        // Set Add Contact Dial button's intent
                        Intent intentdial = new Intent(
                                Intent.ACTION_DIAL, null);
                        intentdial.addCategory(Intent.CATEGORY_DEFAULT);
                        intentdial.setClassName(FAVORITE_CLASS,
                                FAVORITE_CONFIG_NAME);
                        intentdial
                                .setData(Uri
                                        .parse("custom://" + System
                                                .currentTimeMillis()));
                        intentdial.putExtra("indextest", n);
                        intentdial
                                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                                        appWidgetId);
                        intentdial.putExtra("action", DIAL_CONTACT_NUMBER);
                        // The number comes from the cache filled on the query path, so it matches
                        // what the first widget id received.
                        intentdial.putExtra("number", mDisplayNumber[n - 2]);

                        setIntent(views, getKeyButton(n), intentdial);
                    }

                }
            }
        } else {
            // Load the starred contacts from the contacts database
            Cursor cursor = null;
            Cursor cursorPhone = null;
            // Keeps starred contacts with a non-null, non-empty display name and at least one
            // phone number. Rows come sorted by primary display name in localized ascending order.
            String select = "((" + Contacts.DISPLAY_NAME + " NOTNULL) AND ("
                            + Contacts.HAS_PHONE_NUMBER + "=1) AND ("
                            + Contacts.STARRED + "=1) AND ("
                            + Contacts.DISPLAY_NAME + " != '' ))";
            try {
                 cursor = mResolver.query(
                 ContactsContract.Contacts.CONTENT_URI, CONTACTS_SUMMARY_PROJECTION,
                 select, null, Contacts.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC");

                // At least one match turns default mode off. A null cursor or zero rows goes to
                // the else branch, which shows three empty slots.
                if (cursor != null && cursor.moveToFirst()) {
                    mSetDefaultFlag = false;
                    int contactID = 0;
                    int photoid = -1;
                    // Tracks whether the cursor still points at a row; once moveToNext fails, the
                    // remaining slots become add buttons. Example: two starred contacts fill slots
                    // 2 and 3, slot 4 gets a PICK intent, and mDisplayIndex ends as {2, 3, -1}.
                    boolean moveToNext = true;
                    // Only the first three matching rows are shown; any further starred contacts
                    // are ignored.
                    for (int n = 2 ; n <= 4 ; n ++) {
                        if (moveToNext) {
                            mDisplayIndex[n - 2] = n;
                            mDisplayName[n - 2] = cursor.getString(cursor
                                    .getColumnIndex(Contacts.DISPLAY_NAME));
                            photoid = cursor.getInt(cursor
                                    .getColumnIndex(Contacts.PHOTO_ID));
                            contactID = cursor.getInt(cursor
                                    .getColumnIndex(Contacts._ID));

                            views.setTextViewText(getKeyLabel(n),
                                    mDisplayName[n - 2]);
                            views.setViewVisibility(getKeyLabel(n), View.VISIBLE);
                            // Reads the photo blob from the data row whose id is the contact's
                            // PHOTO_ID.
                            cursorPhone = mResolver.query(ContentUris.withAppendedId(
                                    ContactsContract.Data.CONTENT_URI, photoid),
                                    new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);

                            // A missing row or a null blob leaves the slot with the default male
                            // drawable and a null cached bitmap.
                            if (cursorPhone != null
                                    && cursorPhone
                                            .moveToFirst()
                                    && !cursorPhone.isNull(0)) {
                                byte[] data = cursorPhone
                                        .getBlob(0);
                                mDisplayBmp[n - 2] = BitmapFactory
                                        .decodeByteArray(data, 0,
                                                data.length);
                                views
                                        .setImageViewBitmap(
                                                getKeyImage(n),
                                                mDisplayBmp[n - 2]);
                            } else {
                                mDisplayBmp[n - 2] = null;
                                views
                                        .setImageViewResource(
                                                getKeyImage(n),
                                                R.drawable.appwidget_favorite_male);
                            }
                            // Closed before the variable is reused for the phone-number query.
                            if (cursorPhone != null) {
                                cursorPhone.close();
                            }

                            // Get phone number
                            cursorPhone = queryPhoneNumbers(contactID);

                             // Uses the first phone row in provider order. When there is no row,
                             // or its first column is null, the fixed string of zeros is stored as
                             // the slot's number.
                             if (cursorPhone != null && cursorPhone.moveToFirst()) {
                                    if (!cursorPhone.isNull(0)) {
                                        mDisplayNumber[n - 2] = cursorPhone
                                         .getString(cursorPhone
                                                 .getColumnIndex(CommonDataKinds.Phone.NUMBER));
                                    } else {
                                        mDisplayNumber[n - 2] = "0000000000";
                                    }
                            } else {
                                mDisplayNumber[n - 2] = "0000000000";
                            }
                            trace("Got favorite key " + n + " number =  " + mDisplayNumber[n - 2]);
                            trace("Got favorite key " + n + " name =  " + mDisplayName[n - 2]);
                            if (cursorPhone != null) {
                                cursorPhone.close();
                            }
                            // The result decides whether the next slot gets a contact or an add
                            // button.
                            moveToNext = cursor.moveToNext();
                        } else {
                            views
                                    .setImageViewResource(
                                            getKeyImage(n),
                                            R.drawable.appwidget_favorite_empty);
                            views.setViewVisibility(getKeyLabel(n),
                                    View.INVISIBLE);
                            trace("Found no favorite key in database for key " + n);
                            // Set Add Contact button's intent
                            Intent intentadd = new Intent(Intent.ACTION_PICK,
                                    null);
                            intentadd.addCategory(Intent.CATEGORY_DEFAULT);
                            intentadd.setClassName(FAVORITE_CLASS,
                                    FAVORITE_CONFIG_NAME);
                            intentadd.setData(Uri.parse("custom://"
                                    + System.currentTimeMillis()));
                            intentadd.putExtra("indextest", n);
                            intentadd.putExtra(
                                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                                    appWidgetId);
                            intentadd.putExtra("action", PICK_CONTACT);
                            setIntent(views, getKeyButton(n), intentadd);
                            // -1 marks the slot empty for the cached path, and continue skips the
                            // dial intent below.
                            mDisplayIndex[n - 2] = -1;
                            continue;
                        }

                        
                        // Set intent
                        Intent intentdial = new Intent(Intent.ACTION_DIAL,
                                null);
                        // This dial intent carries the slot's number so the configure activity can
                        // open the dialer with it filled in.
                        intentdial.addCategory(Intent.CATEGORY_DEFAULT);
                        intentdial.setClassName(FAVORITE_CLASS,
                                FAVORITE_CONFIG_NAME);
                        intentdial.setData(Uri
                                        .parse("custom://"
                                                + System.currentTimeMillis()));
                        intentdial.putExtra("indextest", n);
                        intentdial.putExtra(
                                AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        intentdial.putExtra("action", DIAL_CONTACT_NUMBER);
                        intentdial.putExtra("number", mDisplayNumber[n-2]);

                        setIntent(views, getKeyButton(n), intentdial);

                    }

                    if (cursorPhone != null) {
                        cursorPhone.close();
                    }

                    // The main cursor is closed only after all three slots have been handled.
                    if (cursor != null) {
                        cursor.close();
                    }

                } else {
                    // With no starred contact that has a number, default mode is remembered so the
                    // later widget ids in this onUpdate also show empty slots.
                    mSetDefaultFlag = true;
                    setDefault(views, appWidgetId);

                    if (cursor != null) {
                        cursor.close();
                    }
                }

            } catch (Exception ex) {
                if (cursor != null) {
                    cursor.close();
                }
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Queries the phone number rows of a contact.
     * Returns null if there are none.
     */
    private Cursor queryPhoneNumbers(long contactId) {
        Uri baseUri = ContentUris
                .withAppendedId(Contacts.CONTENT_URI, contactId);
        Uri dataUri = Uri.withAppendedPath(baseUri,
                Contacts.Data.CONTENT_DIRECTORY);
        Cursor c = mResolver.query(dataUri, new String[] { Phone._ID, 
                Phone.NUMBER, Data.IS_SUPER_PRIMARY, RawContacts.ACCOUNT_TYPE, 
                Phone.TYPE, Phone.LABEL }, Data.MIMETYPE + "=?", new String[] {
                Phone.CONTENT_ITEM_TYPE }, null);
        // A null or empty result comes back as null, so callers need only a null check; a non-null
        // cursor is already on its first row.
        if (c == null || !c.moveToFirst()) {
            return null;
        }

        return c;
    }

    /**
     * Sets default values for the buttons.
     */
    private void setDefault(RemoteViews views, int appWidgetId) {
        // Every slot becomes an add-contact button that starts the picker through the configure
        // activity.
        for (int n = 2; n <= 4 ; n ++) {
            views.setImageViewResource(getKeyImage(n),
                    R.drawable.appwidget_favorite_empty);
            views.setViewVisibility(getKeyLabel(n), View.INVISIBLE);
            trace("Found no favorite key for " + n);
            
            // Set Add Contact button's intent
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setClassName(FAVORITE_CLASS, FAVORITE_CONFIG_NAME);
            intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
            intent.putExtra("indextest", n);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                            appWidgetId);
            intent.putExtra("action", PICK_CONTACT);
            setIntent(views, getKeyButton(n), intent);
        }
    }
    
    /**
     * This helper and the two below map slot numbers 2 to 4 to image, button and label view ids;
     * any other number yields -1.
     */
    private int getKeyImage(int i) {
        switch (i) {
        case 2:
            return R.id.appwidget_favorite_image2;
        case 3:
            return R.id.appwidget_favorite_image3;
        case 4:
            return R.id.appwidget_favorite_image4;
        default:
            return -1;
        }
    }
    
    private int getKeyButton(int i) {
        switch (i) {
        case 2:
            return R.id.appwidget_favorite_button2;
        case 3:
            return R.id.appwidget_favorite_button3;
        case 4:
            return R.id.appwidget_favorite_button4;
        default:
            return -1;
        }
    }
    
    private int getKeyLabel(int i) {
        switch (i) {
        case 2:
            return R.id.appwidget_favorite_label2;
        case 3:
            return R.id.appwidget_favorite_label3;
        case 4:
            return R.id.appwidget_favorite_label4;
        default:
            return -1;
        }
    }

    /**
     * Prefixes each message with the instance hash in hex, so log lines from different provider
     * instances can be told apart.
     */
    private void trace(String message) {
        if (DEBUG_TRACE) {
            Log.d(LOG_TAG, "[" + Integer.toHexString(hashCode()) + "] "
                    + message);
        }
    }
}
