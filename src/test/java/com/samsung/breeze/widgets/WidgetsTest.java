/*
 * Robolectric tests that drive the home-screen widget providers through ShadowAppWidgetManager,
 * then read back the texts, visibilities, started intents, broadcasts and stored preferences they
 * leave behind. FakeContacts is registered under the contacts authority. It serves rows keyed by
 * URI path from a static map that the contact and event helpers fill, and it records each update
 * it receives. The buddies widget does its work through BuddiesWidgetService intents, which
 * runServices executes one by one. setUp wipes the static map, the update log and the static
 * fields of BuddyDetail and BuddiesWidgetService, so no state carries from one test to the next.
 */
package com.samsung.breeze.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperInfo;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.TextView;

import com.samsung.smcl.spblauncher.KiteActions;
import com.samsung.smcl.spblauncher.KiteGuideActivity;
import com.samsung.smcl.spblauncher.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home-screen widgets, driven as the widget host drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	/** The host's contacts provider: rows by URI path, and the updates it was given. */
	public static class FakeContacts extends ContentProvider {
		/**
		 * Keys are URI paths such as "/contacts/1" (one contact), "/contacts" (the starred list),
		 * "/contacts/1/data" (phones) and "/events/1". The map is static, so the static helpers
		 * and the provider instance Robolectric creates see the same rows.
		 */
		static final Map<String, List<Map<String, Object>>> ROWS = new HashMap<>();
		static final List<String> UPDATES = new ArrayList<>();

		/**
		 * Rows come back in projection order, and a column a row lacks is returned as null. A path
		 * with no rows yields an empty cursor, which is how an unknown contact id looks.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The event query goes to /data with the contact id as first argument
			String key = "/data".equals(uri.getPath()) ? "/events/" + args[0] : uri.getPath();
			MatrixCursor c = new MatrixCursor(projection);
			List<Map<String, Object>> rows = ROWS.get(key);
			for (int r = 0; rows != null && r < rows.size(); r++) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = rows.get(r).get(projection[i]);
				}
				c.addRow(values);
			}
			return c;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			UPDATES.add(uri + " " + values);
			// Integer.valueOf(1).equals also copes with values that carry no starred key, since
			// getAsInteger then gives null. Starring copies the contact's first row into
			// "/contacts", so the next query for starred contacts includes it.
			if (Integer.valueOf(1).equals(values.getAsInteger(Contacts.STARRED))) {
				add("/contacts", ROWS.get(uri.getPath()).get(0));
			}
			// Always reports one changed row, whatever the URI.
			return 1;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowAppWidgetManager awm;

	@Before
	public void setUp() {
		FakeContacts.ROWS.clear();
		FakeContacts.UPDATES.clear();
		// "com.android.contacts" is the ContactsContract authority, so queries built from
		// Contacts.CONTENT_URI reach FakeContacts.
		Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
		awm = shadowOf(AppWidgetManager.getInstance(app));
		// These statics outlive a test, so they are reset: the BuddyDetail instance, its observer
		// and the contacts-changed flag.
		BuddyDetail.mBuddyDetail = null;
		BuddyDetail.mBuddiesObserver = null;
		BuddiesWidgetService.mIsContactsChanged = false;
	}

	/**
	 * Creates the list for a path on first use; a second add to the same path appends another row.
	 */
	static void add(String path, Map<String, Object> row) {
		if (!FakeContacts.ROWS.containsKey(path)) {
			FakeContacts.ROWS.put(path, new ArrayList<Map<String, Object>>());
		}
		FakeContacts.ROWS.get(path).add(row);
	}

	/** A contact with a phone number; starred ones are listed under /contacts. */
	static Uri contact(long id, String name, boolean starred) {
		Map<String, Object> row = new HashMap<>();
		row.put(Contacts._ID, id);
		row.put(Contacts.DISPLAY_NAME, name);
		row.put(Contacts.PHOTO_ID, 0);
		add("/contacts/" + id, row);
		if (starred) {
			add("/contacts", row);
		}
		Map<String, Object> phone = new HashMap<>();
		phone.put(Phone._ID, id);
		phone.put(Phone.NUMBER, "555-000" + id);
		add("/contacts/" + id + "/data", phone);
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
	}

	static void event(long id, int type, String date) {
		// Stored under "/events/id", the key that a /data query with the contact id as first
		// argument maps to.
		Map<String, Object> row = new HashMap<>();
		row.put(Event.TYPE, type);
		row.put(Event.START_DATE, date);
		add("/events/" + id, row);
	}

	static String today(String pattern) {
		// Uses the default locale and time zone; "MM-dd" gives e.g. "03-07".
		return new SimpleDateFormat(pattern).format(Calendar.getInstance().getTime());
	}

	/** Clicks a view of the widget and returns the activity that was started. */
	private Intent click(int widgetId, int viewId) {
		// performClick returns true only when a click handler ran, so a view with nothing bound
		// fails here rather than yielding a null intent.
		assertTrue(awm.getViewFor(widgetId).findViewById(viewId).performClick());
		return shadowOf(app).getNextStartedActivity();
	}

	private View view(int widgetId, int viewId) {
		return awm.getViewFor(widgetId).findViewById(viewId);
	}

	private String text(int widgetId, int viewId) {
		return ((TextView) view(widgetId, viewId)).getText().toString();
	}

	/** Runs the service intents BuddiesWidget started, as the system would. */
	private void runServices() {
		// The main looper is idled first, so work posted by the provider has started its services
		// before the queue is drained. A service started while another is handled is picked up by
		// the same loop.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildIntentService(BuddiesWidgetService.class, i).handleIntent();
		}
	}

	private String buddyPref(int widgetId) {
		// Values seen in these tests are "Empty" or the chosen contact's URI string, keyed by the
		// widget id as text.
		return app.getSharedPreferences("Prefs_Buddies_State", 0).getString(String.valueOf(widgetId), null);
	}

	// the quick start widget shows the guide tile and opens the guide without its info page
	@Test
	public void quickStartOpensGuide() {
		int id = awm.createWidget(QuickStartAppWidgetProvider.class, R.layout.app_icon_view);
		assertEquals(app.getString(R.string.guide_title), text(id, R.id.app_tile_label));
		Intent started = click(id, R.id.app_icon_frame);
		assertEquals(KiteGuideActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra(KiteActions.GUIDE_SKIP_INFO, false));
	}

	// the wallpaper widget opens the chooser for SET_WALLPAPER
	@Test
	public void wallpaperOpensChooser() {
		int id = awm.createWidget(WallpaperAppWidgetProvider.class, R.layout.appwidget_wallpaper);
		Intent started = click(id, R.id.appwidget_wallpaper);
		assertEquals(Intent.ACTION_CHOOSER, started.getAction());
		// The chooser carries the real target in EXTRA_INTENT.
		Intent target = started.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SET_WALLPAPER, target.getAction());
	}

	// after a switch to a live wallpaper and an update, the widget's chooser offers that wallpaper's settings
	@Test
	public void wallpaperChooserOffersLiveWallpaperSettings() {
		int id = awm.createWidget(WallpaperAppWidgetProvider.class, R.layout.appwidget_wallpaper);
		ResolveInfo service = new ResolveInfo();
		service.serviceInfo = new ServiceInfo();
		service.serviceInfo.packageName = "com.example.live";
		// Shadow.newInstanceOf builds the WallpaperInfo without running a constructor. Its private
		// fields are then set to give it a service package and a settings activity, and the static
		// field makes ShadowWallpaperManager report it as the current wallpaper.
		WallpaperInfo live = Shadow.newInstanceOf(WallpaperInfo.class);
		ReflectionHelpers.setField(live, "mService", service);
		ReflectionHelpers.setField(live, "mSettingsActivityName", "com.example.live.Settings");
		ReflectionHelpers.setStaticField(ShadowWallpaperManager.class, "wallpaperInfo", live);
		// A second widget is created after the switch, and the first widget is the one clicked;
		// the live wallpaper's settings intent must be the first initial intent offered.
		awm.createWidget(WallpaperAppWidgetProvider.class, R.layout.appwidget_wallpaper);
		Parcelable[] offered = click(id, R.id.appwidget_wallpaper).getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		// The short form drops the package from the class name because the class lies inside the
		// package.
		assertEquals("com.example.live/.Settings", ((Intent) offered[0]).getComponent().flattenToShortString());
	}

	// with the settings Wallpapers screen the lock-screen picker opens, else Settings itself
	@Test
	public void wallpaperWithSettingsOpensLockScreenPicker() {
		Intent wallpapers = new Intent(Intent.ACTION_MAIN).setClassName("com.android.settings", "com.android.settings.Wallpapers");
		// With only the Settings Wallpapers screen resolvable, the click must open the Settings
		// activity.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(wallpapers, new ResolveInfo());
		int id = awm.createWidget(WallpaperAppWidgetProvider.class, R.layout.appwidget_wallpaper);
		assertEquals("com.android.settings.Settings", click(id, R.id.appwidget_wallpaper).getComponent().getClassName());

		Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setClassName("com.cooliris.media", "com.cooliris.media.LockScreenPhotographs");
		// Once the gallery's lock-screen picker also resolves, a newly created widget must open
		// that picker with GET_CONTENT instead.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(gallery, new ResolveInfo());
		id = awm.createWidget(WallpaperAppWidgetProvider.class, R.layout.appwidget_wallpaper);
		Intent started = click(id, R.id.appwidget_wallpaper);
		assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
		assertEquals("com.cooliris.media.LockScreenPhotographs", started.getComponent().getClassName());
	}

	// the favorites widget shows the starred contacts, and a tapped key dials that contact
	@Test
	public void favoriteKeyDialsItsContact() {
		contact(1, "Alice", true);
		contact(2, "Bob", true);
		int id = awm.createWidget(FavoriteProvider.class, R.layout.appwidget_favorite);
		// Two starred contacts fill labels 2 and 3; label 4 stays invisible as an empty key.
		assertEquals("Alice", text(id, R.id.appwidget_favorite_label2));
		assertEquals("Bob", text(id, R.id.appwidget_favorite_label3));
		assertEquals(View.VISIBLE, view(id, R.id.appwidget_favorite_label3).getVisibility());
		assertEquals(View.INVISIBLE, view(id, R.id.appwidget_favorite_label4).getVisibility());

		// The click's intent is handed to FavoriteWidgetConfigure, as the system would deliver it.
		// For Bob (id 2) the activity must start a dial for "tel:555-0002".
		Activity configure = Robolectric.buildActivity(FavoriteWidgetConfigure.class,
				click(id, R.id.appwidget_favorite_button3)).setup().get();
		Intent dial = shadowOf(configure).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:555-0002", dial.getData().toString());
	}

	// an empty key picks a contact, stars it, and the widget shows it
	@Test
	public void favoriteEmptyKeyStarsPickedContact() {
		contact(1, "Alice", true);
		contact(2, "Bob", true);
		Uri carol = contact(3, "Carol", false);
		int id = awm.createWidget(FavoriteProvider.class, R.layout.appwidget_favorite);

		Activity configure = Robolectric.buildActivity(FavoriteWidgetConfigure.class,
				click(id, R.id.appwidget_favorite_button4)).setup().get();
		ShadowActivity.IntentForResult pick = shadowOf(configure).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Picking Carol (id 3) leads to an update that stars her. FakeContacts then adds her to
		// "/contacts", and the broadcast to FavoriteProvider redraws the widget once the looper is
		// idled.
		shadowOf(configure).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(carol));

		assertEquals(carol + " starred=1", FakeContacts.UPDATES.get(0));
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(FavoriteProvider.class.getName(), broadcast.getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Carol", text(id, R.id.appwidget_favorite_label4));
		assertEquals(View.VISIBLE, view(id, R.id.appwidget_favorite_label4).getVisibility());
		assertTrue(configure.isFinishing());
	}

	// a new buddies widget is stored as empty and its "tap to add" opens BuddySelection
	@Test
	public void buddiesNewWidgetIsEmpty() {
		int id = awm.createWidget(BuddiesWidget.class, R.layout.widget_layout);
		// The new widget's state is written by the service, so the services must run before the
		// preference is read.
		runServices();
		assertEquals("Empty", buddyPref(id));
		assertEquals(View.VISIBLE, view(id, R.id.tap_to_add).getVisibility());
		assertEquals(app.getString(R.string.buddy), text(id, R.id.tap_to_add));
		Intent started = click(id, R.id.outline);
		assertEquals(BuddySelection.class.getName(), started.getComponent().getClassName());
		assertEquals(id, started.getIntExtra(BuddiesWidget.EXTRA_APPWIDGET_ID, -1));
	}

	// a contact chosen in BuddySelection is stored for the widget and shown by name
	@Test
	public void buddiesChosenContactIsShown() {
		Uri alice = contact(1, "Alice", false);
		int id = awm.createWidget(BuddiesWidget.class, R.layout.widget_layout);
		runServices();

		// The widget id must arrive in BuddySelection through the click intent, since the
		// broadcast checked below carries it back.
		Activity selection = Robolectric.buildActivity(BuddySelection.class,
				click(id, R.id.outline)).setup().get();
		Intent pick = shadowOf(selection).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(selection).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(alice));
		assertTrue(selection.isFinishing());

		Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(BuddiesWidget.ACTION_UPDATE_WIDGET, broadcast.getAction());
		assertEquals(alice, broadcast.getParcelableExtra(BuddiesWidget.EXTRA_CONTACT_URI));
		assertEquals(id, broadcast.getIntExtra(BuddiesWidget.EXTRA_APPWIDGET_ID, -1));
		runServices();
		assertEquals(alice.toString(), buddyPref(id));
		assertEquals("Alice", text(id, R.id.contact_name));
		assertEquals(View.GONE, view(id, R.id.tap_to_add).getVisibility());
	}

	// on a date change, a buddy whose birthday is today gets the event layout and icon
	@Test
	public void buddiesBirthdayTodayShowsEventIcon() {
		Uri alice = contact(1, "Alice", false);
		int id = awm.createWidget(BuddiesWidget.class, R.layout.widget_layout);
		// Storing the contact directly skips BuddySelection; the service then shows Alice in the
		// plain layout, which has no event icon view.
		app.getSharedPreferences("Prefs_Buddies_State", 0).edit().putString(String.valueOf(id), alice.toString()).commit();
		runServices();
		assertNull(awm.getViewFor(id).findViewById(R.id.event_icon));

		// A birthday without a year, in the "--MM-dd" form, set to today's month and day.
		event(1, Event.TYPE_BIRTHDAY, "--" + today("MM-dd"));

		// A fresh receiver instance is given the broadcast directly, as the system would deliver
		// it.
		new BuddiesWidget().onReceive(app, new Intent(Intent.ACTION_DATE_CHANGED));
		runServices();
		assertEquals(View.VISIBLE, view(id, R.id.event_icon).getVisibility());
		assertEquals("Alice", text(id, R.id.contact_name));
	}

	// a birthday or anniversary is today whether or not it carries a year
	@Test
	public void buddyEventTodayMatchesWithAndWithoutYear() {
		BuddyDetail detail = BuddyDetail.getInstance(app);
		detail.setmBirthDay("1980-" + today("MM-dd"));
		assertTrue(detail.isBirthdayToday());
		detail.setmBirthDay("--" + today("MM-dd"));
		assertTrue(detail.isBirthdayToday());
		// Tomorrow's MM-dd always differs from today's, even across a month or year end, so the
		// match must fail.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		detail.setmBirthDay(new SimpleDateFormat("--MM-dd").format(tomorrow.getTime()));
		assertFalse(detail.isBirthdayToday());
		detail.setmAnniversary("2001-" + today("MM-dd"));
		assertTrue(detail.isAnniversaryToday());
		// No anniversary must count as not today.
		detail.setmAnniversary(null);
		assertFalse(detail.isAnniversaryToday());
	}

	// a stored contact that no longer has a row turns the widget back into the empty one
	@Test
	public void buddyWithoutContactRowShowsEmptyWidget() {
		int id = awm.createWidget(BuddiesWidget.class, R.layout.widget_layout);
		runServices();
		// Contact 9 has no rows, so every query for it returns an empty cursor.
		Uri gone = ContentUris.withAppendedId(Contacts.CONTENT_URI, 9);
		new BuddiesWidget().onReceive(app, new Intent(BuddiesWidget.ACTION_UPDATE_WIDGET)
				.putExtra(BuddiesWidget.EXTRA_CONTACT_URI, gone).putExtra(BuddiesWidget.EXTRA_APPWIDGET_ID, id));
		runServices();
		assertEquals("Empty", buddyPref(id));
		assertEquals(View.VISIBLE, view(id, R.id.tap_to_add).getVisibility());
	}

	// a change in the contacts refreshes the buddy widgets when Home resumes
	@Test
	public void buddyContactChangeRefreshesOnHomeResume() {
		Uri alice = contact(1, "Alice", false);
		int id = awm.createWidget(BuddiesWidget.class, R.layout.widget_layout);
		new BuddiesWidget().onReceive(app, new Intent(BuddiesWidget.ACTION_UPDATE_WIDGET)
				.putExtra(BuddiesWidget.EXTRA_CONTACT_URI, alice).putExtra(BuddiesWidget.EXTRA_APPWIDGET_ID, id));
		runServices();
		// Editing the shared row map renames Alice without any update call.
		FakeContacts.ROWS.get("/contacts/1").get(0).put(Contacts.DISPLAY_NAME, "Alicia");
		// The change notice must mark the contacts as changed; the widget is refreshed only by the
		// HOME_RESUME broadcast, after which the flag is expected to be clear again.
		app.getContentResolver().notifyChange(alice, null);
		runServices();
		new BuddiesWidget().onReceive(app, new Intent(BuddiesWidget.ACTION_HOME_RESUME));
		runServices();
		assertEquals("Alicia", text(id, R.id.contact_name));
		assertFalse(BuddiesWidgetService.mIsContactsChanged);
	}

	// a cancelled pick in BuddySelection sends nothing and closes
	@Test
	public void buddySelectionCancelSendsNothing() {
		// Built with an explicit widget id and no widget behind it. Cancelling with null data must
		// finish the activity without sending any broadcast.
		Activity selection = Robolectric.buildActivity(BuddySelection.class,
				new Intent().putExtra(BuddiesWidget.EXTRA_APPWIDGET_ID, 4)).setup().get();
		Intent pick = shadowOf(selection).getNextStartedActivityForResult().intent;
		shadowOf(selection).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertTrue(selection.isFinishing());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}
}
