package com.samsung.smcl.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.samsung.smcl.allapps.AllAppsTest;
import com.samsung.smcl.spbcommon.dnd.DragView;
import com.samsung.smcl.spbcommon.groupbar.widget.ScrollableViewGroup;
import com.samsung.smcl.spblauncher.AppLauncherActivity;
import com.samsung.smcl.spblauncher.KiteActivity;
import com.samsung.smcl.spblauncher.KiteContentView;
import com.samsung.smcl.spblauncher.KiteEditReceiver;
import com.samsung.smcl.spblauncher.KiteState;
import com.samsung.smcl.spblauncher.KiteTest;
import com.samsung.smcl.spblauncher.PhotoInfo;
import com.samsung.smcl.spblauncher.TileInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowViewAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The photos screens, the SD card receiver and the all_photos database, over a media library that
 * the test gives as the host's "media" provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotosTest.ShadowSwitcher.class)
public class PhotosTest {

	/** Robolectric's ViewAnimator shadow keeps the shown child apart; a device's ViewSwitcher gives the other one as next. */
	@Implements(ViewSwitcher.class)
	public static class ShadowSwitcher extends ShadowViewAnimator {
		@RealObject
		ViewSwitcher mReal;

		@Implementation
		protected View getNextView() {
			return mReal.getChildAt(mReal.getDisplayedChild() == 0 ? 1 : 0);
		}
	}

	/** The host's media library: images, their thumbnails and videos, in an in-memory database. */
	public static class FakeMedia extends ContentProvider {
		static SQLiteDatabase sDb;

		@Override
		public boolean onCreate() {
			sDb = SQLiteDatabase.create(null);
			sDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, orientation INTEGER,"
					+ " mime_type TEXT, latitude REAL, longitude REAL, datetaken INTEGER, date_modified INTEGER)");
			sDb.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, image_id INTEGER, kind INTEGER,"
					+ " width INTEGER, height INTEGER, _data TEXT)");
			sDb.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, duration INTEGER,"
					+ " mime_type TEXT, latitude REAL, longitude REAL, datetaken INTEGER, date_modified INTEGER,"
					+ " resolution TEXT)");
			return true;
		}

		private static String table(Uri uri) {
			List<String> s = uri.getPathSegments();
			return s.get(1).equals("video") ? (s.get(2).equals("media") ? "video" : "vthumbs") : s.get(2).equals("media") ? "images" : "thumbnails";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (table(uri).equals("vthumbs")) {
				return null;
			}
			Cursor c = sDb.query(table(uri), projection, selection, args, null, null, sort);
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			if (uri.getPathSegments().size() > 3) {
				where = (table(uri).equals("thumbnails") ? "image_id=" : "_id=") + uri.getLastPathSegment();
			}
			int n = table(uri).equals("vthumbs") ? 0 : sDb.delete(table(uri), where, args);
			getContext().getContentResolver().notifyChange(uri, null);
			return n;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	private Application mApp;
	private long mDownTime;
	private final long[] mTimes = {1299326400000L, 1299412800000L, 1301659200000L}; // 2011-03-05, 03-06, 04-01

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		// a device tells the gallery's selection after layout, not inside setSelection
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		resetStatics();
		Robolectric.setupContentProvider(FakeMedia.class, "media");
		for (int i = 0; i < 3; i++) {
			addImage(i + 1, mTimes[i]);
		}
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		resetStatics();
	}

	private static void resetStatics() throws Exception {
		Field cache = PhotoManager.class.getDeclaredField("mCache");
		cache.setAccessible(true);
		if (cache.get(null) != null) {
			((ThumbCache) cache.get(null)).stopThread();
		}
		cache.set(null, null);
		Field mgr = PhotoManager.class.getDeclaredField("mInstance");
		mgr.setAccessible(true);
		mgr.set(null, null);
		Field state = AllPhotosState.class.getDeclaredField("mInstance");
		state.setAccessible(true);
		state.set(null, null);
		ScrollableViewGroup.groupBarApp = null;
	}

	/** The photos screens are reached from All Apps, which gives the group bars their settings. */
	private static void openLauncher() {
		Robolectric.buildActivity(AppLauncherActivity.class).setup();
	}

	private DragView dragView(Activity act) {
		return new DragView(act, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 0, 0, 0, 0, 10, 10);
	}

	private void addImage(long id, long time) throws Exception {
		File f = new File(mApp.getFilesDir(), "img" + id + ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ContentValues v = new ContentValues();
		v.put("_id", id);
		v.put("_data", f.getPath());
		v.put("orientation", 0);
		v.put("mime_type", "image/jpeg");
		v.put("datetaken", time);
		v.put("date_modified", time / 1000);
		FakeMedia.sDb.insert("images", null, v);
	}

	private SQLiteDatabase photosDb() {
		AllPhotosState.getInstance().shutdown();
		return SQLiteDatabase.openDatabase(mApp.getDatabasePath("all_photos").getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	private static <T extends View> T find(View v, Class<T> c, Object model) {
		if (c.isInstance(v) && (model == null || v.getTag() == model)) {
			return c.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c, model);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static Set<Long> ids(Long... ids) {
		return new HashSet<Long>(Arrays.asList(ids));
	}

	private ActivityOverview overview() {
		return Robolectric.buildActivity(ActivityOverview.class, new Intent().putExtra("view", "month")).setup().get();
	}

	// the overview opens in the month view, back replaces it with the year view, back again closes it
	@Test
	public void overviewMonthBackToYearThenClose() {
		ActivityOverview act = overview();
		act.onBackPressed();
		assertFalse(act.isFinishing());
		assertEquals(1, find(act.getWindow().getDecorView(), ViewOverviewAnimator.class, null).getChildCount());
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	// a selection and the menu key open the menu; its Contact item asks to attach the photo
	@Test
	public void overviewSelectionMenuContact() {
		ActivityOverview act = overview();
		AllPhotosState.getInstance().getSelectedPage().getSelectionBucket().add(2L);
		act.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		MenuLayer menu = (MenuLayer) act.findViewById(R.id.menu_layer_id);
		assertTrue(menu.isMenuOpen());
		ListView list = (ListView) menu.getChildAt(0);
		list.performItemClick(null, 1, 0);
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_ATTACH_DATA, started.getAction());
		assertEquals("content://media/external/images/media/2", started.getData().toString());
		assertFalse(menu.isMenuOpen());
		assertTrue(AllPhotosState.getInstance().getSelectedPage().getSelectionBucket().isEmpty());
	}

	// the day view opens at an index and the month button hands that index back
	@Test
	public void dayViewReturnsIndex() {
		AllPhotosState.setContext(mApp);
		ActivityDay act = Robolectric.buildActivity(ActivityDay.class, new Intent().putExtra("index", 1)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		act.findViewById(R.id.month_view_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals(1, shadowOf(act).getResultIntent().getIntExtra("index", -1));
	}

	// the slideshow steps to the next photo after 3.5 s; the contact item attaches the shown photo
	@Test
	public void daySlideshowAndContact() {
		AllPhotosState.setContext(mApp);
		ActivityDay act = Robolectric.buildActivity(ActivityDay.class, new Intent().putExtra("index", 0)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		act.StartSlideShow();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
		Gallery gallery = (Gallery) act.findViewById(R.id.image_gallery);
		assertEquals(1, gallery.getSelectedItemPosition());
		act.onBackPressed();
		act.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_contact));
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_ATTACH_DATA, started.getAction());
		assertEquals("content://media/external/images/media/2", started.getData().toString());
	}

	// the full-screen view opens at the photo named by its id, its page filling the view, and hands that position back on back
	@Test
	public void fullScreenReturnsIndex() {
		AllPhotosState.setContext(mApp);
		ActivityFullScreen act = Robolectric.buildActivity(ActivityFullScreen.class,
				new Intent().putExtra("mediaID", 3L)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewSwitcher sw = find(act.getWindow().getDecorView(), ViewSwitcher.class, null);
		assertEquals(sw.getHeight(), sw.getCurrentView().getHeight());
		act.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals(2, shadowOf(act).getResultIntent().getIntExtra("index", -1));
	}

	// photos dropped on a group box join it, a tap selects it, a move reorders it; all kept over a restart
	@Test
	public void groupDropSelectMovePersist() throws Exception {
		AllPhotosState.setContext(mApp);
		PhotoGroupPageState group = AllPhotosState.getInstance().createGroupPage(1);
		openLauncher();
		ActivityOverview act = overview();
		ViewGroupBox box = find(act.getWindow().getDecorView(), ViewGroupBox.class, group);
		box.onDrop(null, 0, 0, 0, 0, null, ids(2L, 3L));
		box.performClick();
		AllPhotosState.getInstance().movePage(group, 0);
		assertEquals(group, AllPhotosState.getInstance().getSelectedPage());
		SQLiteDatabase db = photosDb();
		Cursor c = db.rawQuery("SELECT g.title, g.sequence, g.is_selected, i.item_id FROM groups g JOIN images i"
				+ " ON i.group_id = g._id ORDER BY i.item_id", null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals(group.getTitle(), c.getString(0));
		assertEquals(0, c.getInt(1));
		assertEquals(1, c.getInt(2));
		assertEquals(2, c.getLong(3));
		db.close();
		resetStatics();
		AllPhotosState.setContext(mApp);
		PhotoPageState loaded = AllPhotosState.getInstance().getPages().get(0);
		assertEquals(group.getTitle(), loaded.getTitle());
		assertEquals(2, loaded.getPhotos().size());
	}

	// renaming a group in its title's colour picker stores the title and tells the Kite
	@Test
	public void groupRenameThroughTitle() throws Exception {
		PhotoGroupPageState group = groupOfPhoto1();
		openLauncher();
		ActivityOverview act = overview();
		AllPhotosState.getInstance().selectPage(group);
		View shown = find(act.getWindow().getDecorView(), ViewOverviewAnimator.class, null).getCurrentView();
		ViewTitle title = find(shown, ViewTitle.class, null);
		title.mTitleLabel.performLongClick();
		EditText edit = (EditText) title.mColorPicker.findViewById(R.id.ColorPicker_TitleEditText);
		edit.setText("Trips");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Trips", group.getTitle());
		Intent sent = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
		assertEquals("com.samsung.smcl.spbcommon.MODIFY_PHOTO", sent.getAction());
		assertEquals("group", sent.getStringExtra("com.samsung.smcl.spbcommon.PHOTO_TYPE"));
		assertEquals(new File(mApp.getFilesDir(), "img1.jpg").getPath(), sent.getStringExtra("com.samsung.smcl.spbcommon.PHOTO_PATH"));
		assertEquals(1L, sent.getLongExtra("com.samsung.smcl.spbcommon.PHOTO_ID", -1));
		SQLiteDatabase db = photosDb();
		Cursor c = db.rawQuery("SELECT title FROM groups WHERE _id = " + group.getRepositoryId(), null);
		c.moveToFirst();
		assertEquals("Trips", c.getString(0));
		db.close();
	}

	// a photo dragged onto a group box that was there when the overview opened joins that group
	@Test
	public void photoDraggedOntoGroupBoxJoinsIt() {
		AllPhotosState.setContext(mApp);
		PhotoGroupPageState group = AllPhotosState.getInstance().createGroupPage(1);
		openLauncher();
		ActivityOverview act = overview();
		press(act, find(act.getWindow().getDecorView(), ViewImageWithBadge.class, null));
		release(act, box(act, group));
		assertEquals(1, group.getPhotos().size());
	}

	// an overview opened again after one was closed makes new groups on "+", one after the other
	@Test
	public void reopenedOverviewMakesTwoGroups() throws Exception {
		openLauncher();
		Robolectric.buildActivity(ActivityOverview.class, new Intent().putExtra("view", "month")).setup().pause().stop().destroy();
		ActivityOverview act = overview();
		press(act, find(act.getWindow().getDecorView(), ViewImageWithBadge.class, null));
		release(act, box(act, null));
		AllAppsTest.frames(act.getWindow().getDecorView());
		press(act, find(act.getWindow().getDecorView(), ViewImageWithBadge.class, null));
		release(act, box(act, null));
		SQLiteDatabase db = photosDb();
		assertEquals(2, db.rawQuery("SELECT DISTINCT group_id FROM images", null).getCount());
		db.close();
	}

	/** The visible box of that page in the overview's group bar; null = the "+" box. */
	private static ViewGroupBox box(Activity act, PhotoPageState page) {
		ViewGroup bar = (ViewGroup) act.findViewById(R.id.group_bar_view);
		for (int i = 0; i < bar.getChildCount(); i++) {
			View v = bar.getChildAt(i);
			if (v instanceof ViewGroupBox && v.getVisibility() == View.VISIBLE && ((ViewGroupBox) v).getModel() == page) {
				return (ViewGroupBox) v;
			}
		}
		throw new AssertionError("no box " + page);
	}

	/** Finger down on v and held until the long press starts a drag. */
	private void press(Activity act, View v) {
		mDownTime = SystemClock.uptimeMillis();
		touch(act, MotionEvent.ACTION_DOWN, v);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Finger moved onto v and lifted there. */
	private void release(Activity act, View v) {
		touch(act, MotionEvent.ACTION_MOVE, v);
		touch(act, MotionEvent.ACTION_UP, v);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void touch(Activity act, int action, View v) {
		int[] l = new int[2];
		v.getLocationOnScreen(l);
		MotionEvent ev = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action, l[0] + v.getWidth() / 2, l[1] + v.getHeight() / 2, 0);
		act.getWindow().getDecorView().dispatchTouchEvent(ev);
		ev.recycle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** A group holding photo 1, once the background batch has given it its row id. */
	private PhotoGroupPageState groupOfPhoto1() throws InterruptedException {
		AllPhotosState.setContext(mApp);
		PhotoGroupPageState group = AllPhotosState.getInstance().createGroupPage(1);
		PhotoInfo pi = new PhotoInfo(mApp);
		pi.setPhotoId(1);
		group.addPhoto(pi);
		Thread.sleep(5500);
		return group;
	}

	// photos dropped on the bin from All Photos are deleted from the library once confirmed
	@Test
	public void wasteBinDeletesFromLibrary() {
		ActivityOverview act = overview();
		ViewWasteBin bin = (ViewWasteBin) act.findViewById(R.id.allPhotosWasteBin);
		bin.onDrop(null, 0, 0, 0, 0, dragView(act), ids(2L));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Cursor c = FakeMedia.sDb.rawQuery("SELECT _id FROM images", null);
		assertEquals(2, c.getCount());
		c = FakeMedia.sDb.rawQuery("SELECT _id FROM images WHERE _id = 2", null);
		assertEquals(0, c.getCount());
	}

	// a group box dropped on the bin deletes the group and asks the Kite to drop its tile
	@Test
	public void wasteBinDeletesGroup() throws Exception {
		PhotoGroupPageState group = groupOfPhoto1();
		ActivityOverview act = overview();
		((ViewWasteBin) act.findViewById(R.id.allPhotosWasteBin)).onDrop(null, 0, 0, 0, 0, dragView(act), group);
		assertFalse(AllPhotosState.getInstance().getPages().contains(group));
		Intent sent = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
		assertEquals("com.samsung.smcl.spbcommon.DELETE_PHOTO", sent.getAction());
		assertEquals("group", sent.getStringExtra("com.samsung.smcl.spbcommon.PHOTO_TYPE"));
		assertEquals(group.getRepositoryId(), sent.getLongExtra("com.samsung.smcl.spbcommon.GROUP_ID", -1));
		SQLiteDatabase db = photosDb();
		assertEquals(1, db.rawQuery("SELECT _id FROM groups", null).getCount());
		assertEquals(0, db.rawQuery("SELECT _id FROM images", null).getCount());
		db.close();
	}

	// a photo dropped on the Kite overlay becomes a Kite photo tile with the photo's file
	@Test
	public void kiteOverlaySendsPhoto() {
		ActivityOverview act = overview();
		((ViewKiteOverlay) act.findViewById(R.id.kiteOverlay)).onDrop(null, 0, 0, 0, 0, null, ids(2L));
		Intent sent = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
		assertEquals("com.samsung.smcl.spbcommon.ADD_PHOTO", sent.getAction());
		assertEquals(2L, sent.getLongExtra("com.samsung.smcl.spbcommon.PHOTO_ID", -1));
		assertEquals(new File(mApp.getFilesDir(), "img2.jpg").getPath(), sent.getStringExtra("com.samsung.smcl.spbcommon.PHOTO_PATH"));
		new KiteEditReceiver().onReceive(mApp, sent);
		boolean found = false;
		for (TileInfo t : KiteState.getInstance().getTiles()) {
			found |= t instanceof PhotoInfo && ((PhotoInfo) t).getPhotoId() == 2L;
		}
		assertTrue(found);
	}

	// a photo group sent to the Kite becomes a group tile with its first photo, title and colour in the kite database
	@Test
	public void kiteOverlaySendsGroup() throws Exception {
		PhotoGroupPageState group = groupOfPhoto1();
		((ViewKiteOverlay) overview().findViewById(R.id.kiteOverlay)).onDrop(null, 0, 0, 0, 0, null, group);
		new KiteEditReceiver().onReceive(mApp, shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1));
		assertEquals("1|" + group.getTitle() + "|" + group.getColor(),
				KiteTest.column("SELECT item_id || '|' || label || '|' || color FROM pixie_tiles WHERE group_id = " + group.getRepositoryId()));
	}

	/** Opens the screen that the package manager resolves for an intent, with that intent. */
	private Activity open(Intent intent) throws Exception {
		String name = mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	// Kite photo tiles: a tap on a group tile opens the overview at that group, on a photo tile the full-screen view at that photo
	@Test
	@Config(application = KiteTest.App.class)
	public void kitePhotoTilesOpenPhotoScreens() throws Exception {
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		PhotoGroupPageState group = groupOfPhoto1();
		ViewKiteOverlay overlay = (ViewKiteOverlay) overview().findViewById(R.id.kiteOverlay);
		overlay.onDrop(null, 0, 0, 0, 0, null, group);
		overlay.onDrop(null, 0, 0, 0, 0, null, ids(3L));
		mApp.getSharedPreferences("KitePreferences", 0).edit().putBoolean("licensed", true).putBoolean("eulaAccepted", true).commit();
		mApp.getSharedPreferences("com.samsung.smcl.VindSettings", 0).edit().putBoolean("setting_ANIMATION_EFFECT_ENABLED", false).commit();
		KiteActivity kite = Robolectric.buildActivity(KiteActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		KiteContentView content = (KiteContentView) kite.findViewById(R.id.content_view);
		List<TileInfo> tiles = KiteState.getInstance().getTiles();
		KiteTest.tap(content, KiteTest.tileView(content, tiles.get(tiles.size() - 2)));
		ActivityOverview page = (ActivityOverview) open(shadowOf(kite).getNextStartedActivity());
		View shown = find(page.getWindow().getDecorView(), ViewOverviewAnimator.class, null).getCurrentView();
		assertEquals(group.getTitle(), find(shown, ViewTitle.class, null).mTitleLabel.getText().toString());
		KiteTest.tap(content, KiteTest.tileView(content, tiles.get(tiles.size() - 1)));
		ActivityFullScreen full = (ActivityFullScreen) open(shadowOf(kite).getNextStartedActivity());
		full.onBackPressed();
		assertEquals(2, shadowOf(full).getResultIntent().getIntExtra("index", -1));
	}

	// after the card loses a photo, the media broadcast drops it, and the group it emptied
	@Test
	public void cardRemovedDropsMissingPhotos() {
		AllPhotosState.setContext(mApp);
		PhotoGroupPageState group = AllPhotosState.getInstance().createGroupPage(1);
		PhotoInfo pi = new PhotoInfo(mApp);
		pi.setPhotoId(3);
		group.addPhoto(pi);
		mApp.getContentResolver().delete(Uri.parse("content://media/external/images/media/3"), null, null);
		new MediaUserActionReceiver().onReceive(mApp, new Intent(Intent.ACTION_MEDIA_UNMOUNTED));
		assertFalse(AllPhotosState.getInstance().getPages().contains(group));
		assertEquals(2, PhotoManager.getInstance(null).getPhotoSetsByTime().getCount());
		SQLiteDatabase db = photosDb();
		assertEquals(1, db.rawQuery("SELECT _id FROM groups", null).getCount());
		assertEquals(0, db.rawQuery("SELECT _id FROM images", null).getCount());
		db.close();
	}

	// at the next start a stored membership whose photo the library no longer has is dropped
	@Test
	public void loadDropsPhotosGoneFromLibrary() throws Exception {
		AllPhotosState.setContext(mApp);
		PhotoGroupPageState group = AllPhotosState.getInstance().createGroupPage(1);
		ActivityOverview act = overview();
		find(act.getWindow().getDecorView(), ViewGroupBox.class, group).onDrop(null, 0, 0, 0, 0, null, ids(1L, 3L));
		AllPhotosState.getInstance().shutdown();
		resetStatics();
		FakeMedia.sDb.delete("images", "_id = 3", null);
		AllPhotosState.setContext(mApp);
		PhotoPageState loaded = AllPhotosState.getInstance().getPages().get(1);
		assertEquals(group.getTitle(), loaded.getTitle());
		assertEquals(1, loaded.getPhotos().size());
		assertEquals(1L, loaded.getPhotos().get(0).getPhotoId());
	}

	// Photos has a launcher entry of its own, under its own label; it opens at the year view
	@Test
	public void photosLauncherEntry() {
		PackageManager pm = mApp.getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName());
		ResolveInfo entry = null;
		for (ResolveInfo ri : pm.queryIntentActivities(main, 0)) {
			entry = ri.activityInfo.name.equals(ActivityOverview.class.getName()) ? ri : entry;
		}
		assertEquals("Photos", entry.loadLabel(pm).toString());
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		ActivityOverview act = Robolectric.buildActivity(ActivityOverview.class, main).setup().get();
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	// Photos opened from its launcher entry, with no All Apps in the process, makes a group and a tap on its box selects it
	@Test
	public void launcherOpenedPhotosSelectsNewGroup() throws Exception {
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		ActivityOverview act = Robolectric.buildActivity(ActivityOverview.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		ViewYearList years = find(act.getWindow().getDecorView(), ViewYearList.class, null);
		press(act, years.getChildAt(years.getHeaderViewsCount()));
		release(act, box(act, null));
		AllAppsTest.frames(act.getWindow().getDecorView());
		PhotoPageState group = AllPhotosState.getInstance().getPages().get(1);
		assertTrue(group.isGroup());
		box(act, group).performClick();
		assertEquals(group, AllPhotosState.getInstance().getSelectedPage());
	}

	// with an empty library the month view still opens at a time, and back goes to the year view
	@Test
	public void emptyLibraryMonthAndYear() {
		FakeMedia.sDb.delete("images", null, null);
		ActivityOverview act = Robolectric.buildActivity(ActivityOverview.class,
				new Intent().putExtra("view", "month").putExtra("timestamp", 201103)).setup().get();
		act.onBackPressed();
		assertFalse(act.isFinishing());
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	// renaming a group that holds no photo keeps the title and still tells the Kite
	@Test
	public void emptyGroupRename() throws Exception {
		AllPhotosState.setContext(mApp);
		PhotoGroupPageState group = AllPhotosState.getInstance().createGroupPage(1);
		Thread.sleep(5500);
		group.setTitle("Empty");
		assertEquals("Empty", group.getTitle());
		Intent sent = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
		assertEquals("com.samsung.smcl.spbcommon.MODIFY_PHOTO", sent.getAction());
	}

	// a selection holding a photo the library no longer has still adds the others to the group box
	@Test
	public void groupDropSkipsMissingPhoto() {
		AllPhotosState.setContext(mApp);
		PhotoGroupPageState group = AllPhotosState.getInstance().createGroupPage(1);
		openLauncher();
		ActivityOverview act = overview();
		find(act.getWindow().getDecorView(), ViewGroupBox.class, group).onDrop(null, 0, 0, 0, 0, null, ids(2L, 99L));
		assertEquals(1, group.getPhotos().size());
	}

	// a video with no date taken is filed under the month it was last changed
	@Test
	public void videoWithoutDateTakenFiledByModified() {
		ContentValues v = new ContentValues();
		v.put("_id", 7);
		v.put("_data", new File(mApp.getFilesDir(), "v7.mp4").getPath());
		v.put("mime_type", "video/mp4");
		v.put("date_modified", mTimes[0] / 1000);
		FakeMedia.sDb.insert("video", null, v);
		int[] keys = PhotoManager.getInstance(mApp.getContentResolver()).getPhotoSetsByTime().getGroupList();
		assertEquals(2, keys.length);
		assertEquals(201103, keys[0]);
	}

	// after a tap on the overview page, a quick swipe still slides the next page in
	@Test
	public void swipeAfterTapSlides() throws Exception {
		AllPhotosState.setContext(mApp);
		AllPhotosState.getInstance().createGroupPage(1);
		ActivityOverview act = overview();
		ViewOverviewAnimator anim = find(act.getWindow().getDecorView(), ViewOverviewAnimator.class, null);
		int[] xs = {300, 300, 300, 150};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE};
		int children = 0;
		for (int i = 0; i < 4; i++) {
			if (i == 2) {
				Thread.sleep(500);
				children = anim.getChildCount();
			}
			MotionEvent ev = MotionEvent.obtain(0, SystemClock.uptimeMillis(), actions[i], xs[i], 300, 0);
			anim.dispatchTouchEvent(ev);
			ev.recycle();
		}
		assertEquals(children + 1, anim.getChildCount());
	}

	// after a rotation, closing the menu still ends the selection
	@Test
	public void overviewMenuAfterRotationClearsSelection() {
		ActivityOverview act = overview();
		act.onConfigurationChanged(new Configuration(act.getResources().getConfiguration()));
		AllPhotosState.getInstance().getSelectedPage().getSelectionBucket().add(2L);
		act.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(AllPhotosState.getInstance().getSelectedPage().getSelectionBucket().isEmpty());
	}

	// a group made after another group was deleted is kept, with the rest, over a restart
	@Test
	public void groupAfterDeletedGroupKeptOverRestart() throws Exception {
		AllPhotosState.setContext(mApp);
		AllPhotosState s = AllPhotosState.getInstance();
		PhotoGroupPageState[] g = {s.createGroupPage(1), s.createGroupPage(2), null};
		s.deletePage(g[0]);
		g[2] = s.createGroupPage(2);
		for (int i = 1; i < 3; i++) {
			PhotoInfo pi = new PhotoInfo(mApp);
			pi.setPhotoId(i);
			pi.setmFilenameHashcode(PhotoManager.getInstance(null).getPhotoSetsByTime().getEntryByMediaId(i).mFNHash);
			g[i].addPhoto(pi);
		}
		s.shutdown();
		resetStatics();
		AllPhotosState.setContext(mApp);
		assertEquals(3, AllPhotosState.getInstance().getPages().size());
	}

	// a group made after a restart that dropped an emptied group is kept over the next restart
	@Test
	public void groupAfterDroppedGroupKeptOverRestart() throws Exception {
		AllPhotosState.setContext(mApp);
		PhotoGroupPageState[] g = {AllPhotosState.getInstance().createGroupPage(1), AllPhotosState.getInstance().createGroupPage(2), null};
		for (int i = 0; i < 3; i++) {
			if (i == 2) {
				AllPhotosState.getInstance().shutdown();
				resetStatics();
				FakeMedia.sDb.delete("images", "_id = 3", null);
				AllPhotosState.setContext(mApp);
				g[2] = AllPhotosState.getInstance().createGroupPage(2);
			}
			PhotoInfo pi = new PhotoInfo(mApp);
			pi.setPhotoId(3 - i);
			pi.setmFilenameHashcode(PhotoManager.getInstance(null).getPhotoSetsByTime().getEntryByMediaId(3 - i).mFNHash);
			g[i].addPhoto(pi);
		}
		AllPhotosState.getInstance().shutdown();
		resetStatics();
		AllPhotosState.setContext(mApp);
		assertEquals(3, AllPhotosState.getInstance().getPages().size());
	}

	// a photo deleted from the library takes its own thumbnail along, not another photo's
	@Test
	public void wasteBinDeletesOwnThumbnail() {
		FakeMedia.sDb.execSQL("INSERT INTO thumbnails (_id, image_id, kind, width, height) VALUES (2, 1, 1, 40, 30), (5, 2, 1, 40, 30)");
		ActivityOverview act = overview();
		((ViewWasteBin) act.findViewById(R.id.allPhotosWasteBin)).onDrop(null, 0, 0, 0, 0, dragView(act), ids(2L));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Cursor c = FakeMedia.sDb.rawQuery("SELECT image_id FROM thumbnails", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(1, c.getLong(0));
	}
}
