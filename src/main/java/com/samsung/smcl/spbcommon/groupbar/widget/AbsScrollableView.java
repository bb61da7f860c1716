package com.samsung.smcl.spbcommon.groupbar.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.samsung.smcl.spbcommon.dnd.DragController;

/**
 * Base class for the scrollable views shown on the group bar. Holds the
 * generic scale, intensity and layout translation state and draws the
 * view's bitmap.
 */
public abstract class AbsScrollableView extends FrameLayout implements Comparable<AbsScrollableView> {
	private double mScale = 1.0;
	private double mScaleVelocity = 0.0;
	private double mIntensity = 0;
	private double mScaleTime;
	
	private boolean mScalingLocked;
	private boolean mScrollable = true;

	/**
	 * Layout position before the transient translation mDx/mDy is added. flushLayout lays the view
	 * out at these values plus the translation.
	 */
	protected int mPreTransformedLeft,
			   	  mPreTransformedTop,
			   	  mPreTransformedRight,
			   	  mPreTransformedBottom;
	protected DragController mDragController;
	
	int mDx, mDy;
	/**
	 * Set when the position or translation changed and the layout has not been applied yet;
	 * flushLayout clears it.
	 */
	boolean mLayoutDirty;
	
	static final String LOG_TAG = "AbsScrollableView";
	
	public double getScale() {
		return mScale;
		
	}

	/**
	 * Ignored while lockScale is in effect, so the view keeps its scale until unlockScale is
	 * called.
	 */
	public void setScale(double scale) {
		if (!mScalingLocked)
			mScale = scale;
	}
	
	public void lockScale() {
		mScalingLocked = true;
	}
	
	public void unlockScale() {
		mScalingLocked = false;
	}

	public boolean isScalingLocked() {
		return mScalingLocked;
	}

	public double getIntensity() {
		return mIntensity;
	}

	public void setIntensity(double mIntensity) {
		this.mIntensity = mIntensity;
	}

	public double getScaleVelocity() {
		return mScaleVelocity;
	}

	public void setScaleVelocity(double mScaleVelocity) {
		this.mScaleVelocity = mScaleVelocity;
	}

	public double getScaleTime() {
		return mScaleTime;
	}

	public void setScaleTime(double mScaleTime) {
		this.mScaleTime = mScaleTime;
	}

	public enum VerticalAlignment {
		TOP, CENTER, BOTTOM
	}

	public AbsScrollableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Invalidates the parent so that the view gets repainted.
	 */
	public void repaint() {
		View parent = (View)getParent();
		if (null != parent)
			parent.invalidate();
	}

	protected abstract int getMaxWidth();
	protected abstract int getMaxHeight();
	protected abstract int getDrawingAreaWidth();
	protected abstract int getDrawingAreaHeight();
	protected abstract boolean canDrawIcons();
	protected abstract boolean isColorFilterEnabled();
	protected abstract int getColorFilter();
	protected abstract Bitmap getBitmap();
	public abstract int getPaddingInfo();
	
	protected VerticalAlignment getVerticalAlignment() {
		return VerticalAlignment.BOTTOM;
	}
	
	/**
	 * Determines whether this item can be scrolled and show up on the
	 * group bar
	 */
	public boolean isScrollable() {
		return mScrollable;
	}

	/**
	 * Sets whether the item can be scrolled and shown on the group bar
	 */
	public void setScrollable(boolean flag) {
		mScrollable = flag;
	}

	/**
	 * Example: a 96 px drawing area in a 120 px max width gives 0.8. Max width must be nonzero, or
	 * the result is infinite or NaN.
	 */
	public double getDrawingAreaWidthToMaxWidthRatio() {
		return (double)getDrawingAreaWidth() / (double)getMaxWidth();
	}
	
	/**
	 * Get the left coordinate of this view within the lineup; does
	 * not include transient translations in effect
	 */
	public int getPreTransformedLeft() {
		return mPreTransformedLeft;
	}

	/**
	 * Get the right coordinate of this view within the lineup; does
	 * not include transient translations in effect
	 */
	public int getPreTransformedRight() {
		return mPreTransformedRight;
	}

	/**
	 * Get the top coordinate of this view within the lineup; does
	 * not include transient translations in effect
	 */
	public int getPreTransformedTop() {
		return mPreTransformedTop;
	}

	/**
	 * Get the bottom coordinate of this view within the lineup; does
	 * not include transient translations in effect
	 */
	public int getPreTransformedBottom() {
		return mPreTransformedBottom;
	}
	
	/**
	 * Sets the layout without the transient translations and forces a
	 * layout flush (which may or may not result in an actual layout call
	 * by the Android framework)
	 */
	public void setPreTransformedLayout(int l, int t, int r, int b) {
		this.setPreTransformedLayout(l, t, r, b, true);
	}
	
	/**
	 * Same as the other wrapper, but has the ability to force flush the
	 * frame layout
	 */
	public void setPreTransformedLayout(int l, int t, int r, int b, boolean forcedFlush) {
		mPreTransformedLeft = l;
		mPreTransformedTop = t;
		mPreTransformedRight = r;
		mPreTransformedBottom = b;
		// The OR keeps a pending flush from an earlier setTransform, even when forcedFlush is
		// false.
		mLayoutDirty |= forcedFlush;
		flushLayout();
	}
	
	/**
	 * Orders views by their pre-transformed layout left coordinate.
	 */
	public int compareTo(AbsScrollableView another) {
		// Negative when this view lies left of the other. Only the pre-transformed left counts,
		// not the current translation.
		return mPreTransformedLeft - another.mPreTransformedLeft;
	}

	/**
	 * Sets the transient translation to be applied to the layout
	 */
	public void setTransform(int dx, int dy) {
		// Only a real change marks the layout dirty; the new translation takes effect at the next
		// flushLayout.
		if (mDx != dx || mDy != dy)
			mLayoutDirty = true;
		
		mDx = dx;
		mDy = dy;
	}
	
	public int getTransformX() {
		return mDx;
	}
	
	public int getTransformY() {
		return mDy;
	}

	/**
	 * Applies any transient translation that might be in effect on the view
	 * to the pre-layout values, sets the translation to 0 and flushes the
	 * layout.
	 */
	public void applyTransform() {
		// Example: left 10, right 50, dx 5 become left 15, right 55 with dx 0, so the on-screen
		// position stays the same.
		if (mDx != 0 || mDy != 0) {
			mPreTransformedLeft += mDx;
			mPreTransformedRight += mDx;

			mPreTransformedTop += mDy;
			mPreTransformedBottom += mDy;

			mDx = mDy = 0;
			mLayoutDirty = true;
			flushLayout();
		}
	}
	
	/**
	 * Sets the actual left, top, right and bottom coordinates as per the
	 * pre-layout values and the current transient translation.
	 */
	public void flushLayout() {
		if (mLayoutDirty) {
			int l, r, t, b;
			l = mPreTransformedLeft;
			t = mPreTransformedTop;
			r = mPreTransformedRight;
			b = mPreTransformedBottom;

			l += mDx;
			r += mDx;
			t += mDy;
			b += mDy;

			// Layout is skipped when the view already sits at these bounds, but the dirty flag is
			// cleared either way.
			if (l != getLeft() || r != getRight() || t != getTop() || b != getBottom()) {
				layout(l, t, r, b);
			}

			mLayoutDirty = false;
		}
	}
	
	/**
	 * This method is called whenever a group box is being drawn on the
	 * canvas.
	 */
	protected void onDrawBitmap(Canvas canvas, Bitmap bitmap, Paint paint) {
		canvas.drawBitmap(bitmap, 0, 0, paint);
	}

	/**
	 * Override of widget's onDraw method
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap();
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

		float bmp_width = (float)bitmap.getWidth();
		float bmp_height = (float)bitmap.getHeight();
		float scale = (float)getScale();
		
		canvas.save();
		Matrix m = canvas.getMatrix();
		switch (getVerticalAlignment()) {
		case BOTTOM:
			// Centers the scaled bitmap horizontally and rests its bottom on the bottom of the max
			// height. Example: max 100x80 and a 60x40 bitmap at scale 0.5 give an offset of (35,
			// 60).
			m.preTranslate((getMaxWidth() - (bmp_width * scale))/2, getMaxHeight() - (bmp_height * scale));
			// Because preScale follows preTranslate, the bitmap is scaled first and then offset,
			// so the offset is in view pixels.
			m.preScale(scale, scale);
			break;
		case CENTER:
			m.preTranslate((getMaxWidth() - (bmp_width * scale))/2, (getMaxHeight() - (bmp_height * scale))/2);
			m.preScale(scale, scale);
			break;
		case TOP:
			throw new RuntimeException("VerticalAlignment.TOP not implemented yet");
		}
		canvas.setMatrix(m);
		
		onDrawBitmap(canvas, bitmap, paint);
		
		canvas.restore();
		
		return;
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This overrides whatever the parent's specs allowed; the view is always sized to its max
        // width and height.
        setMeasuredDimension(getMaxWidth(), getMaxHeight());
    }
    
    public void setDragController(DragController dragController) {
    	this.mDragController = dragController;
    }
}
