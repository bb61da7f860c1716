/*
 * Keeps the overview pages as children of a ViewAnimator and swaps them, either by touch slides
 * through the TouchSlideAnimator built in onFinishInflate or by the goTo and changePage calls.
 * Each swap inflates a new year or month content view and adds it at the slot opposite the shown
 * one (0 or 1). It then shows the new view with a chosen in/out animation pair and removes the old
 * one. The selected page is read from and written to the AllPhotosState singleton, while mCurPage
 * and mAdjPage track the page shown and the page being slid in. onFinishInflate must run before
 * initialize, touch handling or static transformations, since all of them use mAnimator.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.samsung.smcl.spbcommon.dnd.DragController;

import java.util.HashMap;

/**
 * View for animating overview view transitions.
 *
 */
public class ViewOverviewAnimator extends ViewAnimator implements PhotoSetCallback {

	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * Drives touch-slide paging and supplies per-child transformations; it stays null until
	 * onFinishInflate runs.
	 */
	private TouchSlideAnimator mAnimator;
	/**
	 * Shared MATCH_PARENT params given to every content view this class adds, so each page fills
	 * the animator.
	 */
	private FrameLayout.LayoutParams mLayoutParams;
	
	/**
	 * Each pair holds (in animation, out animation); month-to-year and year-to-month load the same
	 * zoom resources but as separate Animation instances.
	 */
	private Pair<Animation, Animation> mAnimMonthToYearPair;
	private Pair<Animation, Animation> mAnimYearToMonthPair;
	private Pair<Animation, Animation> mAnimPageToLeftPair;
	private Pair<Animation, Animation> mAnimPageToRightPair;
	
	private DragController mDragController;
	private ViewWasteBin mWasteBinView;
	private ViewAllPhotosBackground mBackgroundView;
	
	/**
	 * Page currently shown; changePage compares against it to skip a swap to the same page, and
	 * onFinishAnimation replaces it after a slide.
	 */
	private PhotoPageState mCurPage = null;
	/**
	 * Page being brought in by a slide; set in getAdjacentView and cleared once onFinishAnimation
	 * commits it, so null means no pending page change.
	 */
	private PhotoPageState mAdjPage = null;
	
	public ViewOverviewAnimator(Context context) {
		super(context);
		constructorHelper(context);
	}

	public ViewOverviewAnimator(Context context, AttributeSet attrs) {
		super(context, attrs);
		constructorHelper(context);
	}

	protected void constructorHelper(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		
		mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		
		// With static transformations enabled, getChildStaticTransformation is called for each
		// child, letting mAnimator adjust how each page is drawn during a slide.
		setStaticTransformationsEnabled(true);
		createAnimations();
		
	}
	
	protected void createAnimations()
	{		
		mAnimYearToMonthPair = Pair.create(AnimationUtils.loadAnimation(mContext, R.anim.shared_view_zoom_in),
										   AnimationUtils.loadAnimation(mContext, R.anim.shared_view_zoom_out));
		mAnimMonthToYearPair = Pair.create(AnimationUtils.loadAnimation(mContext, R.anim.shared_view_zoom_in),
				   						   AnimationUtils.loadAnimation(mContext, R.anim.shared_view_zoom_out));
		mAnimPageToLeftPair = Pair.create(AnimationUtils.loadAnimation(mContext, R.anim.overview_page_in_left),
				   						   AnimationUtils.loadAnimation(mContext, R.anim.overview_page_out_left));
		mAnimPageToRightPair = Pair.create(AnimationUtils.loadAnimation(mContext, R.anim.overview_page_in_right),
										   AnimationUtils.loadAnimation(mContext, R.anim.overview_page_out_right));

	}
	
	/**
	 * The animator is built here, after inflation; initialize, touch events and
	 * getChildStaticTransformation all dereference it.
	 */
	protected void onFinishInflate(){
		// build animator, note need to pass view
		mAnimator = new TouchSlideAnimator(this) {
			@Override
			public void addView (View child) {
				int curViewIndex = ViewOverviewAnimator.this.getDisplayedChild();
				View curView = getCurrentView();
				// With no view shown the child goes to index 0; otherwise it takes the other of
				// the two slots, e.g. shown index 0 gives 1 and shown index 1 gives 0.
				int index = (curView==null) ? 0 : 1 - curViewIndex;  // assuming only 2 pages
				ViewOverviewAnimator.this.addView(child, index, mLayoutParams);
			}
			@Override
			public View getAdjacentView (TouchSlideAnimatorDirection direction) {
				View viewAdj;
				View curView = ViewOverviewAnimator.this.getCurrentView();
				
				// mCurPage is refreshed from the global selection each time a slide asks for a
				// neighbor.
				ViewOverviewAnimator.this.mCurPage = AllPhotosState.getInstance().getSelectedPage();
				PhotoPageState adjPage = null;
				// With fewer than two pages no neighbor is looked up, so adjPage stays null and
				// mAdjPage keeps whatever value it had.
				if (AllPhotosState.getInstance().getPages().size() >= 2 )
				{
					// A LEFT slide brings in the next page; any other direction brings in the
					// previous one.
					if( direction == TouchSlideAnimatorDirection.LEFT) {
						adjPage = AllPhotosState.getInstance().getNextPage();						
					}
					else
					{
						adjPage = AllPhotosState.getInstance().getPrevPage();
					}
					
					mAdjPage = adjPage;
					// When the neighbor lookup returns the shown page, the current view is handed
					// back and no new view is built.
					if( mAdjPage == mCurPage)
					{
						return curView; // Don't cycle to the same page
					}

				}

				// With nothing shown there is no view type to match, so no adjacent view is
				// offered.
				if (curView == null) {
					viewAdj = null;
				} else {
					// right now we assume that if cur view is a ViewYearContent, we need a new ViewYearContent 
					// and if curView is a ViewMonthContent make a new ViewMonth Content
					if (curView instanceof ViewYearContent) {
						viewAdj = makeYearView(); 
						((ViewYearContent)viewAdj).setupContent(adjPage, ViewOverviewAnimator.this,0);
					} else if( curView instanceof ViewMonthContent) {
						// Month views are set up the same way changePage sets them up, with
						// position -1 and flag true.
						viewAdj = makeMonthView(); 
						((ViewMonthContent)viewAdj).setupContent(adjPage, mDragController, mWasteBinView,ViewOverviewAnimator.this, -1,true);
					}
					else {
						// Content of any other type has no matching kind of view, so the slide
						// gets no neighbor.
						return null;
					}
					viewAdj.setLayoutParams(mLayoutParams);
				}
				return viewAdj;
			}

			@Override
			public View getCurrentView() {
				return ViewOverviewAnimator.this.getCurrentView();
			}
			@Override
			public void onFinishAnimation () {
				// The swap is committed only when a neighbor page was picked; otherwise the
				// displayed child is left as is.
				if(mAdjPage !=null)
				{
					mCurPage = mAdjPage; // set current page
					View curView = ViewOverviewAnimator.this.getCurrentView();
					int curViewIndex = ViewOverviewAnimator.this.getDisplayedChild();
					int newViewIndex = 1 - curViewIndex;  // assuming only 2 pages
					// Animations are cleared first so switching to the child that was already slid
					// in plays no further ViewAnimator transition.
					ViewOverviewAnimator.this.setInAnimation(null);
					ViewOverviewAnimator.this.setOutAnimation(null);
					ViewOverviewAnimator.this.setDisplayedChild(newViewIndex);
					// The old view is removed after the switch so the new page is left as the
					// displayed child.
					ViewOverviewAnimator.this.removeView(curView);
					AllPhotosState.getInstance().selectPage(mAdjPage);
					mAdjPage = null;
				}
			}
		};
		
		// new Handler() binds to the looper of the thread running onFinishInflate, so work the
		// animator posts runs on that thread.
		Handler handler = new Handler();
		mAnimator.setHandler(handler);
	}
	
	@Override
    protected boolean getChildStaticTransformation(View child, Transformation transformation) {
		
		// Delegates each child's transformation to mAnimator.
		return mAnimator.getGroupViewStaticTransformation(child, transformation);
	}
	
    /**
     * Stores the drag controller and waste bin that later month and year views receive, so this
     * should run before any call that builds content views. It also registers the background's
     * listener so the background receives the animator's slide events.
     */
    public void initialize(DragController dragController, ViewWasteBin wasteBin, ViewAllPhotosBackground bg)
    {   	
    	mDragController = dragController;
    	mWasteBinView = wasteBin;
    	mBackgroundView = bg;
    	
    	// register background listener
    	mAnimator.registerTouchSlideListner (mBackgroundView.getTouchSlideListener());
    }
   
    /**
     * Replaces the shown view with a year view for pagestate at position 0; the zoom animation
     * plays only when leaving a month view, otherwise the swap is instant.
     */
    public void goToYear(PhotoPageState pagestate) {
    	
    	int curViewIndex = ViewOverviewAnimator.this.getDisplayedChild();
		View curView = getCurrentView();
		View newView = makeYearView(); 
		((ViewYearContent)newView).setupContent(pagestate, this, 0);
			
		Animation inAnimation = null;
		Animation outAnimation = null;
		
		if(curView != null)
		{
			if( curView instanceof ViewMonthContent)
			{
				inAnimation = mAnimMonthToYearPair.first;
				outAnimation = mAnimMonthToYearPair.second;
			}
		}
		setInAnimation(inAnimation);
		setOutAnimation(outAnimation);
		
		// Same slot rule as the slide path: 0 when empty, else the slot not currently shown.
		int newViewIndex = (curView==null) ? 0 : 1-curViewIndex;
		ViewOverviewAnimator.this.addView(newView, newViewIndex , mLayoutParams);
		ViewOverviewAnimator.this.setDisplayedChild(newViewIndex);
		// The view that was shown is let go; its out animation still plays.
		removeView(curView);
    }
    
    /**
     * Works like goToYear, but the year view opens at the month the shown month view reports
     * against the time-ordered photo sets; any other shown view gives position 0.
     */
    public void goToYearFromMonth(PhotoPageState pagestate)
    {
    	int curViewIndex = ViewOverviewAnimator.this.getDisplayedChild();
		View curView = getCurrentView();

		int monthPos = 0;
		PhotoManager mgr = PhotoManager.getInstance(mContext.getContentResolver());
		PhotoSets sets = mgr.getPhotoSetsByTime();
		if(curView instanceof ViewMonthContent)
		{
			monthPos = ((ViewMonthContent)curView).getCurrentMonth(sets);
		}
		
		View newView = makeYearView(); 
		((ViewYearContent)newView).setupContent(pagestate, this, monthPos);
			
		Animation inAnimation = null;
		Animation outAnimation = null;
		
		if(curView != null)
		{
			if( curView instanceof ViewMonthContent)
			{
				inAnimation = mAnimMonthToYearPair.first;
				outAnimation = mAnimMonthToYearPair.second;
			}
		}
		setInAnimation(inAnimation);
		setOutAnimation(outAnimation);
		
		int newViewIndex = (curView==null) ? 0 : 1-curViewIndex;
		ViewOverviewAnimator.this.addView(newView, newViewIndex , mLayoutParams);
		ViewOverviewAnimator.this.setDisplayedChild(newViewIndex);
		removeView(curView);
    }
    
    /**
     * Builds a month view opened at monthPos with flag true and tells it it has become visible;
     * the zoom plays only when a year view is being replaced.
     */
    public void goToMonthFromYear(PhotoPageState pagestate, int monthPos) {
    	int curViewIndex = ViewOverviewAnimator.this.getDisplayedChild();
		View curView = getCurrentView();
		View newView = makeMonthView(); 
		((ViewMonthContent)newView).setupContent(pagestate, mDragController, mWasteBinView,this,monthPos,true);
		((ViewMonthContent)newView).HasBecomeVisible();
			
		Animation inAnimation = null;
		Animation outAnimation = null;
		
		if(curView != null)
		{
			if(curView instanceof ViewYearContent) {
				inAnimation = mAnimYearToMonthPair.first;
				outAnimation = mAnimYearToMonthPair.second;
			}
		}
		setInAnimation(inAnimation);
		setOutAnimation(outAnimation);
		
		int newViewIndex = (curView==null) ? 0 : 1-curViewIndex;
		ViewOverviewAnimator.this.addView(newView, newViewIndex , mLayoutParams);
		ViewOverviewAnimator.this.setDisplayedChild(newViewIndex);
		removeView(curView);
    }
    
    /**
     * Same as goToMonthFromYear but passes dayPos with flag false; replacing anything other than a
     * year view swaps with no animation.
     */
    public void goToMonthFromDay(PhotoPageState pagestate, int dayPos) {
    	int curViewIndex = ViewOverviewAnimator.this.getDisplayedChild();
		View curView = getCurrentView();
		View newView = makeMonthView(); 
		((ViewMonthContent)newView).setupContent(pagestate, mDragController, mWasteBinView,this,dayPos,false);
		((ViewMonthContent)newView).HasBecomeVisible();
			
		Animation inAnimation = null;
		Animation outAnimation = null;
		
		if(curView != null)
		{
			if(curView instanceof ViewYearContent) {
				inAnimation = mAnimYearToMonthPair.first;
				outAnimation = mAnimYearToMonthPair.second;
			}
		}
		setInAnimation(inAnimation);
		setOutAnimation(outAnimation);
		
		int newViewIndex = (curView==null) ? 0 : 1-curViewIndex;
		ViewOverviewAnimator.this.addView(newView, newViewIndex , mLayoutParams);
		ViewOverviewAnimator.this.setDisplayedChild(newViewIndex);
		removeView(curView);
    }
   
    /**
     * Swaps to targetPage while keeping the same kind of content view. The old list's first
     * visible row is saved under fromPage and targetPage's saved row is restored into the new
     * list. Nothing happens when targetPage is already mCurPage, when nothing is shown, or when
     * the shown view is neither year nor month content.
     */
    public void changePage(PhotoPageState fromPage, PhotoPageState targetPage, int pageDirection) {
    	int curViewIndex = this.getDisplayedChild();
		View curView = this.getCurrentView();

		// Positive means ahead, negative means behind. Only the sign is used.
		if( ( targetPage != mCurPage ) && (curView != null) )
		{

			View newView = null;
			// right now we assume that if cur view is a ViewYearContent, we need a new ViewYearContent 
			// and if curView is a ViewMonthContent make a new ViewMonth Content
			
			if(curView instanceof ViewYearContent)
			{
				//Cache list view state
				ViewYearList ylist = (ViewYearList)curView.findViewById(R.id.lvYearList);
				if(ylist != null)
				{
					CacheListViewState(fromPage, ylist);
				}

				newView = makeYearView(); 
				((ViewYearContent)newView).setupContent(targetPage, this, 0);
				
				ylist = (ViewYearList)newView.findViewById(R.id.lvYearList);
				RestoreListViewState(targetPage, ylist);
				
			}
			else if( curView instanceof ViewMonthContent) {
				
				ViewMonthList mlist = (ViewMonthList)curView.findViewById(R.id.month_list);
				if(mlist != null)
				{
					CacheListViewState(fromPage, mlist);
				}
				newView = makeMonthView(); 
				((ViewMonthContent)newView).setupContent(targetPage, mDragController, mWasteBinView, this, -1, true);
				((ViewMonthContent)newView).HasBecomeVisible();
				
				mlist = (ViewMonthList)newView.findViewById(R.id.month_list);
				RestoreListViewState(targetPage, mlist);
			}
			else 
			{
				return;
			}
			
			// A pageDirection of zero leaves both animations null, so the swap happens without a
			// transition.
			Animation inAnimation = null;
			Animation outAnimation = null;
			
			// animate in the appropriate direction
			if(pageDirection > 0)
			{
				inAnimation = mAnimPageToLeftPair.first;
				outAnimation = mAnimPageToLeftPair.second;
			}
			else if(pageDirection < 0 )
			{
				inAnimation = mAnimPageToRightPair.first;
				outAnimation = mAnimPageToRightPair.second;
			}
			
        	setInAnimation(inAnimation);
        	setOutAnimation(outAnimation);
			
        	// curView is known non-null inside this block, so this always picks the other slot.
        	int newViewIndex = (curView==null) ? 0 : 1-curViewIndex;
        	this.addView(newView, newViewIndex , mLayoutParams);
        	this.setDisplayedChild(newViewIndex);
        	removeView(curView);
        	// Recorded so a repeat call for the same target page is ignored.
        	mCurPage = targetPage;

		}
    }
 
    protected ViewYearContent makeYearView()
    {
    	// Inflated without a parent so it can be added at a chosen index; year views get the drag
    	// controller and waste bin here, while month views get them through setupContent.
    	ViewYearContent view = (ViewYearContent)mInflater.inflate(R.layout.overview_content_year, null);
    	view.initialize(mDragController, mWasteBinView);
    	System.gc();
    	return view;
    }
    
    protected ViewMonthContent makeMonthView()
    {
    	ViewMonthContent view = (ViewMonthContent)mInflater.inflate(R.layout.overview_content_month, null);
    	System.gc();
    	return view;
    }
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The animator sees every event first; once it returns true, the gesture is intercepted
		// and children stop receiving it.
		boolean result = mAnimator.onGroupViewTouchEvent(ev);
		if (result)
			return true;
		
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    // Returns true in every case so this view keeps getting the rest of the gesture, whichever
	    // of the animator or ViewAnimator handled the event.
	    boolean result = mAnimator.onGroupViewTouchEvent(ev);
	    if (!result) {
	    	super.onTouchEvent(ev);
	    }
	    return true;
	}
	
	@Override
	public void photoDataChanged()
	{
		// Forwards to the shown content view; a view of any other type is only redrawn.
		View curView = getCurrentView();
		if(curView instanceof ViewYearContent)
		{
			((ViewYearContent)curView).photoDataChanged();
		}
		else if( curView instanceof ViewMonthContent)
		{
			((ViewMonthContent)curView).photoDataChanged();
		}
		else
		{
			curView.invalidate();
		}
	}

	public void photoRemoved(PhotoPageState page)
	{
		View curView = getCurrentView();
		if(curView instanceof ViewYearContent)
		{
			((ViewYearContent)curView).photoRemoved();
		}
		else if( curView instanceof ViewMonthContent)
		{
			((ViewMonthContent)curView).photoRemoved();
		}
		else
		{
			curView.invalidate();
		}
	}

	public void photoSelectionChanged(PhotoPageState page)
	{
		// Selection changes trigger the same photoDataChanged refresh as data changes, and the
		// page argument is not used.
		View curView = getCurrentView();
		if(curView instanceof ViewYearContent)
		{
			((ViewYearContent)curView).photoDataChanged();
		}
		else if( curView instanceof ViewMonthContent)
		{
			((ViewMonthContent)curView).photoDataChanged();
		}
		else
		{
			curView.invalidate();
		}
	}
	
	// Variables for caching and restoring listview states
	HashMap<PhotoPageState, Integer> mViewStateMap = new HashMap<PhotoPageState, Integer>();
	
	/**
	 * Cache the first visible year or month the currently visible listview has shown
	 * @param page The photopagestate page to cache the listview state for
	 * @param listView The listview to cache the first visible item this represents either months
	 * or years
	 */
	public void CacheListViewState(PhotoPageState page, ListView listView)
	{
		// If we've already cached this, remove it.
		if(mViewStateMap.containsKey(page))
		{
			mViewStateMap.remove(page);
		}
		
		// Only the index of the top visible row is kept, not its pixel offset, so a restore aligns
		// a whole row with the list top.
		int firstVisPos = listView.getFirstVisiblePosition();
		mViewStateMap.put(page, (Integer)firstVisPos);
	}
	
	/**
	 * Restore the first visible year in the list to be a listedview belonging to this pagestate
	 * Uses the results of a CacheListViewState call.
	 * @param page The pagestate to restore
	 * @param listView The listview that belongs to the pagestate.
	 */
	public void RestoreListViewState(PhotoPageState page, ListView listView)
	{
		// Restore the view state for this listview.
		if(mViewStateMap.containsKey(page))
		{

			Integer firstPos = mViewStateMap.get(page);
			// cached position + 1
			Integer firstPosAdj = firstPos + 1; 
			int topPos = getResources().getDimensionPixelOffset(R.dimen.overview_header_height)* 2;
			// The restored row is one past the cached index, e.g. cached 4 scrolls so row 5 sits
			// at the top; a page never cached keeps the list's default position.
			listView.setSelectionFromTop(firstPosAdj, 0);
		}
	}
    
    /**
     * Swipes move the global selection: left-to-right selects the previous page and right-to-left
     * the next, only when there are at least two pages; both handlers return true either way.
     */
    class OverviewSwipeDetector extends SwipeDetector
	{
		@Override 
		public boolean SwipeLeftToRight()
		{
			// Move to the previous page in the overview if possible.
			if(AllPhotosState.getInstance().getPages().size() >= 2)
			{
				AllPhotosState.getInstance().selectPrevPage();
			}
			
			return true;
		}
		  
		@Override 
		public boolean SwipeRightToLeft()
		{
			// Move to the next page if we have it.
			if(AllPhotosState.getInstance().getPages().size() >= 2)
			{
				AllPhotosState.getInstance().selectNextPage();
			}
			return true;
		}
		
		
	}
}
