/*
 * Base for one row of the settings screen. It inflates a shared layout with a label, a value text
 * and a placeholder frame, and lets subclasses fill the placeholder and supply the text resources.
 * After inflation it sizes the value text to its widest option, then sets the label, text, color
 * and a dark vertical gradient background. notify_TextUpdated repeats that last step after a
 * change.
 */
package com.samsung.smcl.spblauncher.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.samsung.smcl.spblauncher.KiteApp;
import com.samsung.smcl.spblauncher.R;

public abstract class PureBreezeSettingView extends FrameLayout {

    private Context mContext;

    // Application instance, used to read and write the settings
    KiteApp mKiteApp;

    public PureBreezeSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The application object must be a KiteApp, or this cast throws ClassCastException.
        mKiteApp = (KiteApp) context.getApplicationContext();
        init(context);
    }

    private void init(Context context) {

        mContext = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.pure_breeze_settings_shared, this, true);
    }

    public void notify_TextUpdated() {
        updateTextAndLabel();
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Runs before the text is measured and updated, so subclass views are in the placeholder
        // first.
        postFinishInflate();

        TextView textView = (TextView)findViewById(R.id.pb_setting_text);

        Resources res = mContext.getResources();
        Rect bounds = new Rect();

        int maxTextWidth = 0;
        int[] textResIds = getAllTextResourceIds();

        TextPaint textPaint = textView.getPaint();

        // Measures every option with the text view's own paint; a widest text of 120 px with 10 px
        // padding on each side gives a minimum of 145 px, so the row keeps one width whichever
        // option shows.
        for (int i = 0; i < textResIds.length; i++) {
            String text = res.getText(textResIds[i]).toString();
            textPaint.getTextBounds(text, 0, text.length(), bounds);

            if (bounds.width() > maxTextWidth)
                maxTextWidth = bounds.width();
        }

        textView.setMinWidth(textView.getPaddingLeft() + maxTextWidth +
                textView.getPaddingRight() + 5); // +5 px so the widest option fits


        updateTextAndLabel();
    }

    protected int getTextColorId() {
        return R.color.pb_settings_title_default;
    }

    /**
     * Returns an ARGB color, not a resource id; it is used directly as the top color of the
     * gradient.
     */
    protected int getBackgroundResourceColor() {
        return 0xFF161616;
    }

    protected abstract void postFinishInflate();

    protected abstract int[] getAllTextResourceIds();

    protected abstract int getLabelResourceId();

    protected abstract int getTextResourceId();


    public class DrawableGradient extends GradientDrawable {
        DrawableGradient(int colors[], int radius) {

            super(Orientation.TOP_BOTTOM, colors);

            try {
                super.setShape(GradientDrawable.RECTANGLE);
                super.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                super.setCornerRadius(radius);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void updateTextAndLabel() {

        TextView labelView = (TextView)findViewById(R.id.pb_setting_label);
        TextView textView = (TextView)findViewById(R.id.pb_setting_text);
        FrameLayout frameView = (FrameLayout)findViewById(R.id.pb_setting_place_holder_frame);

        Resources res = mContext.getResources();

        labelView.setText(getLabelResourceId());
        textView.setText(getTextResourceId());

        textView.setTextColor(res.getColor(getTextColorId()));

        // Runs top to bottom from that color to opaque black, with square corners.
        PureBreezeSettingView.DrawableGradient d =
                new PureBreezeSettingView.DrawableGradient(
                        new int[] { getBackgroundResourceColor(), 0xFF000000 }, 0);

        frameView.setBackgroundDrawable(d);
    }
}
