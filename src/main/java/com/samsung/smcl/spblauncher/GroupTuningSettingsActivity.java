/*
 * Portrait-only screen, with no title bar, for tuning group bar behavior. Every change is written
 * at once to the KiteApp settings. Two seek bars map progress 0 to 100 linearly onto a value
 * range. Two checkboxes toggle equal spacing and icon scaling. Icon scaling also shows or hides an
 * overlay over its seek bar and disables or enables that bar. loadValues runs after all listeners
 * are attached and inverts the seek bar mappings to restore the stored values. The "try it" button
 * closes the launcher activity and this screen.
 */
package com.samsung.smcl.spblauncher;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

public class GroupTuningSettingsActivity extends Activity {

	TextView mIconScalingSeekBarValue;

	SeekBar mIconScalingSeekBar;
	
	TextView mGroupBarVelocitySeekBarValue;
	
	SeekBar mGroupBarVelocitySeekBar;

	private CheckBox mCheckBoxEqualSpacingEffect;

	private CheckBox mCheckBoxIconScalingEffect;

	private FrameLayout mIconScalingOverlayFrame;
	
	KiteApp mKiteApp;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mKiteApp = (KiteApp)getApplicationContext(); 
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.group_tuning_settings);

		mCheckBoxEqualSpacingEffect = (CheckBox) findViewById(R.id.group_tuning_setting_checkbox_space_effect);
		mCheckBoxIconScalingEffect = (CheckBox) findViewById(R.id.group_tuning_setting_checkbox_height_adjustment);
		
		mIconScalingOverlayFrame = (FrameLayout) findViewById(R.id.group_tuning_setting_height_adjustment_frame);
		
		mIconScalingSeekBar = (SeekBar) findViewById(R.id.icon_height_tuning_seekbar);
		mIconScalingSeekBarValue = (TextView) findViewById(R.id.icon_height_tuning_seekbar_value);
		
		mGroupBarVelocitySeekBar = (SeekBar) findViewById(R.id.group_velocity_range_seekbar);
		mGroupBarVelocitySeekBarValue = (TextView) findViewById(R.id.group_velocity_range_seekbar_value);
		
		findViewById(R.id.button_tryit).setOnClickListener(mButtonClicked);
		
		mIconScalingSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// setProgress calls from loadValues arrive with fromUser false, so restoring a
				// value does not write it back. Example: progress 50 gives 0.67 + 50 * 0.38 / 100
				// = 0.86.
				if(fromUser) {
					/* Max value for seek bar is considered as 100.
					 * The output range is 0.67 to 1.05, so the range
					 * (0.38) is scaled by progress / 100 and added to
					 * the minimum value (0.67).
					 */
					
					float value = (0.67f + ((float)progress * 0.38f) / (float)100);
					
					// Shown rounded to two decimals, while the full float is stored.
					mIconScalingSeekBarValue.setText(String.format("%.2f", Float.valueOf(value)));
					mKiteApp.setGroupIconScalingValue(value);
				}
			}
		});
		
		
		mGroupBarVelocitySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				if(fromUser) {
					/* Max value for seek bar is considered as 100.
					 * The output range is 1 to 5, so the range (4) is
					 * scaled by progress / 100 and added to the minimum
					 * value (1).
					 */
					float value = (1 + ((float)progress*(5-1))/(float)100);
					
					// Example: progress 25 gives 1 + 25 * 4 / 100 = 2.0, shown with one decimal.
					mGroupBarVelocitySeekBarValue.setText(String.format("%.1f", Float.valueOf(value)));
					mKiteApp.setGroupBarVelocityValue(value);
				}
			}
		});

		mCheckBoxEqualSpacingEffect.setOnCheckedChangeListener(mCheckBoxEqualSpacingEffect_OnCheckedChangeListener);
		mCheckBoxIconScalingEffect.setOnCheckedChangeListener(mCheckBoxIconScalingEffect_OnCheckedChangeListener);
		
		loadValues();
	}
	
	private OnCheckedChangeListener mCheckBoxEqualSpacingEffect_OnCheckedChangeListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mKiteApp.setGroupIconEqualSpacingEnabled(isChecked);
		}
	};
	
	private OnCheckedChangeListener mCheckBoxIconScalingEffect_OnCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mKiteApp.setGroupIconScalingEnabled(isChecked);
			// Checked hides the overlay and enables the bar. Unchecked shows the overlay over the
			// bar and disables it, so the scaling value cannot be changed.
			if(isChecked) {
				mIconScalingOverlayFrame.setVisibility(View.INVISIBLE);
				mIconScalingSeekBar.setEnabled(true);
			} else {
				mIconScalingOverlayFrame.setVisibility(View.VISIBLE);
				mIconScalingSeekBar.setEnabled(false);
			}
			
		}
	};
	
	View.OnClickListener mButtonClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// getAppActivity may return null, in which case only this screen is closed.
			AppLauncherActivity appLauncherActivity = mKiteApp.getAppActivity();
			if(appLauncherActivity != null)
				appLauncherActivity.finish();
			GroupTuningSettingsActivity.this.finish();
		}
	};

	private void loadValues() {

		// setChecked fires the checkbox listeners only when the state actually changes, and they
		// then write the same value back to KiteApp.
		mCheckBoxEqualSpacingEffect.setChecked(KiteApp.isGroupIconEqualSpacingEnabled()); 
		mCheckBoxIconScalingEffect.setChecked(KiteApp.isGroupIconScalingEnabled());
		
		float  value = KiteApp.getGroupIconScalingValue();
		
		mIconScalingSeekBarValue.setText(String.format("%.2f", Float.valueOf(value)));
		// Inverse of the seek bar mapping. Example: 0.86 gives (0.86 - 0.67) * 100 / 0.38 = 50.
		// The int cast truncates toward zero.
		int seekbar_progress = (int) ((value - 0.67f) * 100 / 0.38f);
		mIconScalingSeekBar.setProgress(seekbar_progress);

		value = KiteApp.getGroupBarVelocityValue();
		mGroupBarVelocitySeekBarValue.setText(String.format("%.1f", Float.valueOf(value)));
		// Example: a velocity of 2.0 gives (2 - 1) * 100 / 4 = 25.
		seekbar_progress = (int) ((value - 1) * 100 / (5 - 1));
		mGroupBarVelocitySeekBar.setProgress(seekbar_progress);
		
		// Repeats the overlay logic of the scaling checkbox listener, because setChecked does not
		// fire that listener when the state is unchanged.
		if(KiteApp.isGroupIconScalingEnabled() ) {
			mIconScalingOverlayFrame.setVisibility(View.INVISIBLE);
			mIconScalingSeekBar.setEnabled(true);
		} else {
			mIconScalingOverlayFrame.setVisibility(View.VISIBLE);
			mIconScalingSeekBar.setEnabled(false);
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The activity finishes whenever it stops, so leaving it never keeps it in the back stack.
		finish();
	}
}
