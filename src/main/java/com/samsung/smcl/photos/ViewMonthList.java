/*
 * Provides the month photo list without dividers or a vertical scrollbar and records its latest
 * scroll state. Callers can query that state through getScrollState.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

public class ViewMonthList extends ViewBaseList {

    /**
     * Reads as idle until the list reports its first scroll state change.
     */
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    
	
	public ViewMonthList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ViewMonthList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ViewMonthList(Context context) {
		super(context);
		init();
	}

	protected void init() {					
        setScrollingCacheEnabled(true);
        setVerticalScrollBarEnabled(false);
	    setDivider(null);

        setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Each state change the list reports is stored so getScrollState can return it.
                ViewMonthList.this.setScrollState(scrollState);
            }
        });

	}
		
    public void setScrollState(int state) {
        mScrollState = state;
    }

    public int getScrollState() {return mScrollState;}
}
