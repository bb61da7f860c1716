package com.samsung.smcl.spblauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

import com.samsung.smcl.spblauncher.settings.PureBreezeSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = KiteTest.App.class)
public class KiteTest {
	static final ComponentName CLOCK = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
	static final ComponentName CLOCK_SETUP = new ComponentName("com.example.clock", "com.example.clock.Setup");
	static final ComponentName CLOCK_APP = new ComponentName("com.example.clock", "com.example.clock.Main");

	/**
	 * The app as a device starts it: the app's own 1x1 widget and a clock package with a launcher
	 * activity and a 2x1 widget that asks to be configured are installed, so the widget stack is not empty.
	 */
	public static class App extends KiteApp {
		@Override
		public void onCreate() {
			shadowOf(getPackageManager()).addActivityIfNotPresent(CLOCK_APP);
			IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(getPackageManager()).addIntentFilterForActivity(CLOCK_APP, launcher);
			shadowOf(AppWidgetManager.getInstance(this)).addInstalledProvider(
					provider(new ComponentName(this, "com.samsung.breeze.widgets.QuickStartAppWidgetProvider"), 40, null));
			shadowOf(AppWidgetManager.getInstance(this)).addInstalledProvider(provider(CLOCK, 100, CLOCK_SETUP));
			super.onCreate();
		}
	}

	static AppWidgetProviderInfo provider(ComponentName name, int minWidth, ComponentName configure) {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = name;
		info.minWidth = minWidth;
		info.minHeight = 40;
		info.configure = configure;
		return info;
	}

	private KiteApp mApp;

	@Before
	public void setUp() {
		mApp = (KiteApp) RuntimeEnvironment.getApplication();
		mApp.getSharedPreferences("KitePreferences", Context.MODE_PRIVATE).edit()
				.putBoolean("licensed", true).putBoolean("eulaAccepted", true).commit();
		KiteActivity.mKiteSettingsIsLoaded = false;
	}

	/** Starts the Kite with the fly animations off, so the frame is shown and takes touches. */
	private KiteActivity startKite() {
		mApp.getSharedPreferences("com.samsung.smcl.VindSettings", Context.MODE_PRIVATE).edit()
				.putBoolean("setting_ANIMATION_EFFECT_ENABLED", false).commit();
		KiteActivity kite = Robolectric.buildActivity(KiteActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return kite;
	}

	private static KiteContentView content(Activity kite) {
		return (KiteContentView) kite.findViewById(R.id.content_view);
	}

	/** The view of a tile: views are added in the order of the tiles. */
	public static View tileView(KiteContentView content, TileInfo tile) {
		return content.getChildAt(KiteState.getInstance().getTiles().indexOf(tile));
	}

	private static TileInfo tile(Class<?> kind) {
		for (TileInfo t : KiteState.getInstance().getTiles()) {
			if (kind.isInstance(t)) {
				return t;
			}
		}
		return null;
	}

	private static void touch(View v, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** Taps the middle of a tile view, as a finger does. */
	public static void tap(KiteContentView content, View tile) {
		int x = (tile.getLeft() + tile.getRight()) / 2;
		int y = (tile.getTop() + tile.getBottom()) / 2;
		touch(content, MotionEvent.ACTION_DOWN, x, y);
		touch(content, MotionEvent.ACTION_UP, x, y);
	}

	/** Long-presses a tile view and drags it across the Kite to a point on screen, then lifts. */
	private static void drag(Activity kite, View tile, int toX, int toY) {
		View layer = kite.findViewById(R.id.drag_layer);
		int[] at = new int[2];
		tile.getLocationOnScreen(at);
		touch(layer, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
		tile.performLongClick();
		touch(layer, MotionEvent.ACTION_MOVE, toX, toY);
		touch(layer, MotionEvent.ACTION_UP, toX, toY);
		ShadowLooper.idleMainLooper();
	}

	/** Flushes the queued writes and reads one column of the kite database. */
	public static String column(String sql) {
		KiteState.getInstance().shutdown();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("kite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, null);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return value;
	}

	// the Kite opens, shows a view per tile, hands its views to KiteApp, flies in, and lets go on destroy
	@Test
	public void showKite() {
		ActivityController<KiteActivity> controller = Robolectric.buildActivity(KiteActivity.class).setup();
		KiteActivity kite = controller.get();
		assertSame(kite, mApp.getKiteActivity());
		assertSame(kite.findViewById(R.id.drag_layer), mApp.getKiteView());
		assertSame(kite.findViewById(R.id.waste_bin_samsung), mApp.getWastebinView());
		assertEquals(KiteState.getInstance().getTiles().size(), content(kite).getChildCount());
		KiteView view = (KiteView) mApp.getKiteView();
		assertTrue(view.isFlyInAnimationPending() || view.isAnimationRunning());
		ViewGroup box = (ViewGroup) kite.findViewById(R.id.tile_box);
		int widgets = box.getChildCount();

		controller.pause().stop().destroy();
		assertNull(mApp.getKiteActivity());
		assertNull(mApp.getKiteView());
		mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.clock")));
		ShadowLooper.idleMainLooper();
		assertEquals(widgets, box.getChildCount());
	}

	// with no widget to offer, the Kite still opens, with an empty widget stack
	@Test
	@Config(application = KiteApp.class)
	public void emptyWidgetStackStillOpens() {
		KiteActivity kite = startKite();
		assertEquals(0, ((ViewGroup) kite.findViewById(R.id.tile_box)).getChildCount());
		assertTrue(content(kite).isShown());
	}

	// tapping a group tile opens All Apps at that group
	@Test
	public void tapGroupTileOpensItsGroup() {
		KiteActivity kite = startKite();
		GroupInfo group = (GroupInfo) tile(GroupInfo.class);
		tap(content(kite), tileView(content(kite), group));

		Intent next = shadowOf(kite).getNextStartedActivity();
		assertEquals(AppLauncherActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(group.getGroupId(), next.getLongExtra("samsung.smcl.kite.GROUP_ID", -1));
	}

	/** Adds the clock widget tile; its widget id will be 7. */
	private WidgetInfo addClockTile() {
		WidgetInfo clock = new WidgetInfo(mApp);
		clock.setComponent(CLOCK);
		KiteState.getInstance().addTile(clock);
		shadowOf(KiteAppWidgetHost.getInstance()).setAppWidgetIdToAllocate(7);
		return (WidgetInfo) tile(WidgetInfo.class);
	}

	// tapping a widget tile that needs configuring starts its configure screen; its OK marks it configured
	@Test
	public void tapUnconfiguredWidgetConfiguresIt() {
		KiteActivity kite = startKite();
		WidgetInfo clock = addClockTile();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		tap(content(kite), tileView(content(kite), clock));

		ShadowActivity.IntentForResult configure = shadowOf(kite).getNextStartedActivityForResult();
		assertEquals(CLOCK_SETUP, configure.intent.getComponent());
		assertEquals(7, configure.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		shadowOf(kite).receiveResult(configure.intent, Activity.RESULT_OK, new Intent());
		assertFalse(clock.isConfigureNeeded());
		assertEquals("7", column("SELECT item_id FROM tiles WHERE kind='widget'"));
	}

	// a configure screen left without OK frees the widget id again
	@Test
	public void cancelledConfigureUnbindsTheWidget() {
		KiteActivity kite = startKite();
		WidgetInfo clock = addClockTile();
		kite.configureTile(clock);

		ShadowActivity.IntentForResult configure = shadowOf(kite).getNextStartedActivityForResult();
		shadowOf(kite).receiveResult(configure.intent, Activity.RESULT_CANCELED, null);
		assertEquals(0, clock.getAppWidgetId());
		assertTrue(clock.isConfigureNeeded());
	}

	// dragging a tile to a middle cell of the first row moves it there, its neighbours close the gap, and the new place is stored
	@Test
	public void dragTileToAMiddleCell() {
		KiteActivity kite = startKite();
		GroupInfo group = new GroupInfo(mApp);
		group.setGroupId(100);
		KiteState.getInstance().addTile(group);
		ShadowLooper.idleMainLooper();
		TileInfo first = KiteState.getInstance().getTiles().get(0);
		TileInfo second = KiteState.getInstance().getTiles().get(1);
		TileInfo third = KiteState.getInstance().getTiles().get(2);
		View view = tileView(content(kite), first);
		int[] at = new int[2];
		content(kite).getLocationOnScreen(at);
		drag(kite, view, at[0] + 2 * view.getWidth() + 5, at[1] + 5);

		assertEquals(0, second.getXPosition());
		assertEquals(1, third.getXPosition());
		assertEquals(2, first.getXPosition());
		assertEquals("2", column("SELECT x_pos FROM tiles WHERE kind='group' AND item_id=" + ((GroupInfo) first).getGroupId()));
	}

	// dropping a tile on the waste bin removes it from the Kite and from the database
	@Test
	public void dropTileOnWasteBin() {
		KiteActivity kite = startKite();
		TileInfo first = KiteState.getInstance().getTiles().get(0);
		View bin = kite.findViewById(R.id.waste_bin_samsung);
		int children = content(kite).getChildCount();
		int[] at = new int[2];
		bin.getLocationOnScreen(at);
		drag(kite, tileView(content(kite), first), at[0] + bin.getWidth() / 2, at[1] + bin.getHeight() / 2);

		assertFalse(KiteState.getInstance().getTiles().contains(first));
		assertEquals(children - 1, content(kite).getChildCount());
		assertTrue(mApp.getDirtyFlag());
		assertEquals("0", column("SELECT count(*) FROM tiles WHERE kind='group' AND item_id=" + ((GroupInfo) first).getGroupId()));
	}

	// the All Apps button opens All Apps and closes the Kite
	@Test
	public void allAppsButtonLeavesTheKite() {
		KiteActivity kite = startKite();
		kite.findViewById(R.id.apps_button).performClick();

		Intent next = shadowOf(kite).getNextStartedActivity();
		assertEquals(AppLauncherActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(kite.isFinishing());
	}

	// the Menu key shows the settings bar and Back hides it before the Kite leaves; a tap on the bar opens Settings
	@Test
	public void menuKeyShowsSettingsBar() {
		KiteActivity kite = startKite();
		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		kite.dispatchKeyEvent(menu);
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(mApp.getSystemService(Context.WINDOW_SERVICE))).getViews();
		View bar = windows.get(windows.size() - 1);
		assertTrue(bar instanceof VindSettingMenuView);
		kite.onBackPressed();
		assertFalse(kite.isFinishing());
		// The bar's window goes when its out-animation ends; no frames draw here, so the test ends it.
		bar.findViewById(R.id.top_view).getAnimation().getTransformation(Long.MAX_VALUE, new Transformation());

		kite.dispatchKeyEvent(menu);
		View screen = kite.getWindow().getDecorView();
		touch(screen, MotionEvent.ACTION_DOWN, 10, screen.getHeight() - 1);
		Intent settings = shadowOf(kite).getNextStartedActivity();
		assertEquals(PureBreezeSettingsActivity.class.getName(), settings.getComponent().getClassName());
		kite.onBackPressed();
		assertTrue(kite.isFinishing());
	}

	// the tile box opens the add dialog; its widget choice goes through the system picker to a widget tile
	@Test
	public void addWidgetThroughThePicker() {
		KiteActivity kite = startKite();
		shadowOf(KiteAppWidgetHost.getInstance()).setAppWidgetIdToAllocate(21);
		kite.findViewById(R.id.tile_box).performClick();
		AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(add).clickOnItem(0);

		ShadowActivity.IntentForResult pick = shadowOf(kite).getNextStartedActivityForResult();
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.getAction());
		int id = pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		assertEquals(21, id);
		AppWidgetProviderInfo quickStart = provider(new ComponentName(mApp, "com.samsung.breeze.widgets.QuickStartAppWidgetProvider"), 40, null);
		shadowOf(AppWidgetManager.getInstance(mApp)).addBoundWidget(id, quickStart);
		shadowOf(kite).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));

		WidgetInfo widget = (WidgetInfo) tile(WidgetInfo.class);
		assertEquals(id, widget.getAppWidgetId());
		assertEquals(String.valueOf(id), column("SELECT item_id FROM tiles WHERE kind='widget'"));
	}

	// the add dialog's shortcut choice goes through the system shortcut picker to a shortcut tile
	@Test
	public void addShortcutThroughThePicker() {
		KiteActivity kite = startKite();
		kite.showAddDialog();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);

		ShadowActivity.IntentForResult pick = shadowOf(kite).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.intent.getAction());
		Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName("com.example.web", "com.example.web.Bookmark");
		shadowOf(kite).receiveResult(pick.intent, Activity.RESULT_OK, create);
		ShadowActivity.IntentForResult made = shadowOf(kite).getNextStartedActivityForResult();
		assertEquals(create.getComponent(), made.intent.getComponent());
		Intent shortcut = new Intent()
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://a.example")))
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "A")
				.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		shadowOf(kite).receiveResult(made.intent, Activity.RESULT_OK, shortcut);
		ShadowLooper.idleMainLooper();

		assertEquals("A", ((ShortcutInfo) tile(ShortcutInfo.class)).getLabel());
		assertEquals("1", column("SELECT count(*) FROM shortcut_tiles WHERE label='A' AND bitmap IS NOT NULL"));
	}

	// Lite version: a Kite holding 12 tiles offers the download dialog instead of the add dialog
	@Test
	public void liteKiteAtTheLimitOffersTheFullVersion() {
		KiteActivity kite = startKite();
		String name = KiteApp.PACKAGE_NAME;
		KiteApp.PACKAGE_NAME = name + ".lite";
		try {
			for (int i = KiteState.getInstance().getTiles().size(); i < KiteApp.MAX_KITE_WIDGET_NUMBER_UNPAID; i++) {
				GroupInfo group = new GroupInfo(mApp);
				group.setGroupId(100 + i);
				KiteState.getInstance().addTile(group);
			}
			kite.showAddDialog();
		} finally {
			KiteApp.PACKAGE_NAME = name;
		}
		assertEquals(mApp.getString(R.string.add_kite_items_limit),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
	}

	// KiteLayout: a new tile takes the first free cell, row by row; a wide tile skips rows it cannot fit
	@Test
	public void newTilesFillTheFirstFreeCells() {
		KiteLayout layout = new KiteLayout(mApp);
		int columns = layout.getXCellCount();
		TileInfo[] ones = new TileInfo[columns - 1];
		for (int i = 0; i < ones.length; i++) {
			ones[i] = new TileInfo(mApp, "app");
			layout.addTile(ones[i], true);
			assertEquals(i, ones[i].getXPosition());
			assertEquals(0, ones[i].getYPosition());
		}
		WidgetInfo wide = new WidgetInfo(mApp);
		wide.setComponent(CLOCK);
		layout.addTile(wide, true);
		assertEquals(0, wide.getXPosition());
		assertEquals(1, wide.getYPosition());
		TileInfo last = new TileInfo(mApp, "app");
		layout.addTile(last, true);
		assertEquals(columns - 1, last.getXPosition());
		assertEquals(0, last.getYPosition());
	}

	// KiteLayout: removing a tile closes its gap; a drag that is not dropped puts the other tiles back
	@Test
	public void removalClosesGapsAndAFailedDragReverts() {
		KiteLayout layout = new KiteLayout(mApp);
		TileInfo a = new TileInfo(mApp, "app");
		TileInfo b = new TileInfo(mApp, "app");
		layout.addTile(a, true);
		layout.addTile(b, true);
		layout.dragTile(b, 0f, 0f);
		assertEquals(1, a.getXPosition());
		layout.dragCompleted(false);
		assertEquals(0, a.getXPosition());
		assertEquals(1, b.getXPosition());

		layout.removeTile(a);
		assertEquals(0, b.getXPosition());
	}

	// a touch on a tile that is cancelled is no tap and opens nothing
	@Test
	public void cancelledTouchOpensNoTile() {
		KiteActivity kite = startKite();
		View group = tileView(content(kite), tile(GroupInfo.class));
		int x = (group.getLeft() + group.getRight()) / 2, y = (group.getTop() + group.getBottom()) / 2;
		touch(content(kite), MotionEvent.ACTION_DOWN, x, y);
		touch(content(kite), MotionEvent.ACTION_CANCEL, x, y);
		assertNull(shadowOf(kite).getNextStartedActivity());
	}
}
