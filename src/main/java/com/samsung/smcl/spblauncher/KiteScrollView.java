/*
 * ScrollView that draws its vertical scroll bar on the left when it is wider than tall. It reports
 * the scroll position to a single listener as a fraction of the scrollable distance, and
 * scrollTo(float) accepts the same fraction.
 */
package com.samsung.smcl.spblauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class KiteScrollView extends ScrollView {
	private ScrollViewListener mScrollViewListener = null;

	public KiteScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDrawVerticalScrollBar(Canvas canvas, Drawable scrollBar, int l, int t, int r, int b) {
		int w = getWidth();
		int h = getHeight();

		// in landscape, mirror the scroll bar to the opposite side
		if (w > h) {
			// Reflects the bar across the width while keeping its size: w = 800, l = 790 and r =
			// 796 give l = 4 and r = 10.
			int _l = (w - r);
			int _r = _l + (r - l);
			l = _l;
			r = _r;

			invalidate(l, t, r, b);
		}

		super.onDrawVerticalScrollBar(canvas, scrollBar, l, t, r, b);
	}

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (mScrollViewListener != null) {
            // The fraction is y divided by content height minus view height, so it is 0 at the top
            // and 1 at the bottom. When the content fits the view the divisor is zero, and float
            // division yields NaN or infinity.
            mScrollViewListener.onScrollChanged(this, (float)y / (float)(computeVerticalScrollRange() - getHeight()));
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.mScrollViewListener = scrollViewListener;
    }

    public void scrollTo(float newYRelative) {
    	float curYRelative = (float)getScrollY() / (float)(computeVerticalScrollRange() - getHeight());
    	// The scroll is skipped when the view is already at that fraction, and the pixel target is
    	// truncated. For example, 0.5 with a range of 2000 and a height of 800 scrolls to 600.
    	if (curYRelative != newYRelative)
    		scrollTo(0, (int)((computeVerticalScrollRange() - getHeight()) * newYRelative));
    }

    public interface ScrollViewListener {
        void onScrollChanged(ScrollView scrollView, float relativeY);
    }
}
