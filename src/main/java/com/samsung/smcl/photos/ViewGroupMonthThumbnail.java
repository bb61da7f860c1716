/*
 * Lays out month thumbnails as equal squares in one row, starting at the content margin. The
 * margin, thumbnail width and gap are read once from dimension resources at construction, and
 * every layout pass reuses them.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.smcl.spblauncher.R;

public class ViewGroupMonthThumbnail extends ViewGroup {

    private int mThumbnailWidth;
    private int mContentMargin;
    private int mPadding;

    public ViewGroupMonthThumbnail(Context context) {
        super(context);
        init();
    }

    public ViewGroupMonthThumbnail(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewGroupMonthThumbnail(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so all three sizes are set before the first layout; the int
     * casts truncate the dimensions to whole pixels.
     */
    protected void init() {
        Resources r = getResources();

        mContentMargin = (int) r
                .getDimension(R.dimen.content_margin);
        mThumbnailWidth = (int) r
                .getDimension(R.dimen.month_thumbnail_width);
        mPadding = (int) r
                .getDimension(R.dimen.month_thumbnail_padding);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int count = getChildCount();
        int top = 0;
        int left = mContentMargin;

        // Children are laid out in a single row, each thumbnail followed by padding
        for (int i = count - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // The slot comes from the child index, not from how many visible children come
                // before it, so a GONE child leaves an empty gap. With margin 10, width 100 and
                // padding 5, child 2 starts at 10 + 2*5 + 2*100 = 220.
                int childLeft = left + i * mPadding + i * mThumbnailWidth;
                int childRight = childLeft + mThumbnailWidth;
                // Height equals width, so each thumbnail is a square at the top edge; the l, t, r
                // and b arguments are ignored.
                child.layout(childLeft, top, childRight, top + mThumbnailWidth);
            }
        }
    }

}
