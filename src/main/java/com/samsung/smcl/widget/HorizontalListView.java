/*
 * Adapter view that only stores a ListAdapter and a selected position: it creates and lays out no
 * child views, getSelectedView returns null, and three protected hooks throw AbstractMethodError
 * when called.
 */
package com.samsung.smcl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {
    
    /**
     * Initial selection, meaning no item is selected.
     */
    private static final int INVALID_POSITION = -1;


    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    // adapter
    
    private ListAdapter mListAdapter;
    
    @Override
    public ListAdapter getAdapter() {
        return mListAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mListAdapter = adapter;
    }

    // selection
    
    private int mSelectedPostion = INVALID_POSITION;
    
    @Override
    public void setSelection(int position) {
        mSelectedPostion = position;
    }
    

    /**
     * fillGap, findMotionRow and setSelectionInt throw AbstractMethodError unless a subclass
     * overrides them.
     */
    protected void fillGap(boolean down) {
        throw new AbstractMethodError();
    }

    protected int findMotionRow(int y) {
        throw new AbstractMethodError();
    }

    protected void setSelectionInt(int position) {
        throw new AbstractMethodError();
    }
    
    @Override
    public View getSelectedView() {
        return null;
    }

    private int mItemCount = 0;
}
