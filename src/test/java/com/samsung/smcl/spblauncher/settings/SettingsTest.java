/*
 * Drives the settings screen under Robolectric. Before each test a fresh
 * PureBreezeSettingsActivity is built; each test finds a row by its view class, or a button inside
 * a background row, and clicks or sets it. It then idles the main looper and checks both the
 * shared preferences file and the application's getters. Background pickers are mostly not run:
 * the started intent is captured and a result is fed back with receiveResult. The wallpaper test
 * instead runs WallpaperChooser and forwards its real result. The static wallpaper-cleared flag is
 * shared between tests and is reset after each one.
 */
package com.samsung.smcl.spblauncher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.samsung.smcl.spblauncher.KiteActions;
import com.samsung.smcl.spblauncher.KiteApp;
import com.samsung.smcl.spblauncher.R;
import com.samsung.smcl.spblauncher.WallpaperChooser;
import com.samsung.smcl.spblauncher.settings.KiteColorSettingView.KiteColor;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The settings screen (PureBreezeSettingsActivity) and its rows, as the All Apps menu opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private KiteApp mApp;
	/**
	 * Built by setup(), which runs the activity through create, start, resume and visible, so its
	 * rows are laid out and clickable before any test touches them.
	 */
	private PureBreezeSettingsActivity mActivity;

	@Before
	public void setUp() {
		mApp = (KiteApp) RuntimeEnvironment.getApplication();
		mActivity = Robolectric.buildActivity(PureBreezeSettingsActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		KiteApp.mWallpaperJustCleared = false; // static: would make the next test's wallpaper change ignored
	}

	/**
	 * Idles the main looper before reading, so any work the rows posted there runs first; without
	 * it an assertion could read values from before the click.
	 */
	private SharedPreferences savedPrefs() {
		shadowOf(Looper.getMainLooper()).idle();
		return mApp.getSharedPreferences("com.samsung.smcl.VindSettings", Context.MODE_PRIVATE);
	}

	/**
	 * Depth-first search that checks a view before its children and children in index order,
	 * returning the first match or null when none matches; isInstance means a subclass of the type
	 * also matches.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Starts from the decor view, so a row anywhere in the window is found; if two rows share a
	 * class, only the first in tree order is returned.
	 */
	private <T extends View> T row(Class<T> type) {
		return find(mActivity.getWindow().getDecorView(), type);
	}

	/**
	 * Looks up the row before the button because the Kite and All Apps background rows both
	 * contain buttons with the ids pb_setting_bg_add and pb_setting_bg_reset.
	 */
	private View bgButton(int rowId, int buttonId) {
		return mActivity.findViewById(rowId).findViewById(buttonId);
	}

	/**
	 * Clicks the Kite row's "+" and answers the request it started with RESULT_OK and an
	 * android.resource drawable URI, as a picker would; returns the started request so callers can
	 * check its code and wrapped intent.
	 */
	private ShadowActivity.IntentForResult chooseKiteBackground(String drawable) {
		bgButton(R.id.pb_setting_kite_bg_view, R.id.pb_setting_bg_add).performClick();
		ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
		shadowOf(mActivity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(
				Uri.parse("android.resource://" + mApp.getPackageName() + "/drawable/" + drawable)));
		return started;
	}

	// tapping the sound row turns sound off; tapping the group-style row switches to boxes and marks the groups dirty
	@Test
	public void soundAndGroupStyleRowsToggle() {
		SpeakerSettingView speaker = row(SpeakerSettingView.class);
		speaker.performClick();
		row(GroupBoxSettingView.class).performClick();

		SharedPreferences prefs = savedPrefs();
		assertFalse(prefs.getBoolean("setting_SOUND_EFFECT_ENABLED", true));
		assertFalse(prefs.getBoolean("setting_GROUP_ICONS_ENABLED", true));
		assertFalse(mApp.isSoundEffectEnabled());
		assertEquals(mActivity.getString(R.string.pb_settings_speaker_off),
				((TextView) speaker.findViewById(R.id.pb_setting_text)).getText().toString());
		assertFalse(mApp.isGroupIconsEnabled());
		assertTrue(mApp.getDirtyFlag());
	}

	// the fastest option on the speed bar stores QUICK and limits the frame rate
	@Test
	public void speedBarSelectsQuick() {
		row(KiteSpeedView.class).setSpeedIndex(3);

		assertEquals("QUICK", savedPrefs().getString("setting_KITE_ANIMATION_SPEED", null));
		assertEquals(KiteApp.KiteAnimationSpeed.QUICK, mApp.getKiteAnimationSpeed());
		assertTrue(mApp.isFpsLimited());
		assertTrue(mApp.isAnimationEffectEnabled());
	}

	// option 0 turns the animation off and keeps the stored speed
	@Test
	public void speedOptionZeroTurnsAnimationOff() {
		KiteSpeedView bar = row(KiteSpeedView.class);
		// A fresh screen shows index 1; after moving to 0 the stored speed is still SOFT, so
		// option 0 only clears the animation flag.
		assertEquals(1, bar.getSpeedIndex());
		bar.setSpeedIndex(0);

		SharedPreferences prefs = savedPrefs();
		assertFalse(prefs.getBoolean("setting_ANIMATION_EFFECT_ENABLED", true));
		assertEquals("SOFT", prefs.getString("setting_KITE_ANIMATION_SPEED", null));
		assertFalse(mApp.isAnimationEffectEnabled());
	}

	// "+" on the Kite background row opens the SET_KITE_BG chooser; a built-in colour result sets the colour
	@Test
	public void kiteBackgroundChooserResultSetsColour() {
		ShadowActivity.IntentForResult started = chooseKiteBackground("settings_color_blue");
		assertEquals(PureBreezeSettingsActivity.REQUEST_KITE_WALLPAPER_PHOTO, started.requestCode);
		// The started intent is a chooser that carries the real target under EXTRA_INTENT, so the
		// action is read from the wrapped intent, not the outer one.
		Intent target = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(KiteActions.SET_KITE_BG, target.getAction());
		assertEquals("KITE_COLOR_BLUE", savedPrefs().getString("setting_KITE_COLOR", null));
		assertEquals(KiteColor.KITE_COLOR_BLUE, mApp.getKiteColor());
		assertNull(mApp.getKiteBackgroundImage());
	}

	// a result that is not a built-in colour is kept as a background image; reset returns to black with no image
	@Test
	public void kiteBackgroundImageThenReset() {
		// A non-black colour is set first so the test can show two things: the image result leaves
		// the colour alone, and reset switches it to black.
		mApp.setKiteColor(KiteColor.KITE_COLOR_RED);
		chooseKiteBackground("wallpaper_01");

		assertEquals("android.resource://" + mApp.getPackageName() + "/drawable/wallpaper_01", savedPrefs().getString("setting_KITE_BACKGROUND", null));
		assertNotNull(mApp.getKiteBackgroundImage());
		assertEquals(KiteColor.KITE_COLOR_RED, mApp.getKiteColor());

		bgButton(R.id.pb_setting_kite_bg_view, R.id.pb_setting_bg_reset).performClick();
		SharedPreferences prefs = savedPrefs();
		// Reset removes the background key outright rather than storing an empty value.
		assertFalse(prefs.contains("setting_KITE_BACKGROUND"));
		assertEquals("KITE_COLOR_BLACK", prefs.getString("setting_KITE_COLOR", null));
		assertNull(mApp.getKiteBackgroundImage());
	}

	// "+" offers WallpaperChooser; the picture set there becomes the Kite background and is stored
	@Test
	public void wallpaperChooserPictureBecomesKiteBackground() {
		bgButton(R.id.pb_setting_kite_bg_view, R.id.pb_setting_bg_add).performClick();
		ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
		Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		List<String> targets = new ArrayList<String>();
		// Resolves the wrapped pick intent against the loaded manifest, so WallpaperChooser must
		// declare a matching intent filter to appear in this list.
		for (ResolveInfo target : mApp.getPackageManager().queryIntentActivities(pick, 0)) {
			targets.add(target.activityInfo.name);
		}
		assertTrue(targets.contains(WallpaperChooser.class.getName()));
		WallpaperChooser chooser = Robolectric.buildActivity(WallpaperChooser.class, pick).setup().get();
		((Gallery) chooser.findViewById(R.id.gallery)).setSelection(2);
		chooser.findViewById(R.id.set).performClick();
		assertTrue(chooser.isFinishing());
		// Passes the chooser's own result code and data back under the original request, so the
		// settings screen handles exactly what WallpaperChooser produced.
		shadowOf(mActivity).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		assertEquals("android.resource://" + mApp.getPackageName() + "/drawable/wallpaper_03", savedPrefs().getString("setting_KITE_BACKGROUND", null));
		assertNotNull(mApp.getKiteBackgroundImage());
	}

	// reset on the All Apps row turns the group wallpaper off and sets the black system wallpaper; "+" opens the wallpaper chooser
	@Test
	public void allAppsWallpaperResetAndChooser() {
		// Cleared here as well, so the assertion that reset sets the flag cannot pass because of a
		// value left over from earlier.
		KiteApp.mWallpaperJustCleared = false;
		bgButton(R.id.pb_setting_allapps_bg_view, R.id.pb_setting_bg_reset).performClick();

		assertFalse(savedPrefs().getBoolean("setting_GROUP_WALLPAPER_ENABLED", true));
		assertFalse(mApp.isGroupWallpaperEnabled());
		assertTrue(KiteApp.mWallpaperJustCleared);
		assertTrue(WallpaperManager.getInstance(mApp).hasResourceWallpaper(R.drawable.settings_color_black));

		bgButton(R.id.pb_setting_allapps_bg_view, R.id.pb_setting_bg_add).performClick();
		ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(PureBreezeSettingsActivity.REQUEST_ALLAPPS_WALLPAPER_PHOTO, started.requestCode);
		Intent target = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SET_WALLPAPER, target.getAction());
	}
}
