/*
 * Toggle row that switches the group style between icons and box, backed by KiteApp's group icons
 * flag. The text and icon follow the current flag, and toggleMode flips the flag and marks the app
 * dirty. getAllTextResourceIds lists both style labels.
 */
package com.samsung.smcl.spblauncher.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.samsung.smcl.spblauncher.R;

public class GroupBoxSettingView extends PureBreezeSettingToggleView {
	public GroupBoxSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected int getLabelResourceId() {
		return R.string.pb_settings_group_box_label;
	}

	@Override
	protected int getTextResourceId() {
		return mKiteApp.isGroupIconsEnabled() ? R.string.pb_settings_group_style_icons : R.string.pb_settings_group_style_box;
	}

	@Override
	protected int getIconResourceId() {
		return mKiteApp.isGroupIconsEnabled() ? R.drawable.settings_groupstyle_icons : R.drawable.settings_groupstyle_box;
	}

	@Override
	protected void toggleMode() {
		if (mKiteApp.isGroupIconsEnabled()) {
			mKiteApp.setGroupIconsEnabled(false);
		} else {
			mKiteApp.setGroupIconsEnabled(true);
		}
		// Set after every flip, in either direction.
		mKiteApp.setDirty(true);
	}
	
	@Override
	protected int[] getAllTextResourceIds() {
		// Contains both possible texts that getTextResourceId can return.
		return new int[] {
			R.string.pb_settings_group_style_box,
			R.string.pb_settings_group_style_icons			
		};
		
	}	
}
