/*
 * Shows a strip of bars, one for each page in an inclusive range, with the bar of the selected
 * page drawn opaque and the others faint. setPageRange rebuilds one BarView child per page.
 * onLayout gives each child an equal share of the width at a fixed height. onPageSelected sets
 * which bar is selected. A click on a bar asks the hosting KiteGuideActivity to show that bar's
 * page, and clicks that come too soon after the last accepted one are ignored.
 */
package com.samsung.smcl.spblauncher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class KiteGuideNavegatorView extends FrameLayout {

    /**
     * 50,000,000 ns is 50 ms, the shortest gap allowed between accepted bar clicks.
     */
    private static final long MIN_TOUCH_INTERVAL_TIME_NS = 50000000L;

    /**
     * Static, so all instances of this view share one debounce clock.
     */
    private static long sPrevClickTime = System.nanoTime();

    private Context mContext;

    int FIXED_HEIGHT;
    int PADDING_TOP;
    int LOGO_PADDING_TOP;
    int LOGO_PADDING_RIGHT;

    /**
     * Inclusive range, so there are end - begin + 1 children, and child i stands for page begin +
     * i.
     */
    int mPageRangeBegin;
    int mPageRangeEnd;

    int mPageSelected;

    private static Bitmap mBmpSamsungLogo;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only accepted clicks move sPrevClickTime. With clicks at 0, 30 and 60 ms, the 30 ms
            // click is dropped because 30,000,000 < 50,000,000, and the 60 ms click is accepted.
            // The cast below requires the view's context to be a KiteGuideActivity.
            long curClickTime = System.nanoTime();
            if ((curClickTime - sPrevClickTime) < MIN_TOUCH_INTERVAL_TIME_NS) {
                return;
            }

            sPrevClickTime = curClickTime;
            BarView barView = (BarView) v;

            ((KiteGuideActivity) mContext).setPage(barView.getPageAssociated());
        }
    };

    public KiteGuideNavegatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        Resources res = mContext.getResources();

        FIXED_HEIGHT = res.getDimensionPixelSize(R.dimen.guide_nav_height);
        PADDING_TOP = res.getDimensionPixelSize(R.dimen.guide_pad_top);
        LOGO_PADDING_TOP = res.getDimensionPixelSize(R.dimen.guide_logo_top);
        LOGO_PADDING_RIGHT = res.getDimensionPixelSize(R.dimen.guide_logo_right);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Walks the bars created by setPageRange and strips their backgrounds.
        int count = mPageRangeEnd - mPageRangeBegin + 1;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            unbindDrawables(view);
        }
    }

    /**
     * Clears the background drawable's callback and the background itself, so the drawable no
     * longer points back at the view. For a ViewGroup it recurses into each child before removing
     * them all.
     */
    private void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }

            view.setBackgroundDrawable(null);
            view.setBackgroundResource(0);

            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    /**
     * Expects every child to be a BarView made by setPageRange. The stored page also decides in
     * dispatchDraw whether anything is drawn.
     */
    public void onPageSelected(int page) {
        int count = mPageRangeEnd - mPageRangeBegin + 1;
        for (int i = 0; i < count; i++) {
            BarView barView = (BarView) getChildAt(i);
            barView.setSelected(barView.getPageAssociated() == page);
        }

        mPageSelected = page;
    }

    public void setPageRange(int begin, int end) {
        mPageRangeBegin = begin;
        mPageRangeEnd = end;

        removeAllViews();

        // New bars start unselected, even when mPageSelected already lies in the new range, until
        // onPageSelected is called again.
        for (int i = begin; i <= end; i++) {
            BarView barView = new BarView(mContext, i);
            addView(barView);
            barView.setSelected(false);
            barView.setOnClickListener(mOnClickListener);
        }
    }

    protected void dispatchDraw(Canvas canvas) {
        // While the selected page is outside the range, no bars are drawn at all.
        if (mPageSelected >= mPageRangeBegin &&
            mPageSelected <= mPageRangeEnd) {
            super.dispatchDraw(canvas);
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Example: left 0 and right 400 give width 401. With 4 bars, childWidth is 100, so bar i
        // covers x from 100*i to 100*i+99.
        int width = right - left + 1;
        int count = mPageRangeEnd - mPageRangeBegin + 1;
        int childWidth = width / count;

        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            if (child.getVisibility() != View.GONE) {
                child.layout(index * childWidth, 0, (index + 1) * childWidth - 1, FIXED_HEIGHT - 1);
            }
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is always FIXED_HEIGHT, whatever the parent's height spec says.
        setMeasuredDimension(width, FIXED_HEIGHT);
    }

    class BarView extends View {

        final int ALPHA_SELECTED = 255;
        /**
         * 46 out of 255 is roughly 18% opacity for bars that are not selected.
         */
        final int ALPHA_NOT_SELECTED = 46;
        final int BAR_COLOR = Color.WHITE;
        final float BAR_LENGTH_PERCENT = 0.9895833f;
        /**
         * Thickness of the bar in pixels, and the number of one-pixel lines that draw it.
         */
        final int BAR_WIDTH = 4;

        private boolean mSelected;
        private int mPageAssociated;
        private int mAlpha;

        public BarView(Context context, int pageAssociated) {
            super(context);
            mPageAssociated = pageAssociated;
        }

        public int getPageAssociated() {
            return mPageAssociated;
        }

        public void setSelected(boolean selected) {
            // Redraws only when the state changes, but the alpha is recomputed on every call.
            if (mSelected != selected) {
                mSelected = selected;
                invalidate();
            }

            mAlpha = mSelected ? ALPHA_SELECTED : ALPHA_NOT_SELECTED;
        }

        public boolean isSelected() {
            return mSelected;
        }

        public void draw(Canvas canvas) {
            Paint paint = new Paint();
            paint.setColor(BAR_COLOR);
            paint.setAlpha(mAlpha);

            int width = getWidth();
            // Example: width 100 gives barLength 98, so the bar runs from x 1 to 99, centred,
            // starting at PADDING_TOP and drawn as 4 stacked lines.
            int barLength = (int) (width * BAR_LENGTH_PERCENT);
            Rect r = new Rect(width / 2 - barLength / 2, PADDING_TOP,
                    width / 2 + barLength / 2, PADDING_TOP + BAR_WIDTH);

            for (int i = 0; i < BAR_WIDTH; i++) {
                canvas.drawLine(r.left, r.top + i, r.right, r.top + i, paint);
            }
        }
    }
}
