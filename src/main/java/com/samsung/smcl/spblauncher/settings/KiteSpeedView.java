/*
 * Draws a horizontal strip of four chevron segments and fills every segment up to the selected
 * speed with its KiteSpeed color. It reports index changes through KiteSpeedChangeListener. A
 * touch picks a segment by x position and goes through setSpeedIndex, which records the previous
 * index and the time and invalidates. dispatchDraw then blends each segment's fill from its old
 * color to its new one over 150 ms, asking for partial redraws until the blend ends, and finally
 * draws the outline and separators.
 */
package com.samsung.smcl.spblauncher.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.samsung.smcl.spblauncher.R;

public class KiteSpeedView extends LinearLayout {

    private int mSpeedIndex;
    private int mLastSpeedIndex = 0;


    /**
     * Length in milliseconds of the color blend after a selection change.
     */
    static final float SELECTION_CHANGE_ANIM_LEN = 150f;

    /**
     * Zero until the first change, so the first draw finds the blend already complete.
     */
    private long mLastSelectionTime;

    private Context mContext;
    private int mColorBackground;
    private int mColorBorder;
    private int[] mColors;

    private KiteSpeedChangeListener mKiteSpeedChangeListener;


    public KiteSpeedView(Context context) {
        super(context);
        init(context);
    }

    public KiteSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public int getSpeedIndex() {
        return mSpeedIndex;
    }

    /**
     * Does nothing for the current index; otherwise it starts a new blend and notifies the
     * listener, whether the call came from a touch or from code.
     */
    public void setSpeedIndex(int speedIndex) {

        if (mSpeedIndex != speedIndex) {
            mLastSpeedIndex = mSpeedIndex;
            mLastSelectionTime = System.currentTimeMillis();
            mSpeedIndex = speedIndex;
            invalidate();

            if (mKiteSpeedChangeListener != null) {
                mKiteSpeedChangeListener.onKiteSpeedChanged(mSpeedIndex);
            }
        }
    }

    private void init(Context context) {

        mContext = context;

        mColorBackground = mContext.getResources().getColor(R.color.pb_settings_kite_speed_bg);
        mColorBorder = mContext.getResources().getColor(R.color.pb_settings_kite_speed_outline);

        // mColors is filled in enum order, so entry i belongs to the segment with selection index
        // i.
        KiteSpeedSettingView.KiteSpeed[] kiteSpeeds = KiteSpeedSettingView.KiteSpeed.values();

        mColors = new int[kiteSpeeds.length];

        for (int i=0; i<kiteSpeeds.length; i++) {
            mColors[i] = mContext.getResources().getColor(kiteSpeeds[i].getColorId());
        }
    }

    int[] mColorBuffer = new int[12];

    @Override
    public void dispatchDraw(Canvas canvas) {

        float w = this.getWidth() - 1;
        // Segments span 6% to 94% of the width, each a quarter of seg_width; for w = 400 that
        // gives padding 24 and quarters of 88, so segment 1's tip sits at x = 200.
        float startPadding = w * 0.06f;
        float stroke_len = 0;
        float seg_width = w * 0.88f;
        float h = this.getHeight() - 1;

        Paint paint = new Paint();

        short[] elementIndices = { 0, 1, 2, 3, 4, 5 };

        // Each array holds six x,y pairs fanned from the first: right tip at mid-height,
        // top-right, top-left, left point, bottom-left, bottom-right. Segment 0 has a straight
        // left edge; each later segment's left point sits at the previous segment's tip x, so the
        // chevrons nest.
        float verts_speed_0[] = {
                seg_width / 4f + startPadding, h / 2f,
                seg_width / 4f + startPadding - h/2f, 0 + stroke_len,
                0 + startPadding, 0 + stroke_len,
                0 + startPadding, h / 2f,
                0 + startPadding, h,
                seg_width / 4f + startPadding - h/2f, h
        };

        float verts_speed_1[] = {
                seg_width / 2f + startPadding, h / 2f,
                seg_width / 2f + startPadding - h/2f, 0 + stroke_len,
                seg_width / 4f + startPadding - h/2f + stroke_len, 0 + stroke_len,
                seg_width / 4f + startPadding + stroke_len, h / 2f,
                seg_width / 4f + startPadding - h/2f + stroke_len, h,
                seg_width / 2f + startPadding - h/2f, h
        };

        float verts_speed_2[] = {
                3f * seg_width / 4f + startPadding, h / 2f,
                3f * seg_width / 4f + startPadding - h/2f, 0 + stroke_len,
                seg_width / 2f + startPadding - h/2f + stroke_len, 0 + stroke_len,
                seg_width / 2f + startPadding + stroke_len, h / 2f,
                seg_width / 2f + startPadding - h/2f + stroke_len, h,
                3f * seg_width / 4f + startPadding - h/2f, h
        };

        float verts_speed_3[] = {
                seg_width + startPadding, h / 2f,
                seg_width + startPadding - h/2f, 0 + stroke_len,
                3f * seg_width / 4f + startPadding - h/2f + stroke_len, 0 + stroke_len,
                3f * seg_width / 4f + startPadding + stroke_len, h / 2f,
                3f * seg_width / 4f + startPadding - h/2f + stroke_len, h,
                seg_width + startPadding - h/2f, h
        };

        float[][] allVertices = { verts_speed_0, verts_speed_1, verts_speed_2, verts_speed_3 };

        // Fraction of the blend elapsed, clamped at 1; 75 ms after a change it is 0.5.
        float changeRatio = (System.currentTimeMillis() - mLastSelectionTime) / SELECTION_CHANGE_ANIM_LEN;
        if (changeRatio > 1f)
            changeRatio = 1f;
        else {
            // While blending, only the span from the lower segment's top-left x to the higher
            // segment's tip is invalidated, so each next frame redraws the segments whose color
            // can change.
            int left = (int)allVertices[Math.min(mLastSpeedIndex, mSpeedIndex)][2];
            int right = (int)allVertices[Math.max(mLastSpeedIndex, mSpeedIndex)][0];

            invalidate(left, 0, right, (int)h);
        }

        for (int i=0; i < allVertices.length; i++) {
            float[] vertices = allVertices[i];
            // prepareColor fills all 12 color entries with one color, so each segment is
            // flat-filled.
            canvas.drawVertices(Canvas.VertexMode.TRIANGLE_FAN,
                    vertices.length,
                    vertices, 0,
                    null, 0,
                    prepareColor(i, changeRatio), 0,
                    elementIndices, 0, elementIndices.length,
                    paint);
        }

        // The outline joins segment 3's tip, the top edge, segment 0's left edge and the bottom
        // edge back to the tip; the separators then trace the right-hand chevrons of segments 0 to
        // 2. Y values are read from segment 3 because every segment shares 0, h/2 and h.
        paint.setColor(mColorBorder);

        // W line
        canvas.drawLine(verts_speed_3[0], verts_speed_3[1], verts_speed_3[2], verts_speed_3[3], paint);
        canvas.drawLine(verts_speed_3[2], verts_speed_3[3], verts_speed_0[4], verts_speed_0[5], paint);
        canvas.drawLine(verts_speed_0[4], verts_speed_0[5], verts_speed_0[8], verts_speed_0[9], paint);
        canvas.drawLine(verts_speed_0[8], verts_speed_0[9], verts_speed_3[10], verts_speed_3[11], paint);
        canvas.drawLine(verts_speed_3[10], verts_speed_3[11], verts_speed_3[0], verts_speed_3[1], paint);

        // X lines
        canvas.drawLine(verts_speed_0[0], verts_speed_3[1], verts_speed_0[2], verts_speed_3[3], paint);
        canvas.drawLine(verts_speed_0[10], verts_speed_3[11], verts_speed_0[0], verts_speed_3[1], paint);

        canvas.drawLine(verts_speed_1[0], verts_speed_3[1], verts_speed_1[2], verts_speed_3[3], paint);
        canvas.drawLine(verts_speed_1[10], verts_speed_3[11], verts_speed_1[0], verts_speed_3[1], paint);

        canvas.drawLine(verts_speed_2[0], verts_speed_3[1], verts_speed_2[2], verts_speed_3[3], paint);
        canvas.drawLine(verts_speed_2[10], verts_speed_3[11], verts_speed_2[0], verts_speed_3[1], paint);
    }

    /**
     * A segment is lit when its index is at or below a selection. Its color moves from its state
     * under the previous index to its state under the current one. Changing from 1 to 3 at t = 0.5
     * leaves segment 2 halfway between background and its own color, while segments 0 and 1 stay
     * lit. Alpha is always 255.
     */
    int[] prepareColor(int index, float t) {

        int lastColor;
        if (mLastSpeedIndex >= index)
            lastColor = mColors[index];
        else
            lastColor = mColorBackground;

        int nextColor;
        if (mSpeedIndex >= index)
            nextColor = mColors[index];
        else
            nextColor = mColorBackground;


        int r0 = Color.red(lastColor);
        int g0 = Color.green(lastColor);
        int b0 = Color.blue(lastColor);

        int r1 = Color.red(nextColor);
        int g1 = Color.green(nextColor);
        int b1 = Color.blue(nextColor);

        int curColor = Color.argb(
                (255),
                (int)(r0 + (r1 - r0) * t),
                (int)(g0 + (g1 - g0) * t),
                (int)(b0 + (b1 - b0) * t));


        int[] colorBuffer = new int[12];

        for (int i=0; i<colorBuffer.length; i++) {
            colorBuffer[i] = curColor;
        }

        return colorBuffer;

    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        float x = motionEvent.getX();
        int nextSeeedIndex;
        int w = this.getWidth();

        // Quarters of the full width, not of the padded segment area; for width 400, x = 150
        // selects index 1.
        if (x < w / 4)
            nextSeeedIndex = 0;
        else if (x < w / 2)
            nextSeeedIndex = 1;
        else if (x < w * 3 / 4)
            nextSeeedIndex = 2;
        else
            nextSeeedIndex = 3;


        if (nextSeeedIndex != getSpeedIndex()) {
            setSpeedIndex(nextSeeedIndex);
        }

        // Consumes every event, so dragging across the strip keeps changing the selection.
        return true;
    }

    public interface KiteSpeedChangeListener {
        void onKiteSpeedChanged(int newSpeed);
    }

    public void setKiteSpeedChangeListener(KiteSpeedChangeListener listener) {
        mKiteSpeedChangeListener = listener;
    }
}
