/*
 * Adds a tap-to-toggle icon to the shared setting layout, with subclasses supplying the mode
 * change and the icon for the current mode. Taps anywhere on the view reach onClick, which toggles
 * and then refreshes the icon and the value text.
 */
package com.samsung.smcl.spblauncher.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.samsung.smcl.spblauncher.R;

public abstract class PureBreezeSettingToggleView extends PureBreezeSettingView implements View.OnClickListener {

    private Context mContext;

    public PureBreezeSettingToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        setOnClickListener(this);
    }

    @Override
    protected void postFinishInflate() {


        FrameLayout placeHolderFrame = (FrameLayout)findViewById(R.id.pb_setting_place_holder_frame);

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The toggle layout goes into the shared placeholder, so its icon view can be found by id
        // from this view.
        inflater.inflate(R.layout.pure_breeze_settings_toggle, placeHolderFrame, true);

        PureBreezeSettingToggleImage img = (PureBreezeSettingToggleImage)findViewById(R.id.pb_setting_toggle_icon);
        img.setImage(getIconResourceId());
    }

    @Override
    public void onClick(View v) {

        // Toggling first means the icon and text getters below already report the new mode.
        toggleMode();

        // Update image
        PureBreezeSettingToggleImage img = (PureBreezeSettingToggleImage)findViewById(R.id.pb_setting_toggle_icon);
        img.setImage(getIconResourceId());
        img.invalidate();

        // Update text
        TextView textView = (TextView)findViewById(R.id.pb_setting_text);
        textView.setText(getTextResourceId());
    }

    protected abstract void toggleMode();

    protected abstract int getIconResourceId();
}
