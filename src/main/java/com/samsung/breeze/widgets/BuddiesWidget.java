package com.samsung.breeze.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

/**
 * The Buddies Widget Provider class implementation
 */
public class BuddiesWidget extends AppWidgetProvider {
	public static final String ACTION_UPDATE_WIDGET = "com.sec.android.widgetapp.buddiesnow.updateWidget";

	public static final String ACTION_WIDGET_CLICKED = "com.sec.android.widgetapp.buddiesnow.WidgetClick";

	public static final String EXTRA_CONTACT_URI = "ContactUri";

	public static final String ACTION_HOME_RESUME = "sec.android.intent.action.HOME_RESUME";

	public static final String ACTION_UPDATE_ALL_WIDGET = "com.sec.android.widgetapp.buddiesnow.updateWidgetAll";

	// Extra fields for service intent
	public static final String EXTRA_APPWIDGET_ID = "widgetId";

	public static final String EXTRA_APPWIDGET_ID_LIST = "widgetIdList";

	public static final String ACTION_ON_UPDATE = "sec.android.intent.action.onUpdate";

	public static final String ACTION_ON_ENABLE = "sec.android.intent.action.onEnable";

	public static final String ACTION_ON_DISABLE = "sec.android.intent.action.onDisable";

	public static final String ACTION_ON_DELETED = "sec.android.intent.action.onDeleted";

	private static final String LOG_TAG = "BuddiesWidget--------------->";

	// Flag to make debugging on/off
	private static final boolean DEBUG_TRACE = false;

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Starting a service to invoke the onDeleted method
		Intent intent = new Intent(context, BuddiesWidgetService.class);
		intent.setAction(ACTION_ON_DELETED);
		intent.putExtra(EXTRA_APPWIDGET_ID_LIST, appWidgetIds);
		context.startService(intent);

		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		// Starting a service to invoke the onDisabled method
		Intent intent = new Intent(context, BuddiesWidgetService.class);
		intent.setAction(ACTION_ON_DISABLE);
		context.startService(intent);

		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		// Starting a service to invoke the onEnabled method
		Intent intent = new Intent(context, BuddiesWidgetService.class);
		intent.setAction(ACTION_ON_ENABLE);
		context.startService(intent);

		trace("onEnabled");
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		trace("onReceive");

		String action = intent.getAction();
		trace("onReceive got action: " + action);

		if (action.equalsIgnoreCase(ACTION_UPDATE_ALL_WIDGET)) {
			// Starting a service to update all widget instances
			Intent serviceIntent = new Intent(context, BuddiesWidgetService.class);
			serviceIntent.setAction(intent.getAction());
			context.startService(serviceIntent);
		} else if (action.equalsIgnoreCase(ACTION_UPDATE_WIDGET)) {

			// Get the App Widget Id of the Widget Clicked
			int appWidgetId = intent.getIntExtra(EXTRA_APPWIDGET_ID, -1);
			trace("OnReceive ACTION_UPDATE_WIDGET , the AppwidgetId :"
					+ appWidgetId);

			// Set if observer needs to be registered again
			Boolean mNeedToRegisterObserver = false;

			// Check if the Observer is NULL
			if (BuddyDetail.mBuddiesObserver == null) {
				trace("Buddies Observer is NULL, recreating the instance and registering the content observer");
				// Create a new instance of the BuddyDetail class
				BuddyDetail buddiesDetail = BuddyDetail.getInstance(context);
				buddiesDetail.setmContext(context);

				// Set the mNeedToRegisterObserver = true
				mNeedToRegisterObserver = true;
			}

			// Get the Uri of the contact that is being shown in the current
			// widget instance
			Uri contactUri = intent.getParcelableExtra(EXTRA_CONTACT_URI);

			// Starting a service to updateWidget
			Intent serviceIntent = new Intent(context, BuddiesWidgetService.class);
			serviceIntent.setAction(intent.getAction());
			serviceIntent.putExtra(EXTRA_CONTACT_URI, contactUri);
			serviceIntent.putExtra(EXTRA_APPWIDGET_ID, appWidgetId);
			context.startService(serviceIntent);

			// After change contact, need to update all widget instances for
			// Buddies multiple instances
			if (mNeedToRegisterObserver) {
				Intent intentUpdateAllWidget = new Intent(context, BuddiesWidgetService.class);
				intentUpdateAllWidget.setAction(ACTION_UPDATE_ALL_WIDGET);
				context.startService(intentUpdateAllWidget);
			}
		} else if (action.equalsIgnoreCase(ACTION_WIDGET_CLICKED)) {
			if (BuddyDetail.mBuddiesObserver == null) {
				trace("Buddies Observer is NULL, recreating the instance and registering the content observer");
				// Create a new instance of the BuddyDetail class
				BuddyDetail buddiesDetail = BuddyDetail.getInstance(context);
				buddiesDetail.setmContext(context);

				// Update all widget instances for Buddies multiple instances
				Intent intentUpdateAllWidget = new Intent(context, BuddiesWidgetService.class);
				intentUpdateAllWidget.setAction(ACTION_UPDATE_ALL_WIDGET);
				context.startService(intentUpdateAllWidget);
			}

			Uri contactUri = intent.getParcelableExtra(EXTRA_CONTACT_URI);
			Rect rect = intent.getSourceBounds();
			trace("rect vlaues:  +rect.top " + rect.top + "rect.bottom "
					+ rect.bottom + "rect.left " + rect.left + "rect.right "
					+ rect.right);

			trace("Contact Uri obtained" + contactUri);

			if (null != contactUri) {
				// Display a QuickContact badge
				ContactsContract.QuickContact.showQuickContact(context,
						rect, contactUri,
						ContactsContract.QuickContact.MODE_MEDIUM, null);
			}
		} else if (action.equalsIgnoreCase(Intent.ACTION_DATE_CHANGED)
				|| action.equalsIgnoreCase(Intent.ACTION_TIME_CHANGED)) {

			// Start the service to update all the widget instances (Date change)
			Intent serviceIntent = new Intent(context, BuddiesWidgetService.class);
			serviceIntent.setAction(intent.getAction());
			context.startService(serviceIntent);
		} else if (action.equalsIgnoreCase(ACTION_HOME_RESUME)) {

			// Starting a service to handle the home resume
			Intent serviceIntent = new Intent(context, BuddiesWidgetService.class);
			serviceIntent.setAction(intent.getAction());
			context.startService(serviceIntent);
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		trace("Original onUpdate called");

		// Check if the Observer is NULL
		if (BuddyDetail.mBuddiesObserver == null) {
			trace("Buddies Observer is NULL, recreating the instance and registering the content observer");
			// Create a new instance of the BuddyDetail class
			BuddyDetail buddiesDetail = BuddyDetail.getInstance(context);
			buddiesDetail.setmContext(context);
		}

		// Starting a service to onUpdate method
		Intent serviceIntent = new Intent(context, BuddiesWidgetService.class);
		serviceIntent.setAction(ACTION_ON_UPDATE);
		serviceIntent.putExtra(EXTRA_APPWIDGET_ID_LIST, appWidgetIds);
		context.startService(serviceIntent);
	}

	private void trace(String message) {
		if (DEBUG_TRACE) {
			Log.d(LOG_TAG, "["
					+ Integer.toHexString(hashCode()) + "] "
					+ message);
		}
	}
}
