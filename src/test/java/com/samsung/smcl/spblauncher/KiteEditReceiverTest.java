package com.samsung.smcl.spblauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The broadcasts that edit the Kite, sent as their senders send them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KiteTest.App.class)
public class KiteEditReceiverTest {
	private static final String PHOTO = "com.samsung.smcl.spbcommon.";
	private KiteApp mApp;

	@Before
	public void setUp() {
		mApp = (KiteApp) RuntimeEnvironment.getApplication();
	}

	private void receive(Intent intent) {
		new KiteEditReceiver().onReceive(mApp, intent);
	}

	private static int count(Class<?> kind) {
		int n = 0;
		for (TileInfo t : KiteState.getInstance().getTiles()) {
			if (kind.isInstance(t)) {
				n++;
			}
		}
		return n;
	}

	private static <T> T tile(Class<T> kind) {
		for (TileInfo t : KiteState.getInstance().getTiles()) {
			if (kind.isInstance(t)) {
				return kind.cast(t);
			}
		}
		return null;
	}

	private Intent addWidget() {
		return new Intent(KiteActions.ADD_WIDGET).putExtra("samsung.smcl.kite.COMPONENT_NAME", KiteTest.CLOCK.flattenToShortString());
	}

	/** A photo file as the media library holds it. */
	private String photoFile(String name) throws IOException {
		File file = new File(mApp.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	/** ADD_PHOTO as the photos' Kite overlay sends it for one photo. */
	private Intent addPhoto(long id, String path) {
		return new Intent(PHOTO + "ADD_PHOTO").putExtra(PHOTO + "PHOTO_TYPE", "single")
				.putExtra(PHOTO + "PHOTO_X_SPAN", 2).putExtra(PHOTO + "PHOTO_Y_SPAN", 2)
				.putExtra(PHOTO + "PHOTO_ID", id).putExtra(PHOTO + "PHOTO_PATH", path);
	}

	// a widget chosen in the widget stack becomes a widget tile of the provider's span
	@Test
	public void addWidgetFromTheStack() {
		receive(addWidget());

		WidgetInfo widget = tile(WidgetInfo.class);
		assertEquals(KiteTest.CLOCK, widget.getComponent());
		assertEquals(2, widget.getXSpan());
		assertEquals("2", KiteTest.column("SELECT x_span FROM tiles WHERE kind='widget' AND component='" + KiteTest.CLOCK.flattenToShortString() + "'"));
	}

	// Lite version: ADD_WIDGET adds nothing once the Kite holds 12 tiles
	@Test
	public void liteKiteTakesNoWidgetPastTwelveTiles() {
		for (int i = KiteState.getInstance().getTiles().size(); i < KiteApp.MAX_KITE_WIDGET_NUMBER_UNPAID; i++) {
			GroupInfo group = new GroupInfo(mApp);
			group.setGroupId(100 + i);
			KiteState.getInstance().addTile(group);
		}
		String name = KiteApp.PACKAGE_NAME;
		KiteApp.PACKAGE_NAME = name + ".lite";
		try {
			receive(addWidget());
		} finally {
			KiteApp.PACKAGE_NAME = name;
		}
		assertEquals(0, count(WidgetInfo.class));
		assertEquals(KiteApp.MAX_KITE_WIDGET_NUMBER_UNPAID, KiteState.getInstance().getTiles().size());
	}

	// a shortcut that comes without an icon gets the default activity icon
	@Test
	public void shortcutWithoutIconGetsTheDefaultIcon() {
		receive(new Intent(KiteActions.ADD_SHORTCUT)
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("http://b.example")))
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "B"));

		ShortcutInfo shortcut = tile(ShortcutInfo.class);
		assertEquals("B", shortcut.getLabel());
		assertNotNull(shortcut.getBitmap());
		assertEquals("1", KiteTest.column("SELECT count(*) FROM shortcut_tiles WHERE label='B' AND bitmap IS NOT NULL"));
	}

	// a locale change reloads the Kite from its database, keeping every tile
	@Test
	public void localeChangeReloadsTheTiles() {
		receive(addWidget());
		KiteState before = KiteState.getInstance();
		int tiles = before.getTiles().size();
		receive(new Intent(Intent.ACTION_LOCALE_CHANGED));

		assertNotSame(before, KiteState.getInstance());
		assertEquals(tiles, KiteState.getInstance().getTiles().size());
		assertEquals(KiteTest.CLOCK, tile(WidgetInfo.class).getComponent());
		assertTrue(mApp.getDirtyFlag());
	}

	// a wallpaper change shows the wallpaper behind the groups again, unless the app itself just cleared it
	@Test
	public void wallpaperChangeEnablesTheGroupWallpaper() {
		mApp.setGroupWallpaperEnabled(false);
		KiteApp.mWallpaperJustCleared = true;
		receive(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		assertFalse(mApp.isGroupWallpaperEnabled());
		assertFalse(KiteApp.mWallpaperJustCleared);

		receive(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		ShadowLooper.idleMainLooper();
		assertTrue(mApp.isGroupWallpaperEnabled());
		assertTrue(mApp.getSharedPreferences("com.samsung.smcl.VindSettings", 0).getBoolean("setting_GROUP_WALLPAPER_ENABLED", false));
	}

	// removing a package takes its app tile and its widget tile off the Kite
	@Test
	public void removedPackageLeavesTheKite() {
		receive(new Intent(KiteActions.ADD_APP).putExtra("samsung.smcl.kite.COMPONENT_NAME", KiteTest.CLOCK_APP.flattenToShortString()));
		receive(addWidget());
		assertEquals(1, count(AppInfo.class));
		assertEquals(1, count(WidgetInfo.class));

		shadowOf(mApp.getPackageManager()).removePackage("com.example.clock");
		shadowOf(AppWidgetManager.getInstance(mApp)).removeInstalledProvider(
				WidgetEnumerator.getInstance().getProviderInfo(WidgetEnumerator.getInstance().findByComponent(KiteTest.CLOCK)));
		mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.clock")));
		ShadowLooper.idleMainLooper();

		assertEquals(0, count(AppInfo.class));
		assertEquals(0, count(WidgetInfo.class));
		assertEquals("0", KiteTest.column("SELECT count(*) FROM tiles WHERE component LIKE 'com.example.clock/%'"));
	}

	// an update that drops all of a package's widgets takes its widget tile off the Kite
	@Test
	public void updateWithoutWidgetsLeavesTheKite() throws InterruptedException {
		receive(addWidget());
		shadowOf(AppWidgetManager.getInstance(mApp)).removeInstalledProvider(
				WidgetEnumerator.getInstance().getProviderInfo(WidgetEnumerator.getInstance().findByComponent(KiteTest.CLOCK)));
		mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.clock"))
				.putExtra(Intent.EXTRA_REPLACING, true));
		for (int i = 0; i < 100 && count(WidgetInfo.class) > 0; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(0, count(WidgetInfo.class));
	}

	// a video the Kite cannot make a thumbnail of is taken without a crash and shows no picture
	@Test
	public void videoWithoutThumbnailIsTakenWithoutACrash() throws IOException {
		receive(addPhoto(7, photoFile("v.mp4")).putExtra(PHOTO + "IS_VIDEO", true));
		assertNull(tile(PhotoInfo.class).getBitmap());
	}

	// a photo sent to the Kite becomes one photo tile showing its file; deleting the photo removes the tile
	@Test
	public void addAndDeleteAPhotoTile() throws IOException {
		String path = photoFile("p7.jpg");
		receive(addPhoto(7, path));
		receive(addPhoto(7, path));
		assertEquals(1, count(PhotoInfo.class));
		PhotoInfo photo = tile(PhotoInfo.class);
		assertEquals(7, photo.getPhotoId());
		assertNotNull(photo.getBitmap());

		receive(new Intent(PHOTO + "DELETE_PHOTO").putExtra(PHOTO + "PHOTO_TYPE", "single").putExtra(PHOTO + "PHOTO_ID", 7L));
		assertEquals(0, count(PhotoInfo.class));
		assertEquals("0", KiteTest.column("SELECT count(*) FROM pixie_tiles"));
	}

	// a photo group on the Kite follows its renaming and leaves when the group is deleted
	@Test
	public void photoGroupTileFollowsItsGroup() throws IOException {
		String path = photoFile("g.jpg");
		receive(new Intent(PHOTO + "ADD_PHOTO").putExtra(PHOTO + "PHOTO_TYPE", "group")
				.putExtra(PHOTO + "PHOTO_X_SPAN", 2).putExtra(PHOTO + "PHOTO_Y_SPAN", 2)
				.putExtra(PHOTO + "GROUP_ID", 3L).putExtra(PHOTO + "PHOTO_PATH", path));
		receive(new Intent(PHOTO + "MODIFY_PHOTO").putExtra(PHOTO + "GROUP_ID", 3L)
				.putExtra(PHOTO + "GROUP_LABEL", "Trip").putExtra(PHOTO + "GROUP_COLOR", 5)
				.putExtra(PHOTO + "PHOTO_TYPE", "group").putExtra(PHOTO + "PHOTO_PATH", path));
		PhotoInfo group = tile(PhotoInfo.class);
		assertEquals("Trip", group.getGroupTitle());
		assertEquals(5, group.getGroupColor());
		assertEquals("Trip", KiteTest.column("SELECT label FROM pixie_tiles WHERE group_id=3"));
	}

	// the photos' group deletion takes its group tile off the Kite
	@Test
	public void deletedPhotoGroupLeavesTheKite() throws IOException {
		receive(new Intent(PHOTO + "ADD_PHOTO").putExtra(PHOTO + "PHOTO_TYPE", "group")
				.putExtra(PHOTO + "GROUP_ID", 3L).putExtra(PHOTO + "PHOTO_PATH", photoFile("g.jpg")));
		receive(addPhoto(9, photoFile("p9.jpg")));
		receive(new Intent(PHOTO + "DELETE_PHOTO").putExtra(PHOTO + "PHOTO_TYPE", "group").putExtra(PHOTO + "GROUP_ID", 3L));

		assertEquals(1, count(PhotoInfo.class));
		assertEquals(9, tile(PhotoInfo.class).getPhotoId());
	}

	// a multi delete names its photos as a JSON array in PHOTO_ID and removes each of their tiles
	@Test
	public void multiDeleteRemovesEveryListedPhoto() throws IOException {
		receive(addPhoto(7, photoFile("p7.jpg")));
		receive(addPhoto(8, photoFile("p8.jpg")));
		receive(addPhoto(9, photoFile("p9.jpg")));
		receive(new Intent(PHOTO + "DELETE_PHOTO").putExtra(PHOTO + "PHOTO_TYPE", "multi").putExtra(PHOTO + "PHOTO_ID", "[7,9]"));

		assertEquals(1, count(PhotoInfo.class));
		assertEquals(8, tile(PhotoInfo.class).getPhotoId());
	}

	// Photo tile cap: once the Kite holds max_photo_tile_count photo tiles, a new photo is refused with a notice
	@Test
	public void photoTileCapRefusesMorePhotos() throws IOException {
		int max = mApp.getResources().getInteger(R.integer.max_photo_tile_count);
		String path = photoFile("p.jpg");
		for (int id = 1; id <= max + 3; id++) {
			receive(addPhoto(id, path));
		}
		assertEquals(max, count(PhotoInfo.class));
		assertEquals(mApp.getString(R.string.photo_tile_count_exceeds), ShadowToast.getTextOfLatestToast());
	}

	// a shortcut whose icon resource is missing gets the default icon
	@Test
	public void shortcutWithMissingIconResourceGetsTheDefaultIcon() {
		Intent.ShortcutIconResource icon = new Intent.ShortcutIconResource();
		icon.packageName = mApp.getPackageName();
		icon.resourceName = mApp.getPackageName() + ":drawable/no_such_icon";
		receive(new Intent(KiteActions.ADD_SHORTCUT)
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("http://c.example")))
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "C").putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon));
		assertNotNull(tile(ShortcutInfo.class).getBitmap());
	}
}
