/*
 * Shows a bitmap in one of two modes set by setSurroundMode. By default it draws normally and then
 * an optional rectangle with a caller-supplied paint. In partial-surround mode it draws only the
 * stored bitmap, scaled into a fixed inset square.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ViewImageWithFrame extends ImageView {
    
    private Bitmap mContentBitmap;
    private Rect mFrame;
    private Paint mPaint;
    private boolean mPartialSurround = false;
    
    public void setRect(Rect frame) {
        mFrame = frame;
    }
    
    public void setPaint(Paint paint) {
        mPaint = paint;
    }
    
    public void setSurroundMode(boolean partialSurround) {
        mPartialSurround = partialSurround;
    }

    public ViewImageWithFrame(Context context) {
        super(context);
    }

    public ViewImageWithFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewImageWithFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mContentBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }
      
    @Override
    protected void onDraw(Canvas canvas) {
        // The default mode draws the frame only when both setRect and setPaint have supplied
        // non-null values.
        if (!mPartialSurround) {
            super.onDraw(canvas);
            if (mFrame != null && mPaint != null) {
                canvas.drawRect(mFrame, mPaint);
            }
        }
        else if (mContentBitmap != null) {
            // draw the content inset inside a fixed surround
            Rect destRect = new Rect(17, 17, 143, 143);
            canvas.drawBitmap(mContentBitmap, null, destRect, null);
        }
    }
}
