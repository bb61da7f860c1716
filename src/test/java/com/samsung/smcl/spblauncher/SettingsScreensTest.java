package com.samsung.smcl.spblauncher;

import java.time.Duration;
import org.robolectric.android.controller.ActivityController;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.samsung.smcl.spblauncher.settings.KiteColorSettingView.KiteColor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The colour chooser, the older Kite settings, group tuning and the guide, each as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	private KiteApp mApp;

	@Before
	public void setUp() {
		mApp = (KiteApp) RuntimeEnvironment.getApplication();
	}

	private static int shownResource(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private KiteGuideActivity guide(String extra) {
		Intent intent = new Intent();
		if (extra != null) {
			intent.putExtra("samsung.smcl.kite." + extra, true);
		}
		return Robolectric.buildActivity(KiteGuideActivity.class, intent).setup().get();
	}

	// OK in the colour chooser returns the selected colour's bitmap URI; Cancel returns nothing
	@Test
	public void colorChooserReturnsSelectedColour() {
		mApp.setKiteColor(KiteColor.KITE_COLOR_RED);
		ColorChooserActivity chooser = Robolectric.buildActivity(ColorChooserActivity.class).setup().get();
		chooser.findViewById(R.id.positiveButton).performClick();
		ShadowActivity shadow = shadowOf(chooser);
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("android.resource://" + mApp.getPackageName() + "/drawable/settings_color_red",
				shadow.getResultIntent().getData().toString());

		chooser = Robolectric.buildActivity(ColorChooserActivity.class).setup().get();
		chooser.findViewById(R.id.negativeButton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
	}

	// the older settings screen turns sound off and stores the QUICK speed
	@Test
	public void kiteSettingsScreenWritesSettings() {
		KiteSettingsActivity activity = Robolectric.buildActivity(KiteSettingsActivity.class).setup().get();
		activity.findViewById(R.id.kite_setting_checkbox_no_sound_effect).performClick();
		((RadioGroup) activity.findViewById(R.id.kite_setting_radiogroup)).check(R.id.kite_setting_radiobutton_quick);

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("QUICK", mApp.getSharedPreferences("com.samsung.smcl.VindSettings", Context.MODE_PRIVATE)
				.getString("setting_KITE_ANIMATION_SPEED", null));
		assertFalse(mApp.isSoundEffectEnabled());
		assertTrue(mApp.isFpsLimited());
	}

	// unchecking the animation box disables the speed choices and shows their overlay
	@Test
	public void kiteSettingsAnimationOffDisablesSpeeds() {
		KiteSettingsActivity activity = Robolectric.buildActivity(KiteSettingsActivity.class).setup().get();
		activity.findViewById(R.id.kite_setting_checkbox_no_animation_effect).performClick();

		assertFalse(mApp.isAnimationEffectEnabled());
		assertFalse(activity.findViewById(R.id.kite_setting_radiobutton_quick).isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.kite_setting_radiogroup_overlay_frame).getVisibility());
	}

	// dragging the tuning bars sets icon scaling and group bar velocity; "Try it" closes All Apps and the screen
	@Test
	public void groupTuningSetsValuesAndTryItCloses() {
		AppLauncherActivity allApps = Robolectric.buildActivity(AppLauncherActivity.class).get();
		mApp.setAppActivity(allApps);
		GroupTuningSettingsActivity activity = Robolectric.buildActivity(GroupTuningSettingsActivity.class).setup().get();
		SeekBar height = activity.findViewById(R.id.icon_height_tuning_seekbar);
		shadowOf(height).getOnSeekBarChangeListener().onProgressChanged(height, 50, true);
		SeekBar velocity = activity.findViewById(R.id.group_velocity_range_seekbar);
		shadowOf(velocity).getOnSeekBarChangeListener().onProgressChanged(velocity, 25, true);

		float scaling = KiteApp.getGroupIconScalingValue(), velocityValue = KiteApp.getGroupBarVelocityValue();
		mApp.setGroupIconScalingValue(KiteApp.GROUP_ICON_SCALING_VALUE_DEFAULT); // the values are static: restore them
		mApp.setGroupBarVelocityValue(KiteApp.GROUP_VELOCITY_VALUE_DEFAULT);
		assertEquals(0.86f, scaling, 0.001f);
		assertEquals(2f, velocityValue, 0.001f);

		activity.findViewById(R.id.button_tryit).performClick();
		assertTrue(allApps.isFinishing());
		assertTrue(activity.isFinishing());
	}

	// the guide opened past the welcome screen shows the first page; a navigator bar turns to its page
	@Test
	public void guidePagesAndNavigator() throws InterruptedException {
		KiteGuideActivity activity = guide("GUIDE_SKIP_INFO");
		ImageView content = activity.findViewById(R.id.guide_page_content);
		assertEquals(R.drawable.qsc01tools, shownResource(content));

		KiteGuideNavegatorView navigator = activity.findViewById(R.id.guide_page_navegation_control);
		Thread.sleep(60); // the navigator drops a click within 50 ms (real time) of the last one
		navigator.getChildAt(1).performClick();
		assertEquals(R.drawable.qsc02group, shownResource((ImageView) activity.findViewById(R.id.guide_page_content)));
	}

	// the welcome screen's e-mail button opens a feedback mail
	@Test
	public void guideWelcomeSendsFeedbackMail() {
		KiteGuideActivity activity = guide(null);
		activity.findViewById(R.id.info_button_email).performClick();

		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
		assertEquals(activity.getString(R.string.home_title) + " Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	// after the first-run guide, going past its last page starts the Kite
	@Test
	public void firstRunGuideStartsKite() {
		KiteGuideActivity activity = guide("GUIDE_FIRST_EXEC");
		activity.setPage(5);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(KiteActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	// the first start with no saved settings gives the system the All Apps wallpaper
	@Test
	public void firstRunSetsAllAppsWallpaper() {
		mApp.loadKiteSettings();

		assertTrue(WallpaperManager.getInstance(mApp).hasResourceWallpaper(KiteApp.DEFAULT_ALL_APPS_WALLPAPER));
		assertFalse(mApp.getSharedPreferences("com.samsung.smcl.VindSettings", Context.MODE_PRIVATE)
				.getBoolean("setting_BACKGROUND_FIRST_TIME", true));
	}

	// The guide paused and resumed at once stays open when the Kite flies in
	@Test
	public void resumedGuideStaysOpenOnKiteFlyIn() {
		ActivityController<KiteGuideActivity> guide = Robolectric.buildActivity(KiteGuideActivity.class).setup();
		guide.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		mApp.onKiteFlyIn();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(guide.get().isFinishing());
	}

	// with no mail app the e-mail button leaves the welcome screen as it is
	@Test
	public void guideFeedbackWithoutMailAppStaysOpen() {
		KiteGuideActivity activity = guide(null);
		shadowOf(mApp).checkActivities(true);
		activity.findViewById(R.id.info_button_email).performClick();
		assertFalse(activity.isFinishing());
	}
}
