package com.samsung.smcl.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.samsung.smcl.spbcommon.groupbar.widget.GroupBoxView;
import com.samsung.smcl.spblauncher.AppInfo;
import com.samsung.smcl.spblauncher.AppLauncherActivity;
import com.samsung.smcl.spblauncher.GroupInfo;
import com.samsung.smcl.spblauncher.GroupTuningSettingsActivity;
import com.samsung.smcl.spblauncher.KiteActions;
import com.samsung.smcl.spblauncher.KiteApp;
import com.samsung.smcl.spblauncher.KiteState;
import com.samsung.smcl.spblauncher.R;
import com.samsung.smcl.spblauncher.TileInfo;
import com.samsung.smcl.spblauncher.settings.PureBreezeSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The All Apps screen as a user drives it: taps, and drags made of DOWN, long press, MOVE and UP
 * through the AllAppsView drag layer. Results are read from the all_apps and kite databases, the
 * broadcasts sent and the activities started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllAppsTest.App.class)
public class AllAppsTest {
	/** The app with a few launcher activities installed before its state loads. */
	public static class App extends KiteApp {
		@Override
		public void onCreate() {
			install("com.android.browser", "com.android.browser.BrowserActivity");
			install("com.android.calculator2", "com.android.calculator2.Calculator");
			install("com.android.settings", "com.android.settings.Settings");
			install("com.example.notes", "com.example.notes.Notes");
			super.onCreate();
		}

		private void install(String pkg, String cls) {
			ActivityInfo ai = new ActivityInfo();
			ai.packageName = pkg;
			ai.name = cls;
			ai.exported = true;
			ai.icon = 1;
			ai.nonLocalizedLabel = cls.substring(cls.lastIndexOf('.') + 1);
			ai.applicationInfo = new ApplicationInfo();
			ai.applicationInfo.packageName = pkg;
			shadowOf(getPackageManager()).addOrUpdateActivity(ai);
			shadowOf(getPackageManager()).addDrawableResolution(pkg, 1, icon());
			IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
			f.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, cls), f);
		}

		Drawable icon() {
			return new BitmapDrawable(getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
		}
	}

	/** The same apps with adaptive icons, as this SDK gives them. */
	public static class AdaptiveIconApp extends App {
		@Override
		Drawable icon() {
			return new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE));
		}
	}

	private final String mPackage = KiteApp.PACKAGE_NAME;
	private ActivityController<AppLauncherActivity> mController;
	private AppLauncherActivity mActivity;
	private View mRoot;
	private long mDownTime;

	@After
	public void restorePackage() {
		KiteApp.PACKAGE_NAME = mPackage;
	}

	// a Kite group tile opens All Apps at its group.
	@Test
	public void opensAtGroupGivenByKiteTile() {
		reload();
		open(new Intent().putExtra("samsung.smcl.kite.GROUP_ID", page("Surf").getRepositoryId()));
		assertEquals("Surf", AllAppsState.getInstance().getSelectedPage().getTitle());
		assertTrue(tile("BrowserActivity").isShown());
		flush();
		assertEquals("[Surf]", rows("all_apps", "SELECT title FROM groups WHERE is_selected=1").toString());
	}

	// a tap on an app icon launches the app after the launch animation.
	@Test
	public void tapLaunchesApp() {
		open(new Intent());
		touch(MotionEvent.ACTION_DOWN, tile("Calculator"));
		touch(MotionEvent.ACTION_UP, tile("Calculator"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Intent started = shadowOf(mActivity).getNextStartedActivity();
		assertEquals("com.android.calculator2/.Calculator", started.getComponent().flattenToShortString());
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
	}

	// a tap on a group box shows that group.
	@Test
	public void tapOnGroupBoxSwitchesPage() {
		open(new Intent());
		box("Favorites").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Favorites", AllAppsState.getInstance().getSelectedPage().getTitle());
		assertTrue(tile("Settings").isShown());
		flush();
		assertEquals("[Favorites]", rows("all_apps", "SELECT title FROM groups WHERE is_selected=1").toString());
	}

	// a group selected while another group's switch still animates is shown once the switch ends.
	@Test
	public void groupSelectedDuringSwitchIsShown() throws Exception {
		reload();
		open(new Intent());
		box("Favorites").performClick();
		AllAppsState.getInstance().selectGroupBox(page("Surf")); // as the group bar does when it settles on a box
		frames(mRoot.getRootView());
		assertTrue(tile("BrowserActivity").isShown());
	}

	// an app dropped on the "+" box makes a new group holding it, and the next drag offers "+" again.
	@Test
	public void dropOnPlusBoxCreatesGroup() throws Exception {
		open(new Intent());
		press(tile("Notes"));
		release(box(null));
		frames(mRoot.getRootView());
		press(tile("Calculator"));
		release(box(null));
		assertEquals(1, page("Group 1").getApps().size());
		flush();
		assertEquals("[Group 1|com.example.notes/.Notes, Group 2|com.android.calculator2/.Calculator]", rows("all_apps",
				"SELECT g.title, s.component FROM groups g JOIN shortcuts s ON s.group_id = g._id WHERE g.title LIKE 'Group %' ORDER BY g.title").toString());
	}

	// while an app is dragged, the editable groups' titles are drawn over the group bar.
	@Test
	public void dragShowsGroupTitles() {
		open(new Intent());
		press(tile("Notes"));
		final List<String> titles = new ArrayList<String>();
		View root = mRoot.getRootView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
				titles.add(text);
			}
		});
		assertTrue(titles.toString(), titles.contains("Surf"));
	}

	// an app dropped on a group box joins that group.
	@Test
	public void dropOnGroupBoxAddsApp() {
		open(new Intent());
		press(tile("Notes"));
		release(box("Surf"));
		assertEquals(2, page("Surf").getApps().size());
		flush();
		assertEquals("[com.android.browser/.BrowserActivity, com.example.notes/.Notes]", rows("all_apps",
				"SELECT s.component FROM shortcuts s JOIN groups g ON s.group_id = g._id WHERE g.title = 'Surf' ORDER BY s.x_pos").toString());
	}

	// an app dragged onto another's cell takes it, and a group box dragged onto another takes its place.
	@Test
	public void dragRearrangesAppsAndGroups() {
		AllAppsState.getInstance().selectPage(page("Favorites"));
		open(new Intent());
		press(tile("Settings"));
		release(tile("Calculator"));
		int[] connect = centre(box("Connect"));
		press(box("Favorites"));
		release(connect);
		assertEquals(0, x("Favorites", "Settings"));
		assertEquals(0, AllAppsState.getInstance().getPages().indexOf(page("Favorites")));
		flush();
		assertEquals("[com.android.settings/.Settings|0, com.android.calculator2/.Calculator|1]", rows("all_apps",
				"SELECT s.component, s.x_pos FROM shortcuts s JOIN groups g ON s.group_id = g._id WHERE g.title = 'Favorites' ORDER BY s.x_pos").toString());
		assertEquals("[Favorites, Connect, All Apps, Surf]", rows("all_apps", "SELECT title FROM groups ORDER BY sequence").toString());
	}

	// a group renamed and recoloured from its title is renamed and recoloured on the Kite too.
	@Test
	public void renameAndRecolourReachKite() {
		reload();
		AllAppsState.getInstance().selectPage(page("Favorites"));
		open(new Intent());
		longPress(mActivity.findViewById(R.id.title_view_text));
		mActivity.findViewById(R.id.color_picker).findViewById(R.id.ColorPicker_Red).performClick();
		EditText edit = (EditText) mActivity.findViewById(R.id.color_picker).findViewById(R.id.ColorPicker_TitleEditText);
		edit.setText("Work");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
		int color = page("Work").getColor();
		long id = page("Work").getRepositoryId();
		GroupInfo tile = kiteGroup(id);
		assertEquals("Work", tile.getLabel());
		assertEquals(color, tile.getColor());
		flush();
		KiteState.getInstance().shutdown();
		assertEquals("[Work|" + color + "]", rows("kite", "SELECT label, color FROM tiles WHERE kind = 'group' AND item_id = ?", "" + id).toString());
	}

	// the waste bin takes the last app out of a group, which deletes the group on the Kite too.
	@Test
	public void wasteBinEmptiesAndDeletesGroup() {
		reload();
		long id = page("Favorites").getRepositoryId();
		AllAppsState.getInstance().selectPage(page("Favorites"));
		open(new Intent());
		press(tile("Calculator"));
		release(mActivity.findViewById(R.id.waste_bin_view));
		press(tile("Settings"));
		release(mActivity.findViewById(R.id.waste_bin_view));
		assertNull(page("Favorites"));
		assertEquals("All Apps", AllAppsState.getInstance().getSelectedPage().getTitle());
		assertNull(kiteGroup(id));
		flush();
		assertEquals("[]", rows("all_apps", "SELECT _id FROM groups WHERE _id = ? UNION SELECT _id FROM shortcuts WHERE group_id = ?", "" + id, "" + id).toString());
	}

	// an app dropped on the waste bin from All Apps asks the system to uninstall it.
	@Test
	public void wasteBinOnAllAppsAsksToUninstall() {
		open(new Intent());
		press(tile("Notes"));
		release(mActivity.findViewById(R.id.waste_bin_view));
		Intent started = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, started.getAction());
		assertEquals("package:com.example.notes", started.getDataString());
		assertEquals(6, AllAppsState.getInstance().getSelectedPage().getApps().size());
	}

	// a group box dropped on the waste bin is deleted once the user confirms.
	@Test
	public void wasteBinDeletesGroupOnConfirm() {
		open(new Intent());
		press(box("Surf"));
		release(mActivity.findViewById(R.id.waste_bin_view));
		assertTrue(page("Surf") != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(page("Surf"));
		flush();
		assertEquals("[Connect, All Apps, Favorites]", rows("all_apps", "SELECT title FROM groups ORDER BY sequence").toString());
	}

	// an app and a group dropped on the Kite overlay become Kite tiles.
	@Test
	public void dropOnKiteOverlayAddsTiles() {
		reload();
		long surf = page("Surf").getRepositoryId();
		open(new Intent());
		press(tile("Notes"));
		release(mActivity.findViewById(R.id.all_apps_kite_overlay_view));
		press(box("Surf"));
		release(mActivity.findViewById(R.id.all_apps_kite_overlay_view));
		assertTrue(kiteGroup(surf) != null);
		KiteState.getInstance().shutdown();
		assertEquals("[app|com.example.notes/.Notes|0, group||" + surf + "]", rows("kite",
				"SELECT kind, ifnull(component, ''), item_id FROM tiles WHERE component = 'com.example.notes/.Notes' OR (kind = 'group' AND item_id = ?)", "" + surf).toString());
	}

	// an app of a group removed while the launcher was off leaves the group its other apps, and the next start works too.
	@Test
	public void restartKeepsGroupOfRemovedApp() {
		reload();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(
				new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator"));
		reload();
		reload();
		assertEquals(1, page("Favorites").getApps().size());
		flush();
		assertEquals("[com.android.settings/.Settings]", rows("all_apps",
				"SELECT s.component FROM shortcuts s JOIN groups g ON s.group_id = g._id WHERE g.title = 'Favorites'").toString());
	}

	// an app whose icon is not a bitmap (an adaptive icon) shows in All Apps, goes to the Kite and a group, and stays after a restart.
	@Test
	public void adaptiveIconAppShowsAndStays() {
		App app = (App) RuntimeEnvironment.getApplication();
		app.install("com.example.maps", "com.example.maps.Maps");
		shadowOf(app.getPackageManager()).addDrawableResolution("com.example.maps", 1,
				new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE)));
		reload();
		open(new Intent());
		press(tile("Maps"));
		release(mActivity.findViewById(R.id.all_apps_kite_overlay_view));
		press(tile("Maps"));
		release(box("Surf"));
		reload();
		assertEquals(2, page("Surf").getApps().size());
		TileInfo kiteTile = KiteState.getInstance().getTiles().get(KiteState.getInstance().getTiles().size() - 1);
		assertEquals("com.example.maps/.Maps", ((AppInfo) kiteTile).getComponent().flattenToShortString());
		assertTrue(kiteTile.getBitmap() != null);
	}

	// on a first start with adaptive icons each seeded group's page shows a tile for each of its apps.
	@Test
	@Config(application = AdaptiveIconApp.class)
	public void firstStartSeededGroupsShowAdaptiveIcons() {
		open(new Intent());
		for (String title : new String[] { "Surf", "Favorites" }) {
			box(title).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			ViewGroup area = (ViewGroup) mActivity.findViewById(R.id.content_area_view);
			int shown = 0;
			for (int i = 0; i < area.getChildCount(); i++)
				shown += area.getChildAt(i).isShown() ? 1 : 0;
			assertEquals(title, page(title).getApps().size(), shown);
		}
	}

	// the options menu opens settings, the guide and group tuning, on xlarge through the Menu key's panel; the lite menu offers the full version.
	@Test
	public void optionsMenuAndSearchKey() {
		open(new Intent());
		RoboMenu menu = new RoboMenu(mActivity);
		mActivity.onCreateOptionsMenu(menu);
		mActivity.onOptionsItemSelected(menu.findItem(R.id.kite_settings_menu_item));
		assertEquals(PureBreezeSettingsActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		mActivity.onOptionsItemSelected(menu.findItem(R.id.kite_info_menu_item));
		Intent guide = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(KiteActions.GUIDE, guide.getComponent().flattenToString());
		assertFalse(guide.getBooleanExtra("samsung.smcl.kite.GUIDE_FIRST_EXEC", true));
		mActivity.onOptionsItemSelected(menu.findItem(R.id.kite_group_menu_item));
		assertEquals(KiteActions.GROUP_TUNING, shadowOf(mActivity).getNextStartedActivity().getComponent().flattenToString());
		assertTrue(mActivity.onSearchRequested());
		KiteApp.PACKAGE_NAME = "com.samsung.smcl.spblauncherlite";
		open(new Intent());
		RoboMenu lite = new RoboMenu(mActivity);
		mActivity.onCreateOptionsMenu(lite);
		mActivity.onOptionsItemSelected(lite.findItem(R.id.kite_download_menu_item));
		assertEquals("market://search?q=pname:com.samsung.smcl.spblauncher", shadowOf(mActivity).getNextStartedActivity().getDataString());
		KiteApp.PACKAGE_NAME = mPackage;
		RuntimeEnvironment.setQualifiers("xlarge-land");
		open(new Intent());
		ShadowWindowManagerImpl windows = Shadow.extract(mActivity.getWindowManager());
		int shown = windows.getViews().size();
		mActivity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		mActivity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(shown + 1, windows.getViews().size()); // the options panel
		for (int id : new int[] {R.id.kite_settings_menu_item, R.id.kite_info_menu_item, R.id.kite_group_menu_item})
			mActivity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		assertEquals(KiteActions.GROUP_TUNING, shadowOf(mActivity).getNextStartedActivity().getComponent().flattenToString()); // latest first
		assertEquals(KiteActions.GUIDE, shadowOf(mActivity).getNextStartedActivity().getComponent().flattenToString());
		assertEquals(PureBreezeSettingsActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
	}

	// equal spacing ticked on the group tuning screen spaces the boxes of the group bar that "Try it" rebuilds.
	@Test
	public void groupTuningReachesRebuiltGroupBar() {
		((KiteApp) RuntimeEnvironment.getApplication()).setGroupIconEqualSpacingEnabled(false);
		open(new Intent());
		GroupTuningSettingsActivity tuning = Robolectric.buildActivity(GroupTuningSettingsActivity.class).setup().get();
		tuning.findViewById(R.id.group_tuning_setting_checkbox_space_effect).performClick();
		tuning.findViewById(R.id.button_tryit).performClick();
		assertTrue(mActivity.isFinishing());
		open(new Intent());
		assertTrue(((GroupBoxView) box("Connect")).getTransformX() < 0); // pulled towards the selected box
	}

	// Lite: a sixth group is refused with the download dialog.
	@Test
	public void liteRefusesSixthGroup() {
		AllAppsState.getInstance().createGroupPage(4).addApp(app("com.example.notes/.Notes"));
		KiteApp.PACKAGE_NAME = "com.samsung.smcl.spblauncherlite";
		open(new Intent());
		press(tile("Calculator"));
		release(box(null));
		assertEquals(5, AllAppsState.getInstance().getPages().size());
		assertEquals(mActivity.getString(R.string.add_group_limit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	// Lite: an eleventh app is refused by its group with the download dialog.
	@Test
	public void liteRefusesEleventhAppInGroup() {
		for (int i = 0; i < 9; i++)
			page("Surf").addApp(app("com.example.app" + i + "/.Main"));
		KiteApp.PACKAGE_NAME = "com.samsung.smcl.spblauncherlite";
		open(new Intent());
		press(tile("Notes"));
		release(box("Surf"));
		assertEquals(10, page("Surf").getApps().size());
		assertEquals(mActivity.getString(R.string.add_group_items_limit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	// A refused drop: an app dropped on the All Apps box is not added and its origin is undimmed.
	@Test
	public void dropOnAllAppsBoxIsRefused() {
		AllAppsState.getInstance().selectPage(page("Favorites"));
		open(new Intent());
		press(tile("Settings"));
		release(box("All Apps"));
		assertEquals(2, page("Favorites").getApps().size());
		assertEquals(1, x("Favorites", "Settings"));
		assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.waste_bin_view).getVisibility());
	}

	// A drag cut short by leaving the screen puts the tiles back and changes nothing.
	@Test
	public void pauseCancelsDragAndRestoresLayout() {
		AllAppsState.getInstance().selectPage(page("Favorites"));
		open(new Intent());
		press(tile("Settings"));
		touch(MotionEvent.ACTION_MOVE, tile("Calculator"));
		assertEquals(1, x("Favorites", "Calculator"));
		mController.pause();
		assertEquals(0, x("Favorites", "Calculator"));
		assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.waste_bin_view).getVisibility());
		mController.resume();
		touch(MotionEvent.ACTION_UP, tile("Calculator"));
		assertEquals(2, page("Favorites").getApps().size());
		flush();
		assertEquals("[com.android.calculator2/.Calculator|0, com.android.settings/.Settings|1]", rows("all_apps",
				"SELECT s.component, s.x_pos FROM shortcuts s JOIN groups g ON s.group_id = g._id WHERE g.title = 'Favorites' ORDER BY s.x_pos").toString());
	}

	/** Commits the seeded rows and loads them again, as the app does, so the groups have their ids. */
	private void reload() {
		((KiteApp) RuntimeEnvironment.getApplication()).reloadTiles();
	}

	private void open(Intent intent) {
		mController = Robolectric.buildActivity(AppLauncherActivity.class, intent).setup();
		mActivity = mController.get();
		mRoot = mActivity.findViewById(R.id.all_apps_view);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, View v) {
		touch(action, centre(v));
	}

	private void touch(int action, int[] at) {
		if (action == MotionEvent.ACTION_DOWN)
			mDownTime = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
		mRoot.dispatchTouchEvent(ev);
		ev.recycle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Finger down on v and held until the long press starts a drag. */
	private void press(View v) {
		touch(MotionEvent.ACTION_DOWN, v);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void longPress(View v) {
		v.performLongClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Finger moved onto v and lifted there. */
	private void release(View v) {
		release(centre(v));
	}

	private void release(int[] at) {
		touch(MotionEvent.ACTION_MOVE, at);
		touch(MotionEvent.ACTION_UP, at);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * A second of frames drawn as a device draws them, at the frame's time; Robolectric draws none
	 * of its own. The bar's animations run on the wall clock, so the second passes on it too.
	 */
	public static void frames(View root) throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			root.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	private static int[] centre(View v) {
		int[] l = new int[2];
		v.getLocationOnScreen(l);
		return new int[] { l[0] + v.getWidth() / 2, l[1] + v.getHeight() / 2 };
	}

	private View tile(String cls) {
		ViewGroup area = (ViewGroup) mActivity.findViewById(R.id.content_area_view);
		for (int i = 0; i < area.getChildCount(); i++)
			if (((AppInfo) area.getChildAt(i).getTag()).getComponent().getClassName().endsWith(cls))
				return area.getChildAt(i);
		throw new AssertionError("no tile " + cls);
	}

	/** The visible group box of that title; null title = the "+" box. */
	private View box(String title) {
		ViewGroup bar = (ViewGroup) mActivity.findViewById(R.id.group_bar_view);
		for (int i = 0; i < bar.getChildCount(); i++) {
			View v = bar.getChildAt(i);
			if (v instanceof GroupBoxView && v.getVisibility() == View.VISIBLE) {
				AppPageState p = (AppPageState) ((GroupBoxView) v).getModel();
				if (title == null ? p == null : p != null && title.equals(p.getTitle()))
					return v;
			}
		}
		throw new AssertionError("no box " + title);
	}

	private static AppPageState page(String title) {
		for (AppPageState p : AllAppsState.getInstance().getPages())
			if (title.equals(p.getTitle()))
				return p;
		return null;
	}

	private static int x(String page, String cls) {
		for (AppInfo app : page(page).getApps())
			if (app.getComponent().getClassName().endsWith(cls))
				return app.getXPosition();
		throw new AssertionError("no app " + cls);
	}

	private static AppInfo app(String component) {
		AppInfo app = new AppInfo(RuntimeEnvironment.getApplication());
		app.setComponent(ComponentName.unflattenFromString(component));
		return app;
	}

	private static GroupInfo kiteGroup(long id) {
		for (TileInfo t : KiteState.getInstance().getTiles())
			if (t instanceof GroupInfo && ((GroupInfo) t).getGroupId() == id)
				return (GroupInfo) t;
		return null;
	}

	/** Commits the queued all_apps writes; the state is done with afterwards. */
	private static void flush() {
		AllAppsState.getInstance().shutdown();
	}

	private static List<String> rows(String db, String sql, String... args) {
		SQLiteDatabase d = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(db).getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		List<String> out = new ArrayList<String>();
		Cursor c = d.rawQuery(sql, args);
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++)
				row.append(i == 0 ? "" : "|").append(c.getString(i));
			out.add(row.toString());
		}
		c.close();
		d.close();
		return out;
	}
}
