/*
 * Builds a RelativeLayout that fills itself with the pure_breeze_settings layout, whether it is
 * created in code or from XML, since both constructors run the same inflation.
 */
package com.samsung.smcl.spblauncher.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.samsung.smcl.spblauncher.R;

public class PureBreezeSettingsView extends RelativeLayout {
    public PureBreezeSettingsView(Context context) {
        super(context);
        init(context);
    }

    public PureBreezeSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become direct children of this view.
        inflater.inflate(R.layout.pure_breeze_settings, this, true);
    }
}
