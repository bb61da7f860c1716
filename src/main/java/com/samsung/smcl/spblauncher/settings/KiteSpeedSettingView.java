/*
 * Shows the kite animation speed setting as a four-segment KiteSpeedView inside the shared setting
 * layout and keeps it in step with KiteApp. Inflation calls postFinishInflate, which builds the
 * strip and registers the listener. onAttachedToWindow then loads the stored state into the strip.
 * A tap reaches the listener, which picks the matching KiteSpeed, and onSpeedSelected writes it to
 * KiteApp and refreshes the text.
 */
package com.samsung.smcl.spblauncher.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.samsung.smcl.spblauncher.KiteApp;
import com.samsung.smcl.spblauncher.R;

public class KiteSpeedSettingView extends PureBreezeSettingView {

    private Context mContext;
    private KiteSpeedView mKiteSpeedView;

    /**
     * Starts at the off entry so the text and color getters have a value before onAttachedToWindow
     * reads the stored setting.
     */
    private KiteSpeed mSelectedKiteSpeed = KiteSpeed.KITE_SPEED_0;

    public KiteSpeedSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // When effects are disabled the stored speed is ignored and the null lookup picks
        // KITE_SPEED_0, so off always shows as index 0.
        if (mKiteApp.isAnimationEffectEnabled()) {
            mSelectedKiteSpeed = KiteSpeed.findKiteSpeed(mKiteApp.getKiteAnimationSpeed());
        }
        else {
            mSelectedKiteSpeed = KiteSpeed.findKiteSpeed(null);
        }

        // Needs mKiteSpeedView, which postFinishInflate created during inflation, before attach.
        // If the index differs from the strip's current one, setSpeedIndex also fires the
        // listener, which writes the same value back and refreshes the text.
        mKiteSpeedView.setSpeedIndex(mSelectedKiteSpeed.getSelectionIndex());
    }

    @Override
    protected void postFinishInflate() {

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The strip fills the width and takes its height from this dimension, centered vertically
        // in the placeholder frame.
        int height = (int)mContext.getResources().getDimension(R.dimen.pb_settins_kite_speed_width);

        FrameLayout.LayoutParams params;
        params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER_VERTICAL;
        mKiteSpeedView = new KiteSpeedView(mContext);
        mKiteSpeedView.setKiteSpeedChangeListener(mKiteSpeedChangeListener);

        FrameLayout placeHolderFrame = (FrameLayout)findViewById(R.id.pb_setting_place_holder_frame);
        placeHolderFrame.addView(mKiteSpeedView, params);
    }

    @Override
    protected int[] getAllTextResourceIds() {
        // The base class measures each of these texts to fix a minimum width, so the list must
        // cover every option title.
        return new int[] {
                R.string.pb_settings_kite_speed_option_0,
                R.string.pb_settings_kite_speed_option_1,
                R.string.pb_settings_kite_speed_option_2,
                R.string.pb_settings_kite_speed_option_3
        };
    }

    @Override
    protected int getLabelResourceId() {
        return R.string.pb_settings_kite_speed_label;
    }

    @Override
    protected int getTextResourceId() {
        return mSelectedKiteSpeed.getTitleStringId();
    }

    @Override
    protected int getTextColorId() {
        return mSelectedKiteSpeed.getColorId();
    }

    /**
     * A null animation speed marks the off entry: effects are disabled and no speed is written;
     * otherwise effects are enabled and the speed is saved.
     */
    private void onSpeedSelected() {

        if (mSelectedKiteSpeed.getKiteAnimationSpeed() == null) {
            mKiteApp.setAnimationEffectEnabled(false);
        }
        else {
            mKiteApp.setAnimationEffectEnabled(true);
            mKiteApp.setKiteAnimationSpeed(mSelectedKiteSpeed.getKiteAnimationSpeed());
        }

        notify_TextUpdated();
    }

    /**
     * Selection indices 0 to 3 equal declaration order, which KiteSpeedView relies on when it
     * fills its colors from values() and indexes them by segment.
     */
    enum KiteSpeed {

        KITE_SPEED_0(0, R.string.pb_settings_kite_speed_option_0, R.color.pb_settings_kite_speed_off, null),
        KITE_SPEED_1(1, R.string.pb_settings_kite_speed_option_1, R.color.pb_settings_kite_speed_relaxed, KiteApp.KiteAnimationSpeed.SOFT),
        KITE_SPEED_2(2, R.string.pb_settings_kite_speed_option_2, R.color.pb_settings_kite_speed_medium, KiteApp.KiteAnimationSpeed.SLOW),
        KITE_SPEED_3(3, R.string.pb_settings_kite_speed_option_3, R.color.pb_settings_kite_speed_fast, KiteApp.KiteAnimationSpeed.QUICK);

        private int mSelectionIndex;
        private int mTitleStringId;
        private int mColorId;
        private KiteApp.KiteAnimationSpeed mKiteAnimationSpeed;

        KiteSpeed(int selectionIndex, int titleStringId, int colorId, KiteApp.KiteAnimationSpeed kiteAnimationSpeed) {
            mSelectionIndex = selectionIndex;
            mTitleStringId = titleStringId;
            mColorId = colorId;
            mKiteAnimationSpeed = kiteAnimationSpeed;
        }


        public int getColorId() {
            return mColorId;
        }

        public int getSelectionIndex() {
            return mSelectionIndex;
        }

        public int getTitleStringId() {
            return mTitleStringId;
        }

        public KiteApp.KiteAnimationSpeed getKiteAnimationSpeed() {
            return mKiteAnimationSpeed;
        }

        /**
         * Matches by identity, so null finds KITE_SPEED_0; a speed with no entry throws
         * IllegalArgumentException.
         */
        public static KiteSpeed findKiteSpeed(KiteApp.KiteAnimationSpeed kiteAnimationSpeed) {

            for (KiteSpeed c : KiteSpeed.values()) {
                if (c.getKiteAnimationSpeed() == kiteAnimationSpeed) {
                    return c;
                }
            }
            throw new IllegalArgumentException();
        }

        /**
         * Only indices 0 to 3 match; any other index throws IllegalArgumentException.
         */
        public static KiteSpeed findKiteSpeedBySpeedIndex(int newSpeed) {
            for (KiteSpeed c : KiteSpeed.values()) {
                if (c.getSelectionIndex() == newSpeed) {
                    return c;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    private KiteSpeedView.KiteSpeedChangeListener mKiteSpeedChangeListener =
            new KiteSpeedView.KiteSpeedChangeListener() {
                @Override
                public void onKiteSpeedChanged(int newSpeed) {
                    // Called for taps and for setSpeedIndex calls made in code; either way the
                    // selection is persisted.
                    mSelectedKiteSpeed = KiteSpeed.findKiteSpeedBySpeedIndex(newSpeed);
                    onSpeedSelected();
                }
            };
}
