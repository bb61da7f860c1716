/*
 * Keeps a floating header above a ListView in step with its title rows, as a pinned section
 * header. On each pre-draw pass it checks whether list child 1 is a title row and measures its top
 * against the header's resting bottom. It then either puts that row's text in the header, pushes
 * the header up with negative top padding while a second header shows the incoming title, or shows
 * the current section's title. The title row under the header is hidden and the previously hidden
 * one restored. SetTitleIds must be given non-empty ids, and rows must carry
 * AdapterMonthList.ViewHolder tags.
 */
package com.samsung.smcl.photos;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

public class TitleManager
{
	private ListView mListView;
	private View mTitleView;
	private View mTitleView2;
	private View mLastInvisible;

	private int[] mTitleIds;
	private int mTitleHeight = -1;
	/**
	 * -1 until Init measures the header's resting bottom in screen coordinates.
	 */
	private int mTitleBottomStart = -1;
	/**
	 * Zero or negative; it is applied as the header's top padding.
	 */
	private int mTitleOffset = 0;
	private int mLastOffset = 0;
	boolean mVisibilityChanged = false;
	boolean mDrawSkipped = false;
	
	ViewTreeObserver.OnPreDrawListener preDraw = new ViewTreeObserver.OnPreDrawListener() 
	{  
		
		@Override  
		public boolean onPreDraw() 
		{
			// Reset on each pass; MakeInvisible and MakeVisible set it when they toggle a view.
			mVisibilityChanged = false;
			Init();
			
			UpdatePosition();
			
			// A pass that toggled visibility always cancels the frame. One that only moved the
			// header cancels the first such frame and draws the later ones until a visibility
			// change resets mDrawSkipped.
			if(mLastOffset != mTitleOffset)
			{
    			mLastOffset = mTitleOffset;
    			mTitleView.setPadding(0, mTitleOffset, 0, 0);
    			mTitleView.invalidate();
    			if (mDrawSkipped || mVisibilityChanged) {
    				mDrawSkipped = !mVisibilityChanged;
        			return !mVisibilityChanged;
    			} else {
    				mDrawSkipped = true;
        			return false;
    			}
    		}
    		else
    		{
    			return !mVisibilityChanged;
    		}
		}
	};
	  
	 View.OnFocusChangeListener onFocus = new View.OnFocusChangeListener() 
	 {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
	    			// Removing before adding keeps the listener from being registered twice.
	    			mTitleView.getViewTreeObserver().removeOnPreDrawListener(preDraw);
	    			mTitleView.getViewTreeObserver().addOnPreDrawListener(preDraw);
				}
				else
				{
	    			mTitleView.getViewTreeObserver().removeOnPreDrawListener(preDraw);
				}
			}
	 };
	
	public TitleManager( ListView listView, View titleView, View titleView2)
	{
		mListView = listView;
		mTitleView = titleView;
		mTitleView2 = titleView2;

		mListView.setOnFocusChangeListener(onFocus);
		mTitleView.bringToFront();
		mTitleView2.bringToFront();
	}
	
	public void SetTitleIds(int [] ids)
	{
		mTitleIds = ids;
	}
	
	public void HasBecomeVisible()
	{
		mTitleView.getViewTreeObserver().removeOnPreDrawListener(preDraw);
		mTitleView.getViewTreeObserver().addOnPreDrawListener(preDraw);
	}

	private void Init()
	{
		// With fewer than two children there is nothing to measure, so the list is invalidated to
		// get another pass.
		if(mListView.getChildAt(1) == null)
		{
			//Go Back and Invalidate
			mListView.invalidate();
		}
		else if(mTitleBottomStart == -1) 
		{
			if(mTitleView == null)
			{
				throw new IllegalArgumentException("TitleView Parameter cannot be null");
			}
			if(mListView == null)
			{
				throw new IllegalArgumentException("ListView Parameter cannot be null");
			}
			if(mTitleIds == null || mTitleIds.length == 0)
			{
				throw new IllegalArgumentException("TitleId Parameter cannot be null or empty");
			}
			
			Rect r1 = new Rect();
			mTitleView.getGlobalVisibleRect(r1);
			mTitleBottomStart = r1.bottom;

			mTitleHeight = mTitleView.getHeight();
			mTitleOffset = 0;

			// If child 1 is already a title at start, the header takes its text and the row is
			// hidden.
			if(mListView.getChildAt(1) != null && ((AdapterMonthList.ViewHolder)mListView.getChildAt(1).getTag()).bIsTitle)
			{
				MakeInvisible(mListView.getChildAt(1), false);
				setTitleText(mListView.getChildAt(1));
			}
			else
			{
				MakeVisible();
			}
		}
	}
	
	private void UpdatePosition()
	{
		if(mListView.getChildAt(1) != null && mListView.getChildAt(0) != null)
		{
			if(((AdapterMonthList.ViewHolder)mListView.getChildAt(1).getTag()).bIsTitle)
			{
				Rect rt1 = new Rect();
				View l1 = mListView.getChildAt(1);
				l1.getGlobalVisibleRect(rt1);

				// Example with header bottom 200 and height 60: child top 170 gives -30, shifting
				// the header up 30 while the second header shows child 1. Top 140 gives -60, so
				// child 1's title takes over the header. Top 210 gives 10, so the current title
				// shows.
				int temp = rt1.top - mTitleBottomStart;
				
				if((temp * -1) >= mTitleHeight)
				{
					mTitleOffset = 0;
					setTitleText(mListView.getChildAt(1));
					MakeInvisible(mListView.getChildAt(1), false);
				}
				else if(temp < 0)
				{
					mTitleOffset = temp;
					
					SetPreviousTitle();
					MakeInvisible(mListView.getChildAt(1), true);
				}
				else 
				{
					mTitleOffset = 0;
					SetCurrentTitle();
					MakeVisible();
				}
			}
			else if (((AdapterMonthList.ViewHolder)mListView.getChildAt(0).getTag()).bIsTitle)
			{
				mTitleOffset = 0;
				SetCurrentTitle();
				MakeInvisible(mListView.getChildAt(0), false);
			}
			else
			{
				mTitleOffset = 0;
				SetCurrentTitle();
				MakeVisible();
			}
		}
	}
	
	/**
	 * Acts only on title rows and keeps at most one row hidden by restoring mLastInvisible first.
	 */
	private void MakeInvisible(View view, boolean bTitle2Visible)
	{
		if(((AdapterMonthList.ViewHolder)view.getTag()).bIsTitle)
		{
			if(view != mLastInvisible && null != mLastInvisible && mLastInvisible.getVisibility() == View.INVISIBLE)
			{
				mLastInvisible.setVisibility(View.VISIBLE);
				mVisibilityChanged = true;
			}
			
			if(view != null && view.getVisibility() == View.VISIBLE)
			{
				view.setVisibility(View.INVISIBLE);
				mVisibilityChanged = true;
			}
			
			mLastInvisible = view;
			
			if(bTitle2Visible)
			{
				if(null != mTitleView2 && mTitleView2.getVisibility() == View.INVISIBLE)
				{
					mTitleView2.setVisibility(View.VISIBLE);
					mVisibilityChanged = true;
				}
				setTitleText2(view);
			}
			else if(null == mTitleView2)
			{
			}
			else if(mTitleView2.getVisibility() == View.VISIBLE)
			{
				mTitleView2.setVisibility(View.INVISIBLE);
				mVisibilityChanged = true;
			}
		}
	}
	
	private void MakeVisible()
	{
		if(null != mLastInvisible && mLastInvisible.getVisibility() == View.INVISIBLE)
		{
			mLastInvisible.setVisibility(View.VISIBLE);
			mLastInvisible = null;
			mVisibilityChanged = true;
		}
		
		if(null == mTitleView2)
		{
		}
		else if(mTitleView2.getVisibility() == View.VISIBLE)
		{
			mTitleView2.setVisibility(View.INVISIBLE);
			mVisibilityChanged = true;
		}		
	}
	
	/**
	 * Scans backward from the position before the first visible row and uses the nearest title.
	 * Items must be Views with ViewHolder tags; if none is found, the header is unchanged.
	 */
	private void SetPreviousTitle()
	{
		for(int n = mListView.getFirstVisiblePosition() - 1; n >= 0; n--)
		{
			View temp = (View)mListView.getItemAtPosition(n);
			if (temp != null)
			{
				if(((AdapterMonthList.ViewHolder)temp.getTag()).bIsTitle)
				{
					setTitleText((View)mListView.getItemAtPosition(n));
					break;
				}
			}
		}
	}
	
	/**
	 * Like SetPreviousTitle, but the first visible position itself is checked too.
	 */
	private void SetCurrentTitle()
	{
		for(int n = mListView.getFirstVisiblePosition(); n >= 0; n--)
		{
			View temp = (View)mListView.getItemAtPosition(n);
			if (temp != null)
			{
				if(((AdapterMonthList.ViewHolder)temp.getTag()).bIsTitle)
				{
					setTitleText((View)mListView.getItemAtPosition(n));
					break;
				}
			}
		}
	}
	
	/**
	 * Each id must exist in both the row and the header. Text is set only when it differs, which
	 * avoids needless redraws.
	 */
	private void setTitleText(View title)
	{
		for(int n = 0; n < mTitleIds.length; n++)
		{
			TextView temp = (TextView)title.findViewById(mTitleIds[n]);
			TextView newTitle = ((TextView)mTitleView.findViewById(mTitleIds[n]));
			if(!newTitle.getText().equals(temp.getText()))
			{
				newTitle.setText(temp.getText());
			}
		}
	}
	
	/**
	 * Same copy as setTitleText, into the second header.
	 */
	private void setTitleText2(View title)
	{
		for(int n = 0; n < mTitleIds.length; n++)
		{
			TextView temp = (TextView)title.findViewById(mTitleIds[n]);
			TextView newTitle = ((TextView)mTitleView2.findViewById(mTitleIds[n]));
			if(!newTitle.getText().equals(temp.getText()))
			{
				newTitle.setText(temp.getText());
			}
		}
	}
}
