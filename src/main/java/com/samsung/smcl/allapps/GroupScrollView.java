/*
 * Fades the scroll view's edges by drawing a vertical gradient over its children after they paint.
 * The top strip is always drawn, and the bottom strip only when the content is taller than the
 * view. init() builds both gradient drawables once at construction. dispatchDraw shifts the canvas
 * by the scroll offset so eraseWithGradient can place the strips in visible-view coordinates.
 */
package com.samsung.smcl.allapps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.samsung.smcl.spblauncher.R;

/**
 * ScrollView customized to add a fade to the top edge and, when the content
 * is scrollable, to the bottom edge.
 */
public class GroupScrollView extends ScrollView {
    
    ShapeDrawable mTopDrawable;
    ShapeDrawable mBottomDrawable;

    public GroupScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GroupScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        //Prepare the gradient to fade in and out the top and bottom of the scroll view 
        float height = getContext().getResources().getDimension(R.dimen.all_apps_top_scroll_fade_region_height);
        // Under MULTIPLY, the fully transparent start zeroes the pixels beneath it and the opaque
        // white end leaves them unchanged, so content fades out toward the top edge.
        Shader top = new LinearGradient(0, 0, 0, height, new int[] { 0, 0xffffffff }, null, Shader.TileMode.REPEAT); 
        mTopDrawable = new ShapeDrawable(new RectShape());
        mTopDrawable.getPaint().setShader(top);
        mTopDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        // The intrinsic height stores the fade size so eraseWithGradient can size the bounds
        // without reading the resource again.
        mTopDrawable.setIntrinsicHeight((int) height);
        
        // The dimension is truncated to whole pixels before the gradient is built, so the bottom
        // gradient and its intrinsic height agree.
        height = (int) getContext().getResources().getDimension(R.dimen.all_apps_bottom_scroll_fade_region_height); 
        // This runs the opposite way: opaque white at the top of the strip and zero alpha at its
        // bottom, so content fades out toward the bottom edge.
        Shader bot = new LinearGradient(0, 0, 0, height, new int[] { 0xffffffff, 0x00a0a0a0 }, null, Shader.TileMode.REPEAT);
        mBottomDrawable = new ShapeDrawable(new RectShape());
        mBottomDrawable.getPaint().setShader(bot);
        mBottomDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        mBottomDrawable.setIntrinsicHeight((int) height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.save();
        // Without this shift, drawing at y=0 would land at the top of the scrolled content rather
        // than the top of the visible area; restore() undoes this and the bottom-strip shift.
        canvas.translate(getScrollX(), getScrollY());
        eraseWithGradient(canvas);
        canvas.restore();
    }

    protected void eraseWithGradient(Canvas canvas) { 
        mTopDrawable.setBounds(0, 0, getWidth(), mTopDrawable.getIntrinsicHeight());
        mTopDrawable.draw(canvas);
        // The bottom fade appears only when there is more to scroll. With content 1200 and view
        // 800 it is drawn; with content 600 it is not.
        if (computeVerticalScrollRange() > getHeight()) {
            int height = mBottomDrawable.getIntrinsicHeight();
            // This moves the origin so the strip's bottom meets the view's bottom; with view
            // height 800 and fade 40 the strip starts at y=760.
            canvas.translate(0, getHeight() - height);
            mBottomDrawable.setBounds(0, 0, getWidth(), height);
            mBottomDrawable.draw(canvas);
        }
    }
}
