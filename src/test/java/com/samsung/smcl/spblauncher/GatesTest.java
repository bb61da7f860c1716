package com.samsung.smcl.spblauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = GatesTest.WidgetHostApp.class)
public class GatesTest {
	/** The app on a host that lists one 1x1 widget, the app's own favourites widget, for the Kite's widget stack. */
	public static class WidgetHostApp extends KiteApp {
		@Override
		public void onCreate() {
			AppWidgetProviderInfo favorite = new AppWidgetProviderInfo();
			favorite.provider = new ComponentName(this, "com.samsung.breeze.widgets.FavoriteProvider");
			shadowOf(AppWidgetManager.getInstance(this)).addInstalledProvider(favorite);
			super.onCreate();
		}
	}

	private KiteApp mApp;

	@Before
	public void setUp() {
		mApp = (KiteApp) RuntimeEnvironment.getApplication();
		KiteActivity.mKiteSettingsIsLoaded = false;
		// Not the first run, so loading the settings leaves the system wallpaper alone.
		mApp.getSharedPreferences("com.samsung.smcl.VindSettings", Context.MODE_PRIVATE).edit()
				.putBoolean("setting_BACKGROUND_FIRST_TIME", false).commit();
	}

	private SharedPreferences kitePrefs() {
		return mApp.getSharedPreferences("KitePreferences", Context.MODE_PRIVATE);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the licence screen and waits for the stand-in's answer. */
	private static LicenseCheckActivity refusedLicenceScreen() {
		LicenseCheckActivity activity = Robolectric.buildActivity(LicenseCheckActivity.class).setup().get();
		idle();
		return activity;
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	// the refused licence shows license_invalid; Download opens this package's market search and closes the screen.
	@Test
	public void refusedLicenceOffersDownload() {
		LicenseCheckActivity activity = refusedLicenceScreen();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.getString(R.string.license_invalid), shadowOf(dialog).getMessage().toString());
		click(DialogInterface.BUTTON_POSITIVE);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pname:" + mApp.getPackageName(), market.getDataString());
		assertTrue(activity.isFinishing());
		assertFalse(kitePrefs().contains("licensed"));
	}

	// Quit on the refused licence closes the screen without RESULT_OK and opens nothing.
	@Test
	public void refusedLicenceQuit() {
		LicenseCheckActivity activity = refusedLicenceScreen();
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	// accepting the EULA stores it, loads the settings once and opens the guide in first-run mode.
	@Test
	public void acceptEula() {
		EulaDialog eula = Robolectric.buildActivity(EulaDialog.class).setup().get();
		eula.findViewById(R.id.button_accept).performClick();
		assertTrue(kitePrefs().getBoolean("eulaAccepted", false));
		assertTrue(KiteActivity.mKiteSettingsIsLoaded);
		Intent guide = shadowOf(eula).getNextStartedActivity();
		assertEquals(KiteGuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(guide.getBooleanExtra("samsung.smcl.kite.GUIDE_FIRST_EXEC", false));
		assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());
		assertTrue(eula.isFinishing());
	}

	// declining the EULA stores nothing, answers RESULT_CANCELED and asks the system to uninstall this package.
	@Test
	public void declineEula() {
		EulaDialog eula = Robolectric.buildActivity(EulaDialog.class).setup().get();
		eula.findViewById(R.id.button_decline).performClick();
		assertFalse(kitePrefs().contains("eulaAccepted"));
		Intent uninstall = shadowOf(eula).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + mApp.getPackageName(), uninstall.getDataString());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(eula).getResultCode());
		assertTrue(eula.isFinishing());
	}

	/** Checks that the Kite started the given screen for a result, and answers it with resultCode. */
	private static void answer(KiteActivity kite, Class<? extends Activity> screen, int resultCode) {
		ShadowActivity.IntentForResult started = shadowOf(kite).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		shadowOf(kite).receiveResult(started.intent, resultCode, null);
	}

	private void assertKiteOpen(KiteActivity kite) {
		idle();
		assertFalse(kite.isFinishing());
		assertTrue(kite.findViewById(R.id.drag_layer) instanceof KiteView);
		assertSame(kite.findViewById(R.id.drag_layer), mApp.getKiteView());
		assertTrue(KiteActivity.mKiteSettingsIsLoaded);
	}

	// Licence gate: without the stored licence the Kite asks the licence screen and closes when it is refused.
	@Test
	public void kiteClosesWhenLicenceRefused() {
		KiteActivity kite = Robolectric.buildActivity(KiteActivity.class).setup().get();
		answer(kite, LicenseCheckActivity.class, Activity.RESULT_CANCELED);
		assertTrue(kite.isFinishing());
		assertNull(kite.findViewById(R.id.drag_layer));
		assertNull(mApp.getKiteView());
	}

	// Home key: the home-key broadcast starts the Kite in a new task; there the refused licence closes it.
	@Test
	public void homeKeyOpensKiteBehindLicence() {
		mApp.sendBroadcast(new Intent("samsung.smcl.kyloon.HOMEKEY_PRESSED"));
		idle();
		Intent home = shadowOf(mApp).getNextStartedActivity();
		assertEquals(KiteActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		KiteActivity kite = Robolectric.buildActivity(KiteActivity.class, home).setup().get();
		answer(kite, LicenseCheckActivity.class, Activity.RESULT_CANCELED);
		assertTrue(kite.isFinishing());
	}

	// EULA gate: licensed but EULA not accepted, the Kite shows the EULA and closes when it is declined.
	@Test
	public void kiteClosesWhenEulaDeclined() {
		kitePrefs().edit().putBoolean("licensed", true).commit();
		KiteActivity kite = Robolectric.buildActivity(KiteActivity.class).setup().get();
		answer(kite, EulaDialog.class, Activity.RESULT_CANCELED);
		assertTrue(kite.isFinishing());
		assertNull(mApp.getKiteView());
	}

	// EULA gate: licensed, the EULA accepted now opens the Kite.
	@Test
	public void kiteOpensWhenEulaAccepted() {
		kitePrefs().edit().putBoolean("licensed", true).commit();
		KiteActivity kite = Robolectric.buildActivity(KiteActivity.class).setup().get();
		answer(kite, EulaDialog.class, Activity.RESULT_OK);
		assertKiteOpen(kite);
	}

	// Both flags stored: the Kite opens at once, asking nothing.
	@Test
	public void kiteOpensWhenBothFlagsStored() {
		kitePrefs().edit().putBoolean("licensed", true).putBoolean("eulaAccepted", true).commit();
		KiteActivity kite = Robolectric.buildActivity(KiteActivity.class).setup().get();
		assertNull(shadowOf(kite).getNextStartedActivity());
		assertKiteOpen(kite);
	}
}
