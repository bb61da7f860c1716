/*
 * Shows a month title as plain text. On the first construction in a process it loads a timeline
 * margin and a ball bitmap into static fields shared by every instance.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.samsung.smcl.spblauncher.R;

public class ViewMonthTitle extends TextView {

    private static float mTimeLineMargin;
    private static Bitmap mCircleBitmap;
    /**
     * Static, so the dimension and bitmap are read once from the first instance's resources and
     * reused by every later instance.
     */
    private static boolean mIsInitialized = false;
    
    public ViewMonthTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public ViewMonthTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewMonthTitle(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        
        if (mIsInitialized == false) {           
            Resources resources = getResources();
            mTimeLineMargin = resources.getDimension(R.dimen.timeline_margin);
            mCircleBitmap = BitmapFactory.decodeResource(resources, R.drawable.photos_timeline_ball);
            mIsInitialized = true;
        } 
        
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only what TextView draws; the static margin and bitmap are not used here.
        super.onDraw(canvas);
    }

}
