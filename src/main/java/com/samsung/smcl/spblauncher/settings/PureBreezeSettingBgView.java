/*
 * Base for background-image settings: it inflates a shared layout into itself. Once inflation
 * finishes, it sets the label and wires the add and reset buttons from subclass hooks, then loads
 * the current image.
 */
package com.samsung.smcl.spblauncher.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.smcl.spblauncher.R;

public abstract class PureBreezeSettingBgView extends FrameLayout {

    public PureBreezeSettingBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view puts the label and buttons in place before onFinishInflate looks
        // them up by id.
        inflater.inflate(R.layout.pure_breeze_settings_bg, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TextView labelView = (TextView)findViewById(R.id.pb_setting_bg_label);
        labelView.setText(getBgLabelResourceId());

        ImageView addButton = (ImageView)findViewById(R.id.pb_setting_bg_add);
        addButton.setOnClickListener(getAddClickListener());

        ImageView resetButton = (ImageView)findViewById(R.id.pb_setting_bg_reset);
        resetButton.setOnClickListener(getResetClickListener());

        // Runs after the buttons are wired, so the view shows the current background from the
        // start.
        updateBackgroundImage(false);
    }


    protected abstract int getBgLabelResourceId();

    protected abstract View.OnClickListener getAddClickListener();

    protected abstract View.OnClickListener getResetClickListener();

    protected abstract void updateBackgroundImage(boolean infoToastOnNoImage);
}
