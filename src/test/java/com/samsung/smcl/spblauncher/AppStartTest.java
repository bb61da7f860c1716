/*
 * Robolectric tests of how the launcher starts: the Kite tiles and All Apps groups it seeds or
 * reloads in the "kite" and "all_apps" databases, the settings it loads from and saves to shared
 * preferences, how the home anchor and All Apps hand off between tasks, and how package removal is
 * handled. The nested Application subclasses prepare the package manager or the preferences before
 * KiteApp.onCreate runs, so start-up sees that state. The helpers read the live state singletons,
 * or the SQLite files directly once shutdownStates has run; the tests always call shutdownStates
 * before rows so that stored writes are in the files.
 */
package com.samsung.smcl.spblauncher;

import android.net.Uri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.samsung.smcl.allapps.AllAppsState;
import com.samsung.smcl.allapps.AppPageState;
import com.samsung.smcl.spblauncher.settings.KiteColorSettingView;
import com.samsung.smcl.spblauncher.settings.PureBreezeSettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	/**
	 * Installed exported by SeededApp; it is the one app expected as a Kite tile.
	 */
	static final ComponentName BROWSER = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
	/**
	 * Installed with exported false by SeededApp; no Kite tile is expected for it.
	 */
	static final ComponentName CAMERA = new ComponentName("com.sec.android.app.camera", "com.sec.android.app.camera.Camera");

	/** The app as the system starts it, on a device where the browser and a hidden camera are installed. */
	public static class SeededApp extends KiteApp {
		@Override
		public void onCreate() {
			// Both installs must come before super.onCreate, because the first-start seeding reads
			// the package manager there.
			install(this, BROWSER, true);
			install(this, CAMERA, false);
			super.onCreate();
		}
	}

	/** The app in a new process, with the settings an earlier run stored. */
	public static class StoredSettingsApp extends KiteApp {
		@Override
		public void onCreate() {
			// Clearing the static flag makes onCreate load the settings from preferences again in
			// this process.
			KiteActivity.mKiteSettingsIsLoaded = false;
			// commit writes synchronously, so the values are in place when super.onCreate loads
			// them.
			getSharedPreferences("com.samsung.smcl.VindSettings", Context.MODE_PRIVATE).edit()
					.putBoolean("setting_SOUND_EFFECT_ENABLED", false).putBoolean("setting_GROUP_WALLPAPER_ENABLED", false)
					.putString("setting_KITE_BACKGROUND", "android.resource://" + getPackageName() + "/drawable/wallpaper_03")
					.putBoolean("setting_BACKGROUND_FIRST_TIME", false).commit();
			super.onCreate();
		}
	}

	/**
	 * Registers cn as a launchable activity whose icon resource id 1 resolves to a 48x48 bitmap,
	 * so loading its icon finds a drawable.
	 */
	static void install(Context ctx, ComponentName cn, boolean exported) {
		ShadowPackageManager spm = shadowOf(ctx.getPackageManager());
		// The returned info is changed in place and written back by addOrUpdateActivity below.
		ActivityInfo ai = spm.addActivityIfNotPresent(cn);
		ai.exported = exported;
		ai.icon = 1;
		spm.addDrawableResolution(cn.getPackageName(), 1, new BitmapDrawable(ctx.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
		spm.addOrUpdateActivity(ai);
		// A MAIN plus LAUNCHER filter is what makes the activity show up in launcher queries.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		spm.addIntentFilterForActivity(cn, launcher);
	}

	private static KiteApp app() {
		return (KiteApp) RuntimeEnvironment.getApplication();
	}

	private static List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (AppPageState page : AllAppsState.getInstance().getPages()) {
			titles.add(page.getTitle());
		}
		return titles;
	}

	private static List<String> tiles() {
		List<String> tiles = new ArrayList<String>();
		for (TileInfo tile : KiteState.getInstance().getTiles()) {
			// An AppInfo tile becomes its short component string, for example
			// "com.android.browser/.BrowserActivity". Any other tile is cast to GroupInfo and
			// becomes kind plus group id, for example "group 1".
			tiles.add(tile instanceof AppInfo ? ((AppInfo) tile).getComponent().flattenToShortString()
					: tile.getKind() + " " + ((GroupInfo) tile).getGroupId());
		}
		return tiles;
	}

	/**
	 * Opens the named database read-only and joins each row's columns with "|". For example, the
	 * columns title, sequence, is_all_apps and is_selected become "All Apps|1|1|1".
	 */
	private static List<String> rows(String db, String sql) {
		SQLiteDatabase d = SQLiteDatabase.openDatabase(app().getDatabasePath(db).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		List<String> rows = new ArrayList<String>();
		Cursor c = d.rawQuery(sql, null);
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) {
				row.append(i > 0 ? "|" : "").append(c.getString(i));
			}
			rows.add(row.toString());
		}
		c.close();
		d.close();
		return rows;
	}

	private static void shutdownStates() {
		KiteState.getInstance().shutdown();
		AllAppsState.getInstance().shutdown();
	}

	// the first start seeds the four groups and the Kite tiles (exported browser, groups Connect and Favorites).
	@Test
	@Config(application = SeededApp.class)
	public void firstStartSeedsGroupsAndTiles() {
		// Page order follows sequence: Connect 0, All Apps 1, Surf 2, Favorites 3.
		assertEquals(Arrays.asList("Connect", "All Apps", "Surf", "Favorites"), titles());
		assertEquals("All Apps", AllAppsState.getInstance().getSelectedPage().getTitle());
		// Index 2 is the Surf page, which holds exactly one app after seeding.
		assertEquals(1, AllAppsState.getInstance().getPages().get(2).getApps().size());
		assertEquals(Arrays.asList("com.android.browser/.BrowserActivity", "group 1", "group 4"), tiles());
		shutdownStates();
		// Group rows have no component, so COALESCE falls back to item_id and gives "group 1" and
		// "group 4". App rows give their component.
		assertEquals(Arrays.asList("app com.android.browser/.BrowserActivity", "group 1", "group 4"),
				rows("kite", "SELECT kind || ' ' || COALESCE(component, item_id) FROM tiles ORDER BY _id"));
		// Only All Apps has is_all_apps and is_selected set to 1.
		assertEquals(Arrays.asList("Connect|0|0|0", "All Apps|1|1|1", "Surf|2|0|0", "Favorites|3|0|0"),
				rows("all_apps", "SELECT title, sequence, is_all_apps, is_selected FROM groups ORDER BY sequence"));
	}

	// a later start reloads the stored groups, selection, group apps and tiles instead of seeding again.
	@Test
	@Config(application = SeededApp.class)
	public void restartReloadsStoredRows() {
		// The databases already hold the rows written by the start; reloading must read them back
		// and not seed again. The unchanged counts of 4 groups and 3 tiles check this.
		app().reloadTiles();
		assertEquals(Arrays.asList("Connect", "All Apps", "Surf", "Favorites"), titles());
		assertEquals("All Apps", AllAppsState.getInstance().getSelectedPage().getTitle());
		assertEquals(1, AllAppsState.getInstance().getPages().get(2).getApps().size());
		assertEquals(Arrays.asList("com.android.browser/.BrowserActivity", "group 1", "group 4"), tiles());
		shutdownStates();
		assertEquals(4, rows("all_apps", "SELECT _id FROM groups").size());
		assertEquals(3, rows("kite", "SELECT _id FROM tiles").size());
	}

	// on a later start the tile of an app that is gone is deleted; its group only loses the app, as no callbacks fire while loading.
	@Test
	@Config(application = SeededApp.class)
	public void restartDropsTileOfRemovedApp() {
		// The browser is removed before the reload, so its stored tile no longer matches an
		// installed activity.
		shadowOf(app().getPackageManager()).removeActivity(BROWSER);
		app().reloadTiles();
		assertEquals(Arrays.asList("group 1", "group 4"), tiles());
		// All four groups stay, because the loader only drops the app from its group.
		assertEquals(Arrays.asList("Connect", "All Apps", "Surf", "Favorites"), titles());
		shutdownStates();
		assertEquals(Arrays.asList("group", "group"), rows("kite", "SELECT kind FROM tiles"));
	}

	// stored settings are loaded into the app; a setter saves them back.
	@Test
	public void loadsAndSavesSettings() {
		SharedPreferences prefs = app().getSharedPreferences("com.samsung.smcl.VindSettings", Context.MODE_PRIVATE);
		// RED colour, QUICK speed, not the first run, and no stored background.
		prefs.edit().putString("setting_KITE_COLOR", "KITE_COLOR_RED").putString("setting_KITE_ANIMATION_SPEED", "QUICK")
				.putBoolean("setting_BACKGROUND_FIRST_TIME", false).remove("setting_KITE_BACKGROUND").commit();
		app().loadKiteSettings();
		assertEquals(KiteColorSettingView.KiteColor.KITE_COLOR_RED, app().getKiteColor());
		// QUICK is expected to turn on the fps limit and give a fly-in chop of exactly 0.227,
		// checked with a delta of 0.
		assertTrue(app().isFpsLimited());
		assertEquals(0.227f, app().getFlyInChopPercent(), 0f);
		// The background key was removed, and the first-time branch is off, so no image is loaded.
		assertNull(app().getKiteBackgroundImage());
		app().setSoundEffectEnabled(false);
		// The save is expected to run as posted main-looper work, so the looper is drained before
		// the preferences are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.getBoolean("setting_SOUND_EFFECT_ENABLED", true));
		// Saving one setting must leave the other stored values as they were.
		assertEquals("QUICK", prefs.getString("setting_KITE_ANIMATION_SPEED", null));
	}

	// settings stored by an earlier run are loaded as the process starts, so opening All Apps and then Settings keeps them.
	@Test
	@Config(application = StoredSettingsApp.class)
	public void storedSettingsSurviveAllAppsThenSettings() {
		// Opening All Apps and then Settings must not overwrite the values StoredSettingsApp
		// stored before start-up.
		Robolectric.buildActivity(AppLauncherActivity.class).setup();
		Robolectric.buildActivity(PureBreezeSettingsActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences prefs = app().getSharedPreferences("com.samsung.smcl.VindSettings", Context.MODE_PRIVATE);
		assertFalse(prefs.getBoolean("setting_SOUND_EFFECT_ENABLED", true));
		assertFalse(prefs.getBoolean("setting_GROUP_WALLPAPER_ENABLED", true));
		assertEquals("android.resource://" + app().getPackageName() + "/drawable/wallpaper_03", prefs.getString("setting_KITE_BACKGROUND", null));
		assertFalse(app().isSoundEffectEnabled());
		assertNotNull(app().getKiteBackgroundImage());
	}

	// the first load sets the bundled Kite background and the system wallpaper, and stores that it has done so.
	@Test
	public void firstLoadSetsDefaultWallpaper() {
		// With empty preferences the load takes the first-time branch.
		app().loadKiteSettings();
		SharedPreferences prefs = app().getSharedPreferences("com.samsung.smcl.VindSettings", Context.MODE_PRIVATE);
		assertEquals("android.resource://" + app().getPackageName() + "/drawable/wallpaper_01",
				prefs.getString("setting_KITE_BACKGROUND", null));
		assertFalse(prefs.getBoolean("setting_BACKGROUND_FIRST_TIME", true));
		assertNotNull(app().getKiteBackgroundImage());
		// A system wallpaper id above 0 shows the wallpaper was set.
		assertTrue(WallpaperManager.getInstance(app()).getWallpaperId(WallpaperManager.FLAG_SYSTEM) > 0);
	}

	// the home anchor forwards to All Apps in a new task.
	@Test
	public void homeAnchorOpensAllApps() {
		// setup runs create, start and resume, and the anchor forwards while doing so.
		HomeAnchorActivity anchor = Robolectric.buildActivity(HomeAnchorActivity.class).setup().get();
		Intent next = shadowOf(anchor).getNextStartedActivity();
		assertEquals(app().getPackageName() + "/" + AppLauncherActivity.class.getName(), next.getComponent().flattenToString());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	// All Apps started while no task holds the home anchor starts the anchor again.
	@Test
	public void allAppsWithoutAnchorRelaunchesIt() {
		// No tasks were set on the ActivityManager shadow, so no task holds the anchor.
		AppLauncherActivity launcher = Robolectric.buildActivity(AppLauncherActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(HomeAnchorActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	// back on All Apps never finishes it; it goes to the back only when another app's task lies above the anchor.
	@Test
	public void backMovesAllAppsBackOnlyAboveOtherTask() {
		// The anchor's task lies directly under All Apps, so Back does nothing and starts nothing.
		AppLauncherActivity launcher = launcherOver(task(HomeAnchorActivity.class.getName()));
		launcher.onBackPressed();
		assertFalse(shadowOf(launcher).isTaskMovedToBack());
		assertNull(shadowOf(launcher).getNextStartedActivity());
		// Here the browser's task lies between All Apps and the anchor, so Back moves All Apps to
		// the back without finishing it.
		launcher = launcherOver(task(BROWSER.getClassName()), task(HomeAnchorActivity.class.getName()));
		launcher.onBackPressed();
		assertTrue(shadowOf(launcher).isTaskMovedToBack());
		assertFalse(launcher.isFinishing());
	}

	/**
	 * The task list is ordered top first: the All Apps task, then the tasks in below in the given
	 * order. It is set before the activity is built, so its start sees it.
	 */
	private static AppLauncherActivity launcherOver(ActivityManager.RunningTaskInfo... below) {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		tasks.add(task(AppLauncherActivity.class.getName()));
		tasks.addAll(Arrays.asList(below));
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
		return Robolectric.buildActivity(AppLauncherActivity.class).setup().get();
	}

	private static ActivityManager.RunningTaskInfo task(String cls) {
		ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
		// The package is chosen by prefix. Class names starting with "com.samsung" get the
		// launcher's package; all others get the browser's package.
		info.baseActivity = new ComponentName(cls.startsWith("com.samsung") ? "com.samsung.smcl.spblauncher" : BROWSER.getPackageName(), cls);
		return info;
	}

	// All Apps without the anchor starts it once only
	@Test
	public void allAppsStartsAMissingAnchorOnce() {
		AppLauncherActivity launcher = Robolectric.buildActivity(AppLauncherActivity.class).setup().get();
		assertEquals(HomeAnchorActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity consumes each intent it returns, so null here means only one
		// start happened.
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	// once a package is removed, the apps listed after it are still found at their own index
	@Test
	@Config(application = SeededApp.class)
	public void removedPackageKeepsLaterAppsFindable() {
		AppEnumerator apps = AppEnumerator.getInstance();
		// The lookup is done before the removal, so the camera is already listed when the
		// browser's package goes.
		apps.findByComponent(CAMERA);
		shadowOf(app().getPackageManager()).removePackage(BROWSER.getPackageName());
		// The package shadow removal alone does not notify the app; the broadcast does, and idling
		// the looper delivers it.
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + BROWSER.getPackageName())));
		shadowOf(Looper.getMainLooper()).idle();
		// The index found after the removal must still map back to CAMERA.
		assertEquals(CAMERA, apps.getComponent(apps.findByComponent(CAMERA)));
	}
}
