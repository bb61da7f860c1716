/*
 * Handles, one at a time on the IntentService worker thread, the actions that BuddiesWidget
 * forwards, choosing the work by the intent's action. Each widget's state lives in a private
 * shared-preferences file that maps the widget id, as a decimal string, to a contact URI string or
 * the "Empty" marker. updateAllAppWidgets reads that map to choose between the contact layout
 * (updateAppWidget) and the tap-to-add layout (createEmptyWidget). After bulk refreshes and
 * deletions, checkAndUnregisterContentObserver drops the static BuddyDetail observer and instance
 * once no placed widget still holds a content URI.
 */
package com.samsung.breeze.widgets;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.samsung.smcl.spblauncher.R;

public class BuddiesWidgetService extends IntentService {
	private static final String LOG_TAG = "BuddiesWidgetService---------->";

	/**
	 * Substring test that tells a stored contact URI apart from the "Empty" marker; any stored
	 * value containing it counts as an assigned contact.
	 */
	private static final String CONTENT = "content://";
	/**
	 * Stored for a widget that has been drawn without a contact; a missing key instead means the
	 * widget has never been drawn by updateAllAppWidgets.
	 */
	private static final String EMPTY_WIDGET = "Empty";

	private static final boolean DEBUG_TRACE = true;
	/**
	 * Static, so every service instance in the process shares it; when it is true, the next
	 * home-resume redraws all widgets and resets it to false.
	 */
	public static boolean mIsContactsChanged = false;
	/**
	 * Name of the preferences file; keys come from String.valueOf(appWidgetId), so widget 17 is
	 * stored under "17".
	 */
	private final String SHARED_PREFS_FILE;

	public BuddiesWidgetService() {
		super("BuddiesWidgetService");
		SHARED_PREFS_FILE = "Prefs_Buddies_State";
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String action = intent.getAction();
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(BuddiesWidgetService.this);
		ComponentName componentName = new ComponentName(getPackageName(),
				BuddiesWidget.class.getName());
		// Ids are read fresh for each intent, so the bulk-refresh branches cover every placed
		// instance; only the onUpdate and onDeleted branches use ids carried in the intent.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

		if (action.equalsIgnoreCase(BuddiesWidget.ACTION_UPDATE_ALL_WIDGET)) {
			trace("Service:OnRecive ACTION_UPDATE_ALL_WIDGET called");
			updateAllAppWidgets(BuddiesWidgetService.this, appWidgetManager,
					appWidgetIds);
		} else if (action.equalsIgnoreCase(BuddiesWidget.ACTION_UPDATE_WIDGET)) {
			// When the extra is absent the id is -1, so the URI would be stored under the key
			// "-1".
			int appWidgetId = intent.getIntExtra(
					BuddiesWidget.EXTRA_APPWIDGET_ID, -1);
			trace("Service:OnRecive ACTION_UPDATE_WIDGET , the AppwidgetId :"
					+ appWidgetId);

			Uri contactUri = intent
					.getParcelableExtra(BuddiesWidget.EXTRA_CONTACT_URI);

			// Add the Selected Contact Uri string to shared prefs
			SharedPreferences sharedPrefs = BuddiesWidgetService.this
					.getSharedPreferences(SHARED_PREFS_FILE, MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = sharedPrefs.edit();
			prefEditor.putString(String.valueOf(appWidgetId),
					contactUri.toString());
			// The URI is stored before drawing so that later bulk refreshes redraw the same
			// contact; commit writes synchronously, which runs here on the worker thread.
			prefEditor.commit();

			updateAppWidget(BuddiesWidgetService.this, appWidgetManager,
					appWidgetId, contactUri);
		} else if (action.equalsIgnoreCase("com.sec.android.widgetapp.buddiesnow.WidgetClick")) {
			trace("Service:ACTION_WIDGET_CLICKED received, showing Quick contact");

		} else if (action.equalsIgnoreCase(Intent.ACTION_DATE_CHANGED)
				|| action.equalsIgnoreCase(Intent.ACTION_TIME_CHANGED)) {
			// Update all Buddie Widget instances due to date change
			updateAllAppWidgets(BuddiesWidgetService.this, appWidgetManager,
					appWidgetIds);
		} else if (action.equalsIgnoreCase(BuddiesWidget.ACTION_HOME_RESUME)) {
			// Update Buddie Widget when Home is resume
			trace("Service:OnReceive ACTION_HOME_RESUME called");

			SharedPreferences sharedPrefs = BuddiesWidgetService.this
					.getSharedPreferences(SHARED_PREFS_FILE, MODE_PRIVATE);

			// Redraws only when the preferences file has no entries at all or the contacts-changed
			// flag is set. With two widgets holding stored URIs and the flag false, nothing is
			// redrawn.
			if (sharedPrefs.getAll().size() == 0 || mIsContactsChanged) {
				updateAllAppWidgets(BuddiesWidgetService.this,
						appWidgetManager, appWidgetIds);
				mIsContactsChanged = false;
			}
		} else if (action.equalsIgnoreCase(BuddiesWidget.ACTION_ON_UPDATE)) {
			// Uses the id list delivered by the framework through the receiver, not the freshly
			// queried ids.
			int[] appWidgetId_list = intent
					.getIntArrayExtra(BuddiesWidget.EXTRA_APPWIDGET_ID_LIST);

			onUpdate(BuddiesWidgetService.this,
					AppWidgetManager.getInstance(BuddiesWidgetService.this),
					appWidgetId_list);
		} else if (action.equalsIgnoreCase(BuddiesWidget.ACTION_ON_ENABLE)) {
			onEnabled(BuddiesWidgetService.this);
		} else if (action.equalsIgnoreCase(BuddiesWidget.ACTION_ON_DISABLE)) {
			onDisabled(BuddiesWidgetService.this);
		} else if (action.equalsIgnoreCase(BuddiesWidget.ACTION_ON_DELETED)) {
			int[] appWidgetId_list = intent
					.getIntArrayExtra(BuddiesWidget.EXTRA_APPWIDGET_ID_LIST);

			onDeleted(BuddiesWidgetService.this, appWidgetId_list);
		}
	}

	/**
	 * Removes each deleted id's key with its own commit, then checks the widgets still placed to
	 * decide whether the observer stays registered.
	 */
	private void onDeleted(Context context, int[] appWidgetIds) {
		// Remove the prefs corresponding to each deleted widget
		trace("Service:onDeleted called, appWidgetIds : " + appWidgetIds.length);

		SharedPreferences sharedPrefs = context.getSharedPreferences(
				SHARED_PREFS_FILE, MODE_PRIVATE);
		for (int appWidgetId : appWidgetIds) {
			trace("Removing shared prefs data for widgte id :" + appWidgetId);
			SharedPreferences.Editor prefEditor = sharedPrefs.edit();
			prefEditor.remove(String.valueOf(appWidgetId));
			prefEditor.commit();
		}

		// Check the remaining Buddy Widget instances; if buddy contact is
		// assigned to atleast one of the widget
		// then leave the observer registered else unregister
		checkAndUnregisterContentObserver(context);
	}

	/**
	 * Unlike checkAndUnregisterContentObserver, this tears the observer down without consulting
	 * preferences. The guard tests the instance field, and both static fields are nulled together,
	 * so the receiver's null-observer check rebuilds the instance on the next update or click.
	 */
	private void onDisabled(Context context) {
		trace("Service:onDisabled");

		// Unregister the observer when the last widget instance is
		// getting DELETED
		if (null != BuddyDetail.mBuddyDetail) {
			context.getContentResolver().unregisterContentObserver(
					BuddyDetail.mBuddiesObserver);
			BuddyDetail.mBuddiesObserver = null;
			BuddyDetail.mBuddyDetail = null;
		}
	}

	private void onEnabled(Context context) {
		trace("Service: onEnabled");
	}

	/**
	 * Delegates to updateAllAppWidgets using the ids passed in.
	 */
	private void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		trace("Service:Original onUpdate called");

		// Update the app widgets
		updateAllAppWidgets(context, appWidgetManager, appWidgetIds);
	}

	private void updateAllAppWidgets(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		// Read the Contact Uri from shared prefs and display the corresponding
		// widget instance
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				SHARED_PREFS_FILE, MODE_PRIVATE);
		// Each id takes one of four paths: a missing key draws the empty widget and stores
		// "Empty"; "Empty" draws it without rewriting; a content URI is parsed and drawn; anything
		// else is only logged and the widget is left as it was.
		for (int appWidgetId : appWidgetIds) {
			String contactUri = sharedPrefs.getString(
					String.valueOf(appWidgetId), null);
			trace("contact Uri obtained from sharedPrefs: contact Uri : "
					+ contactUri + "for widgtet Id : " + appWidgetId);
			if (null == contactUri) {
				trace("New widget being added, Adding Unknown contact as Uri to shared prefs for widget Id :"
						+ appWidgetId);

				// Display the empty appwidget instance and have shared prefs
				// updated with EMPTY instance
				createEmptyWidget(appWidgetManager, context, appWidgetId, true);
			} else if (contactUri.equalsIgnoreCase(EMPTY_WIDGET)) {
				trace("contact Uri from sharedPrefs is EMPTY, displaying empty widget");
				// Display the empty appwidget instance and have shared prefs
				// not updated with EMPTY instance
				createEmptyWidget(appWidgetManager, context, appWidgetId, false);
			} else if (contactUri.contains(CONTENT)) {
				Uri newContactUri = Uri.parse(contactUri);
				updateAppWidget(context, appWidgetManager, appWidgetId,
						newContactUri);
			} else {
				trace("Contact Uri from shared prefs is NOT a valid Uri string , contactUri is : "
						+ contactUri);
			}
		}

		// Check and Unregister the Content Observer
		checkAndUnregisterContentObserver(context);
	}

	/**
	 * Queries the shared BuddyDetail for the contact, then builds either the event layout or the
	 * plain layout with name, photo and a click intent. A failed query falls back to the empty
	 * widget.
	 */
	private void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, Uri contactUri) {
		// Contact has been assigned, update and show the buddies widget
		trace("updateAppWidget() appWidgetId=" + appWidgetId + ", contactUri"
				+ contactUri);

		// Get the instance of the BuddyDetail class
		BuddyDetail buddiesDetail = BuddyDetail.getInstance(context);

		// flush all the values from the buddiesDetail
		trace("birthday value for before query :"
				+ buddiesDetail.getmBirthDay());
		// The BuddyDetail singleton is shared by every widget instance, so dates left from the
		// previously queried contact are cleared before this one is queried.
		if (null != buddiesDetail.getmBirthDay()) {
			buddiesDetail.setmBirthDay(null);
		}

		if (null != buddiesDetail.getmAnniversary()) {
			buddiesDetail.setmAnniversary(null);
		}

		Boolean mCursorStatus = buddiesDetail.query(context, contactUri);

		// Draws the empty widget with the marker stored, which replaces this widget's contact URI
		// in preferences, so later bulk refreshes also show it empty.
		if (!mCursorStatus) {
			// Query failed, show the empty widget
			trace("mCursorStatus is false");
			createEmptyWidget(appWidgetManager, context, appWidgetId, true);

		} else {
			boolean isBirthday = buddiesDetail.isBirthdayToday();
			boolean isAnniversary = buddiesDetail.isAnniversaryToday();

			RemoteViews mRemoteViews = null;
			// The event layout is used when either date falls today; when both do, the birthday
			// icon is the one shown.
			if (isBirthday || isAnniversary) {
				mRemoteViews = new RemoteViews(context.getPackageName(),
						R.layout.widget_layout_event);

				if (isBirthday && isAnniversary) {
					mRemoteViews.setViewVisibility(R.id.event_icon, View.VISIBLE);
					mRemoteViews.setImageViewResource(R.id.event_icon,
							R.drawable.buddy_bday_icon);
				} else if (isBirthday) {
					mRemoteViews.setViewVisibility(R.id.event_icon, View.VISIBLE);
					mRemoteViews.setImageViewResource(R.id.event_icon,
							R.drawable.buddy_bday_icon);
				} else if (isAnniversary) {
					mRemoteViews.setViewVisibility(R.id.event_icon, View.VISIBLE);
					mRemoteViews.setImageViewResource(R.id.event_icon,
							R.drawable.buddy_anniversary_icon);
				} else {
					trace("Contact has no events");
				}
			} else {
				mRemoteViews = new RemoteViews(context.getPackageName(),
						R.layout.widget_layout);
			}

			// Get the buddy contact name and photo from BuddyDetail class
			Bitmap buddyImage = buddiesDetail.getBuddyPhoto();
			String buddyName = buddiesDetail.getBuddyName();

			// Pending intent to launch Quick Contact
			Intent intentWidgetClick = new Intent(context,
					BuddiesWidget.class);
			intentWidgetClick.setAction(BuddiesWidget.ACTION_WIDGET_CLICKED);
			intentWidgetClick.putExtra(BuddiesWidget.EXTRA_CONTACT_URI,
					contactUri);
			// This literal matches BuddiesWidget.EXTRA_APPWIDGET_ID.
			intentWidgetClick.putExtra("widgetId", appWidgetId);

			// Intent equality ignores extras, so widgets that show the same contact get the same
			// request code and share one PendingIntent; FLAG_UPDATE_CURRENT then replaces its
			// extras with the latest ones, e.g. the widgetId of whichever widget was drawn last.
			PendingIntent actionPendingIntent = PendingIntent
					.getBroadcast(
							context,
							(int) buddiesDetail.getmSelectedBuddyID(),// Unique
																		// requestCode
																		// for
																		// Intent
							intentWidgetClick,
							PendingIntent.FLAG_UPDATE_CURRENT);

			// action when RemoteViews are clicked
			mRemoteViews.setOnClickPendingIntent(R.id.outline,
					actionPendingIntent);

			// Set the buddy name
			mRemoteViews.setViewVisibility(R.id.contact_name, View.VISIBLE);

			// Falls back to the localized unknown-contact string when BuddyDetail returns no name.
			if (null == buddyName) {
				mRemoteViews.setTextViewText(R.id.contact_name,
						context.getString(R.string.unknown_contact));
			} else {
				mRemoteViews.setTextViewText(R.id.contact_name, buddyName);
			}

			// Without a photo, the shared default drawable is decoded and shown in place of the
			// contact image.
			if (null == buddyImage) {
				trace("Buddy image has no photo!");
				Bitmap defaultBitMap = getDefaultBitmap(context);

				// Set the buddy image for the widget
				mRemoteViews.setViewVisibility(R.id.contact_image, View.VISIBLE);
				mRemoteViews.setImageViewBitmap(R.id.contact_image,
						defaultBitMap);
			} else {
				trace("Buddy photo is obtained");
				buddyImage = BuddyDetail.getRoundedCornerBitmap(buddyImage, 5);

				// Set the buddy image for the widget
				mRemoteViews.setViewVisibility(R.id.contact_image, View.VISIBLE);
				mRemoteViews.setImageViewBitmap(R.id.contact_image, buddyImage);
			}

			// The plain layout also carries the tap-to-add label that createEmptyWidget uses, so
			// it is hidden once a contact is shown.
			mRemoteViews.setViewVisibility(R.id.tap_to_add, View.GONE);
			// Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget(appWidgetId, mRemoteViews);
		}
	}

	/**
	 * Draws the tap-to-add layout whose click opens BuddySelection for this widget id. The flag
	 * decides whether "Empty" is written to preferences for the id.
	 */
	private void createEmptyWidget(AppWidgetManager appWidgetManager,
			Context context, int appWidgetId, boolean bIsupdatesharedpref) {
		trace("createEmptyWidget for the widget Id :" + appWidgetId);

		if (bIsupdatesharedpref) {

			SharedPreferences sharedPrefs = context.getSharedPreferences(
					SHARED_PREFS_FILE, MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = sharedPrefs.edit();
			prefEditor.putString(String.valueOf(appWidgetId), EMPTY_WIDGET);
			prefEditor.commit();
		}
		RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);
		// tap to add button
		Intent intentBuddySelect = new Intent(context, BuddySelection.class);
		// NEW_TASK is set because the activity is started from a PendingIntent outside any
		// existing activity task.
		intentBuddySelect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentBuddySelect.putExtra(BuddiesWidget.EXTRA_APPWIDGET_ID, appWidgetId);
		// Using the widget id as the request code gives each empty widget its own PendingIntent
		// carrying its own id extra.
		PendingIntent actionPendingIntent = PendingIntent.getActivity(context,
				appWidgetId, intentBuddySelect, 0);

		mRemoteViews.setOnClickPendingIntent(R.id.outline, actionPendingIntent);

		// Set the default icon in the image view
		Bitmap defaultImage = getDefaultBitmap(context);

		// show the default image as contact image
		mRemoteViews.setViewVisibility(R.id.contact_image, View.VISIBLE);
		mRemoteViews.setImageViewBitmap(R.id.contact_image, defaultImage);

		mRemoteViews.setTextViewText(R.id.tap_to_add,
				context.getString(R.string.buddy));

		// Set the text value
		mRemoteViews.setViewVisibility(R.id.contact_name, View.GONE);
		mRemoteViews.setViewVisibility(R.id.tap_to_add, View.VISIBLE);

		appWidgetManager.updateAppWidget(appWidgetId, mRemoteViews);
	}

	private Bitmap getDefaultBitmap(Context context) {
		return BitmapFactory.decodeResource(context.getResources(),
				R.drawable.buddies_noimage);
	}

	/**
	 * Keeps the observer while at least one placed widget stores a content URI; otherwise clears
	 * both static BuddyDetail fields after unregistering.
	 */
	private void checkAndUnregisterContentObserver(Context context) {
		ComponentName componentName = new ComponentName(context.getPackageName(),
				BuddiesWidget.class.getName());
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

		boolean isAnyContactAssignedToWidget = false;
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				SHARED_PREFS_FILE, MODE_PRIVATE);
		for (int appWidgetId : appWidgetIds) {
			String contactUri = sharedPrefs.getString(
					String.valueOf(appWidgetId), null);
			if (null != contactUri && contactUri.contains(CONTENT)) {
				isAnyContactAssignedToWidget = true;
				break;
			}
		}

		if (!isAnyContactAssignedToWidget) {
			if (null != BuddyDetail.mBuddyDetail) {
				// Unregister the content observer - no contact is assigned to
				// any of the widget
				trace("No contact is assigned to ANY of the widget, unregistering the content observer!");
				context.getContentResolver().unregisterContentObserver(
						BuddyDetail.mBuddiesObserver);
				BuddyDetail.mBuddiesObserver = null;
				BuddyDetail.mBuddyDetail = null;
			}
		}
	}

	/**
	 * DEBUG_TRACE is true in this class, so every trace call logs at debug level, prefixed with
	 * this instance's hash in hex.
	 */
	private void trace(String message) {
		if (DEBUG_TRACE) {
			Log.d(LOG_TAG, "["
					+ Integer.toHexString(hashCode()) + "] "
					+ message);
		}
	}
}
