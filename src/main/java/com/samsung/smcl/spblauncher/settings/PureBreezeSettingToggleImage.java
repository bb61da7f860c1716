/*
 * Draws one bitmap centered on top of its children, scaled to fit 72% of the view's width and 86%
 * of its height while keeping the bitmap's aspect ratio.
 */
package com.samsung.smcl.spblauncher.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.samsung.smcl.spblauncher.R;

public class PureBreezeSettingToggleImage extends FrameLayout {

    private static final float ICON_WIDTH_RATIO = 0.72f;
    private static final float ICON_HEIGHT_RATIO = 0.86f;

    private Bitmap mImgBitmap = null;

    public PureBreezeSettingToggleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A default bitmap is decoded at once so dispatchDraw has an image before setImage is
        // called.
        mImgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.settings_soundeffect_on);
    }

    /**
     * Recycles the old bitmap before decoding the new one; it does not invalidate, so callers must
     * redraw it themselves.
     */
    public void setImage(int resId) {

        if (mImgBitmap != null)
            mImgBitmap.recycle();

        mImgBitmap = BitmapFactory.decodeResource(getResources(), resId);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        int bmpWidth = mImgBitmap.getWidth();
        int bmpHeight = mImgBitmap.getHeight();

        // Fits the width first, then caps the height: a 50x100 bitmap in a 100x100 view gives
        // 72x144, which is taller than 86, so it becomes 43x86 at left 28 and top 7.
        int destWidth = (int)(width * ICON_WIDTH_RATIO);
        int destHeight = (int)(destWidth * ( (float)bmpHeight / bmpWidth ));

        if (destHeight > height * ICON_HEIGHT_RATIO) {
            destHeight = (int)(height * ICON_HEIGHT_RATIO);
            destWidth = (int)(destHeight * ( (float)bmpWidth / bmpHeight ));
        }

        Rect src = new Rect(0, 0, bmpWidth, bmpHeight);
        int verPadding = Math.abs(width - destWidth) / 2;
        int horPadding = Math.abs(height - destHeight) / 2;
        Rect dst = new Rect(verPadding, horPadding,
                verPadding + destWidth, horPadding + destHeight);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(mImgBitmap, src, dst, paint);
    }
}
