/*
 * Draws a bitmap copy, or an override drawable, that follows the finger during a drag. It is
 * hosted either in its own full-screen window through WindowManager or as a child of a DragLayer.
 * A LinearTween drives a scale animation on show and an optional scale and translate animation on
 * close. Each tick rebuilds mMatrix, which onDraw applies after shifting to mBitmapPos. For an
 * animated close, moveOnClose or scaleOnClose must be called before close(). completeClose then
 * notifies the listener and detaches the view from whichever host received it.
 */
package com.samsung.smcl.spbcommon.dnd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class DragView extends View implements TweenCallback {
    private static final String LOG_TAG = "KiteDragView";
    private Bitmap mBitmap;

    /**
     * Top-left corner of the bitmap in host coordinates, always set to the touch point minus the
     * registration point.
     */
    private Point mBitmapPos = new Point(0, 0);
    private WindowManager mWindowManager;
    private DragLayer mDragLayer;

    private Paint mPaint;
    private Drawable mOverrideContentDrawable;

    /**
     * PaintFlagsDrawFilter takes (clearBits, setBits), so the first filter turns bitmap filtering
     * on and the second turns it off again.
     */
    private PaintFlagsDrawFilter mBitmapSmoothingOnFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    private PaintFlagsDrawFilter mBitmapSmoothingOffFilter = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);

    private DragViewListener mListener;

    private Matrix mMatrix = new Matrix();
    /**
     * Offset inside the bitmap where the user touched, so that spot stays under the finger.
     */
    private int mRegistrationX;
    private int mRegistrationY;
    /**
     * Scale pivot; it is the registration point rather than the bitmap's geometric centre, so
     * scaling grows around the touched spot.
     */
    private PointF mBitmapCenter;
    private float mScaleFrom = 1;
    private float mScaleTo = 1.1f;
    /**
     * Only the difference To minus From is used by the tween.
     */
    private PointF mTranslateFrom = new PointF(0.0f, 0.0f);
    private PointF mTranslateTo = new PointF(0.0f, 0.0f);
    /**
     * Set by moveOnClose or scaleOnClose; it decides whether close() animates and whether
     * onTweenFinished closes the view.
     */
    private boolean mAnimatedClose = false;

    private static final int ANIMATION_DURATION = 200;

    private LinearTween mTween;

    public DragView(Context context, Bitmap bitmap, int registrationX, int registrationY, int left, int top, int width, int height) {
        super(context);

        trace(String.format("Constructor: registrationXY=(%d,%d) rect=(%d,%d,%d,%d)", registrationX, registrationY, left, top, width, height));

        // setLayerType exists only from API 11, hence the version guard.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        // One tween serves both the show animation and the close animation.
        mTween = new LinearTween(ANIMATION_DURATION, this);
        mTween.setInterpolator(new DecelerateInterpolator());

        // The drag bitmap image is the same size as the original bitmap
        mBitmap = Bitmap.createBitmap(bitmap);

        // Modify the registration point to ensure the item appears in the place the user originally touched.
        mBitmapCenter = new PointF(registrationX, registrationY);
        mRegistrationX = registrationX;
        mRegistrationY = registrationY;

        setDrawingCacheEnabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent offers; with MATCH_PARENT params the view fills its host,
        // and the bitmap is positioned inside it by mBitmapPos.
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(mBitmapPos.x, mBitmapPos.y);
        // The matrix is applied after the position shift, so its scale and translation act
        // relative to the bitmap's own origin.
        canvas.concat(mMatrix);
        canvas.setDrawFilter(mBitmapSmoothingOnFilter);

        if (mOverrideContentDrawable != null) {
            mOverrideContentDrawable.draw(canvas);
        } else {
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        }
        canvas.setDrawFilter(mBitmapSmoothingOffFilter);
        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bitmap is recycled on detach, so getContentBitmap must not be used after removal.
        mBitmap.recycle();
    }

    public void onTweenValueChanged(float time, float interpolatedValue) {
        // Linear blend, e.g. from 1 and to 1.1 at an interpolated value of 0.5 gives 1.05.
        final float scale = (1.0f - interpolatedValue) * mScaleFrom + interpolatedValue * mScaleTo;
        // Only the offset is computed, because onDraw already adds mBitmapPos (equal to From).
        // From (100,200) to (40,60) ends at an offset of (-60,-140), which lands the bitmap at
        // (40,60).
        final float translateX = interpolatedValue * (mTranslateTo.x - mTranslateFrom.x);
        final float translateY = interpolatedValue * (mTranslateTo.y - mTranslateFrom.y);

        mMatrix.reset();
        // Pre-concatenation applies the steps to points in reverse: shift the pivot to the origin,
        // scale, shift back, then translate.
        mMatrix.preTranslate(translateX, translateY);
        mMatrix.preTranslate(mBitmapCenter.x, mBitmapCenter.y);
        mMatrix.preScale(scale, scale);
        mMatrix.preTranslate(-mBitmapCenter.x, -mBitmapCenter.y);

        invalidate();
    }

    public void onTweenStarted() {

    }

    /**
     * The end of the show animation does nothing; only an animated close removes the view here.
     */
    public void onTweenFinished() {
        if (mAnimatedClose) {
            completeClose();
        }
    }

    public void setPaint(Paint paint) {
        mPaint = paint;
        invalidate();
    }

    public int getCloseAnimationDuration() {
        return ANIMATION_DURATION;
    }

    /**
     * Create a window containing this view and show it.
     * 
     * @param windowToken obtained from v.getWindowToken() from one of your views
     * @param touchX the x coordinate the user touched in screen coordinates
     * @param touchY the y coordinate the user touched in screen coordinates
     * @param scaleTo final scale
     */
    public void show(IBinder windowToken, int touchX, int touchY, float scaleTo) {
        WindowManager.LayoutParams lp;
        int pixelFormat = PixelFormat.TRANSLUCENT;

        // Full-screen translucent sub-panel attached to the caller's window token, with top-left
        // gravity so view coordinates start at the window origin.
        lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0, 0,
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, pixelFormat);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.token = windowToken;
        lp.setTitle("DragView");
        // E.g. touch (300,500) with registration (40,60) places the bitmap at (260,440).
        mBitmapPos.x = touchX - mRegistrationX;
        mBitmapPos.y = touchY - mRegistrationY;

        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(this, lp);

        mScaleFrom = 1.0f;
        mScaleTo = scaleTo;

        mTween.start();
    }

    /**
     * Alternative host: the view becomes a full-size child of the drag layer, and completeClose
     * removes it from there.
     */
    public void show(DragLayer draglayer, int touchX, int touchY, float scaleTo) {
        mDragLayer = draglayer;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBitmapPos.x = touchX - mRegistrationX;
        mBitmapPos.y = touchY - mRegistrationY;

        mDragLayer.addView(this, lp);

        mScaleFrom = 1.0f;
        mScaleTo = scaleTo;

        mTween.start();

    }

    /**
     * Move the window containing this view.
     * 
     * @param touchX the x coordinate the user touched in screen coordinates
     * @param touchY the y coordinate the user touched in screen coordinates
     */
    void move(int touchX, int touchY) {
        mBitmapPos.x = touchX - mRegistrationX;
        mBitmapPos.y = touchY - mRegistrationY;
        invalidate();
    }

    /**
     * Records the current position as the start; nothing moves until close() runs the tween.
     */
    public void moveOnClose(int finalX, int finalY) {
        mAnimatedClose = true;
        mTranslateFrom.x = mBitmapPos.x;
        mTranslateFrom.y = mBitmapPos.y;
        mTranslateTo.x = finalX;
        mTranslateTo.y = finalY;
    }

    /**
     * Overrides the scale range set by show, so the close tween scales from "from" to "to".
     */
    public void scaleOnClose(float from, float to) {
        mAnimatedClose = true;
        mScaleFrom = from;
        mScaleTo = to;
    }

    /**
     * Remove the window.
     */
    void close() {
        // An animated close finishes through onTweenFinished, which calls completeClose.
        if (mAnimatedClose) {
            mTween.start();
        } else {
            completeClose();
        }
    }

    public int getContentWidth() {
        return mBitmap.getWidth();
    }

    public int getContentHeight() {
        return mBitmap.getHeight();
    }

    public Bitmap getContentBitmap() {
        return mBitmap;
    }

    private void completeClose() {
        // The listener is told before removal; both hosts are checked because either show variant
        // may have been used.
        if (mListener != null) {
            mListener.onCloseComplete();
        }
        if (mWindowManager != null) {
            mWindowManager.removeView(this);
        }
        if (mDragLayer != null) {
            mDragLayer.removeView(this);
        }
    }

    public void setListener(DragViewListener listener) {
        mListener = listener;
    }

    private void trace(String msg) {
        Log.d(LOG_TAG, "[" + Integer.toHexString(hashCode()) + "] " + msg);
    }

    public void setDrawable(Drawable drawable) {
        mOverrideContentDrawable = drawable;
        // The drawing cache is enabled only while no override drawable is set.
        setDrawingCacheEnabled((drawable == null) ? true : false);
    }
}
