/*
 * Supplies a sound-effect toggle: every label, text, icon and colour hook reads KiteApp's
 * sound-effect flag on each call, so what is shown follows that flag, and toggleMode flips the
 * flag before calling notify_TextUpdated.
 */
package com.samsung.smcl.spblauncher.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.samsung.smcl.spblauncher.R;

public class SpeakerSettingView extends PureBreezeSettingToggleView {

    public SpeakerSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLabelResourceId() {
        return R.string.pb_settings_speaker_label;
    }

    @Override
    protected int getTextResourceId() {
        return mKiteApp.isSoundEffectEnabled() ? R.string.pb_settings_speaker_on
                                                        : R.string.pb_settings_speaker_off;
    }

    @Override
    protected int getIconResourceId() {
        return mKiteApp.isSoundEffectEnabled() ? R.drawable.settings_soundeffect_on
                                                    : R.drawable.settings_soundeffect_off;
    }

    @Override
    protected void toggleMode() {
        if (mKiteApp.isSoundEffectEnabled()) {
            mKiteApp.setSoundEffectEnabled(false);
        } else {
            mKiteApp.setSoundEffectEnabled(true);
        }
        // Called only after the flag is written, so anything it triggers reads the new state
        // through the getters below.
        notify_TextUpdated();
    }

    @Override
    protected int[] getAllTextResourceIds() {
        // Lists both strings getTextResourceId can return, the on text first and the off text
        // second.
        return new int[] {
            R.string.pb_settings_speaker_on,
            R.string.pb_settings_speaker_off};
    }

    @Override
    protected int getTextColorId() {
        return mKiteApp.isSoundEffectEnabled() ? R.color.pb_settings_title_default
                                                   : R.color.pb_settings_title_off_default;
    }
}
