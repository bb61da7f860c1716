/*
 * Draws its bitmap stretched into a square inset by a frame width when setStackParams has set a
 * usable frame and size; otherwise it draws as a normal ImageView.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ViewImageStack extends ImageView {
    
    private Bitmap mContentBitmap;
    private int mFrameWidth;
    private int mWidth;
    
    public void setStackParams(int frameWidth, int width) {
        mFrameWidth = frameWidth;
        mWidth = width;
    }

    public ViewImageStack(Context context) {
        super(context);
    }

    public ViewImageStack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewImageStack(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Kept so onDraw can draw the bitmap directly.
        mContentBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }
      
    @Override
    protected void onDraw(Canvas canvas) {
        // Example: frameWidth 10 and width 100 give the rectangle (10,10)-(100,100), a 90-pixel
        // square. A frame of 0, or a width not greater than the frame, falls back to the default
        // drawing.
        if (mContentBitmap != null && mFrameWidth > 0 && mWidth > mFrameWidth){
            // draw the content inset by the frame width
            Rect destRect = new Rect(mFrameWidth, mFrameWidth, mWidth, mWidth);
            canvas.drawBitmap(mContentBitmap, null, destRect, null);
        } else {
            super.onDraw(canvas);
        }
    }
}
