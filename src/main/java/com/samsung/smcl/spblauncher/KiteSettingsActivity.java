/*
 * Portrait-only settings screen whose controls write straight to the application-wide KiteApp: the
 * sound and animation flags, the group icon style and the animation speed. onCreate binds the
 * views, attaches the listeners and then calls loadValues, so setting the initial states fires the
 * listeners, which write the same values back. The speed choices are greyed out, with an overlay
 * frame shown, whenever animation is off. The activity finishes itself when stopped.
 */
package com.samsung.smcl.spblauncher;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class KiteSettingsActivity extends Activity {
	private CheckBox mCheckBoxNoSoundEffect;
	private CheckBox mCheckBoxNoAnimationEffect;
	/**
	 * This field is a radio group that chooses between the container and box styles for group
	 * icons.
	 */
	private RadioGroup mCheckBoxNoGroupIcons;
	private RadioButton mRadioButtonContainer;
	private RadioButton mRadioButtonBox;
	private RadioGroup mRadioGroup;
	private TextView mRadioGroupTitle;
	private RadioButton mRadioButtonQuick;
	private RadioButton mRadioButtonSoft;
	private RadioButton mRadioButtonSlow;
	private FrameLayout mRadioGroupOverlayFrame;

	/**
	 * The application object, cast once in onCreate; every listener reads and writes settings
	 * through it.
	 */
	KiteApp mKiteApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mKiteApp = (KiteApp) getApplicationContext();

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.kite_settings);

		mCheckBoxNoSoundEffect = (CheckBox) findViewById(R.id.kite_setting_checkbox_no_sound_effect);
		mCheckBoxNoAnimationEffect = (CheckBox) findViewById(R.id.kite_setting_checkbox_no_animation_effect);
		mCheckBoxNoGroupIcons = (RadioGroup) findViewById(R.id.kite_group_box_style_setting_radiogroup);
		mRadioButtonContainer = (RadioButton) findViewById(R.id.kite_setting_radiobutton_container);
		mRadioButtonBox = (RadioButton) findViewById(R.id.kite_setting_radiobutton_box);
		mRadioGroup = (RadioGroup) findViewById(R.id.kite_setting_radiogroup);
		mRadioGroupTitle = (TextView) findViewById(R.id.kite_setting_txt_kite_animation_speed);
		mRadioButtonQuick = (RadioButton) findViewById(R.id.kite_setting_radiobutton_quick);
		mRadioButtonSoft = (RadioButton) findViewById(R.id.kite_setting_radiobutton_soft);
		mRadioButtonSlow = (RadioButton) findViewById(R.id.kite_setting_radiobutton_slow);
		mRadioGroupOverlayFrame = (FrameLayout) findViewById(R.id.kite_setting_radiogroup_overlay_frame);

		mCheckBoxNoSoundEffect.setOnCheckedChangeListener(mCheckBoxNoSoundEffect_OnCheckedChangeListener);
		mCheckBoxNoAnimationEffect.setOnCheckedChangeListener(mCheckBoxNoAnimationEffect_OnCheckedChangeListener);
		mCheckBoxNoGroupIcons.setOnCheckedChangeListener(mCheckBoxNoGroupIcons_OnCheckedChangeListener);
		mRadioGroup.setOnCheckedChangeListener(mRadioGroup_OnCheckedChangeListener);

		// Runs after the listeners are attached, so its setChecked and check calls go through
		// them.
		loadValues();
	}

	private CompoundButton.OnCheckedChangeListener mCheckBoxNoSoundEffect_OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The checked state is stored unchanged as the enabled flag.
			mKiteApp.setSoundEffectEnabled(isChecked);
		}
	};

	private CompoundButton.OnCheckedChangeListener mCheckBoxNoAnimationEffect_OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mKiteApp.setAnimationEffectEnabled(isChecked);
			// This reads the flag back from KiteApp, so it must come after the setter.
			enableOrDisableRadioGroup();
		}
	};

	private RadioGroup.OnCheckedChangeListener mCheckBoxNoGroupIcons_OnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.kite_setting_radiobutton_container:
				// KiteApp is marked dirty only on a real change, so re-checking the stored style
				// during loadValues does not mark it dirty.
				if ( !mKiteApp.isGroupIconsEnabled() ) {
					mKiteApp.setDirty(true);
					mKiteApp.setGroupIconsEnabled(true);
				}
				break;
			case R.id.kite_setting_radiobutton_box:
				if ( mKiteApp.isGroupIconsEnabled() ) {
					mKiteApp.setDirty(true);
					mKiteApp.setGroupIconsEnabled(false);
				}
				break;
			default:
				// Any other id throws, including -1 from a cleared group, so a new button needs
				// its own case here.
				throw new IllegalArgumentException(
						"checkedId didn't match with the defined values");
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener mRadioGroup_OnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.kite_setting_radiobutton_quick:
				// Each button maps to one KiteAnimationSpeed, and unlike the style choice this
				// sets no dirty flag.
				mKiteApp.setKiteAnimationSpeed(KiteApp.KiteAnimationSpeed.QUICK);
				break;
			case R.id.kite_setting_radiobutton_soft:
				mKiteApp.setKiteAnimationSpeed(KiteApp.KiteAnimationSpeed.SOFT);
				break;
			case R.id.kite_setting_radiobutton_slow:
				mKiteApp.setKiteAnimationSpeed(KiteApp.KiteAnimationSpeed.SLOW);
				break;
			default:
				throw new IllegalArgumentException(
						"checkedId didn't match with the defined values");
			}
		}
	};

	private void loadValues() {
		mCheckBoxNoSoundEffect.setChecked(mKiteApp.isSoundEffectEnabled());

		mCheckBoxNoAnimationEffect.setChecked(mKiteApp.isAnimationEffectEnabled());

		// The group style controls are enabled unconditionally before the stored style is
		// selected.
		mCheckBoxNoGroupIcons.setEnabled(true);
		mRadioButtonContainer.setEnabled(true);
		mRadioButtonBox.setEnabled(true);
		if ( mKiteApp.isGroupIconsEnabled() )
			mCheckBoxNoGroupIcons.check(R.id.kite_setting_radiobutton_container);
		else
			mCheckBoxNoGroupIcons.check(R.id.kite_setting_radiobutton_box);

		enableOrDisableRadioGroup();

		// A speed value without a case here throws, so each new KiteAnimationSpeed value needs a
		// case.
		switch (mKiteApp.getKiteAnimationSpeed()) {
		case QUICK:
			mRadioGroup.check(R.id.kite_setting_radiobutton_quick);
			break;
		case SOFT:
			mRadioGroup.check(R.id.kite_setting_radiobutton_soft);
			break;
		case SLOW:
			mRadioGroup.check(R.id.kite_setting_radiobutton_slow);
			break;
		default:
			throw new IllegalArgumentException(
					"checkedId didn't match with the defined values");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Because the activity finishes on stop, it is rebuilt from KiteApp's values each time it
		// is opened again.
		finish();
	}

	private void enableOrDisableRadioGroup() {
		// This is driven by KiteApp's flag rather than the checkbox, so the two must agree before
		// it runs.
		if (mKiteApp.isAnimationEffectEnabled()) {

			mRadioGroup.setEnabled(true);

			mRadioGroupTitle.setTextColor(Color.WHITE);
			mRadioButtonQuick.setTextColor(Color.WHITE);
			mRadioButtonSoft.setTextColor(Color.WHITE);
			mRadioButtonSlow.setTextColor(Color.WHITE);

			mRadioButtonQuick.setEnabled(true);
			mRadioButtonSoft.setEnabled(true);
			mRadioButtonSlow.setEnabled(true);

			// The overlay frame is shown only while animation is off.
			mRadioGroupOverlayFrame.setVisibility(View.INVISIBLE);
		}

		else {

			mRadioGroup.setEnabled(false);

			// An opaque ARGB grey shared by the title and the three speed buttons while they are
			// disabled.
			mRadioGroupTitle.setTextColor(0xFF676767);
			mRadioButtonQuick.setTextColor(0xFF676767);
			mRadioButtonSoft.setTextColor(0xFF676767);
			mRadioButtonSlow.setTextColor(0xFF676767);

			mRadioGroupTitle.setEnabled(false);
			mRadioButtonQuick.setEnabled(false);
			mRadioButtonSoft.setEnabled(false);
			mRadioButtonSlow.setEnabled(false);

			mRadioGroupOverlayFrame.setVisibility(View.VISIBLE);
		}
	}
}
