/*
 * Lays out launcher tiles on a fixed cell grid inside a parent ScrollView. Each tile's position
 * and span come from a TileInfo, and two hash tables map tiles to child views and back. Tiles are
 * added, removed and updated through a KiteState callback. Moves reported by the layout callback
 * are animated by one shared tween, whose interpolated value drives per-child static
 * transformations until the tween finishes and normal layout takes over. Touches are watched to
 * turn short taps into tile launches or configuration, a long press starts a drag, and the view
 * serves as both drag source and drop target, passing drag positions to the KiteLayout in cell
 * units.
 */
package com.samsung.smcl.spblauncher;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ScrollView;

import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.spbcommon.dnd.DragScroller;
import com.samsung.smcl.spbcommon.dnd.DragSource;
import com.samsung.smcl.spbcommon.dnd.DragView;
import com.samsung.smcl.spbcommon.dnd.DropTarget;
import com.samsung.smcl.spbcommon.dnd.LinearTween;
import com.samsung.smcl.spbcommon.dnd.TweenCallback;

import java.util.Hashtable;
import java.util.List;

public class KiteContentView extends ViewGroup implements DragSource, DropTarget {
	private static final String LOG_TAG = "KiteContentView";
	private static final boolean DEBUG_TRACE = false;
	private static final int SCROLL_SPEED = 10;
    // padding between where object positions would
    // normally be computed from grid.
    private static final int MOVE_OUTLINE_PADDING = 12; 
	
    private Context mContext;
    /**
     * Cell size in pixels; the constructor and reloadDimensions replace this default from
     * dimension resources, and every grid-to-pixel conversion in this view multiplies by it.
     */
    private int mCellPixelSizeX = 72;   // sane default
    private int mCellPixelSizeY = 72;	// sane default
    /**
     * Width of the command bar, subtracted from the longer screen axis when getLeftMarginOffset
     * counts how many whole cells fit.
     */
    private int mCommandBarPixelSize = 0;
    /**
     * Set while a tile is dragged so onDraw outlines the grabbed tile's cell; cleared on drag end,
     * drag exit and drop.
     */
    private boolean mShowMoveOutline = false;
    /**
     * Tile view picked up by the last long press; it is hidden with GONE so onLayout skips it, and
     * onDrop clears this field.
     */
    private View mGrabbedView;
    private Paint mPaint;    

	private LayoutChangeListener mLayoutChangeListener;
    /**
     * One-shot hook run at the end of onLayout; createTileView installs it to scroll a newly added
     * tile into view, and it clears itself after running.
     */
    interface LayoutChangeListener {
    	public void layoutChanged();
    }
    
	private DragController mDragController;
    private LinearTween mTween;

	/**
	 * Retargets animations when the layout reports moved tiles. Views already animating get a new
	 * start at the point where they are drawn now and a new end at their tile's current cell, so a
	 * move during a running tween continues without a jump. Moved views that are not yet animating
	 * start from their laid-out left and top. The shared tween is then started.
	 */
	KiteLayout.Callback mKiteLayoutCallback = new KiteLayout.Callback() {
		@Override
		public void tilesMoved(List<TileInfo> tilesMoved) {
			float value = mTween.getInterpolatedValue();
			int viewCount = getChildCount();
			
			// first set the animation for the view currently in 
			// display based on their current tileinfo.
			for (int i=0; i < viewCount; i++) {
			    View v = getChildAt(i);
			    AnimationInfo animationInfo = getTileViewAnimation(v);
			    if (animationInfo != null) {			
			        TileInfo info = mViewTileinfoLookupMap.get(v);
				    // Example: at value 0.5 with from 0 and to 144, the new start is 72, the point
				    // where the view is currently drawn.
				    animationInfo.fromX = (1.0f - value) * animationInfo.fromX + animationInfo.toX * value;
				    animationInfo.fromY = (1.0f - value) * animationInfo.fromY + animationInfo.toY * value;	   
			        animationInfo.toX = info.getXPosition() * mCellPixelSizeX  + getLeftMarginOffset();
			        animationInfo.toY = info.getYPosition() * mCellPixelSizeY;
			    }
			}

			for (TileInfo info : tilesMoved) {
				View v = mTileinfoViewLookupMap.get(info);
				if (v != null) {
					AnimationInfo animationInfo = getTileViewAnimation(v);
					// only start an animation for views that are not already moving
					if (animationInfo == null) {
						AnimationInfo aInfo = new AnimationInfo(v.getLeft(), v.getTop(), info.getXPosition() * mCellPixelSizeX + getLeftMarginOffset(), info.getYPosition() * mCellPixelSizeY);
						setTileViewAnimation(v, aInfo);
					}
				}
			}
			mTween.start();
		}
	};
	
	
	/**
	 * Mirrors tile additions, removals and updates from KiteState into child views; only additions
	 * animate.
	 */
	KiteStateCallback mKiteStateCallback = new KiteStateCallback() {
		@Override
		public void tileAdded(TileInfo info) {
			createTileView(info, true);
		}

		@Override
		public void tileRemoved(TileInfo info) {
			View v = mTileinfoViewLookupMap.get(info);
			removeView(v);
			mTileinfoViewLookupMap.remove(info);
			
			// The reverse-map entry can only be removed when a view was found for the tile.
			if (v != null)
			    mViewTileinfoLookupMap.remove(v);
			
			TileViewFactory.getInstance().cleanup(info);
		}

		@Override
		public void tileUpdated(TileInfo info) {
			View v = mTileinfoViewLookupMap.get(info);
			TileViewFactory.getInstance().updateView(v, info);
		}
	};
	
	/**
	 * Scrolls the parent by SCROLL_SPEED pixels per call while a drag hovers near its top or
	 * bottom edge; each method casts getParent(), so this view must sit directly inside a
	 * ScrollView.
	 */
	DragScroller mDragScroller = new DragScroller() {
		
		private static final int SCROLL_ZONE = 100;
		
		@Override
		public void scrollDown() {
			ScrollView sv = (ScrollView) getParent();
			sv.smoothScrollBy(0, SCROLL_SPEED);
			
		}

		
		@Override
		public void scrollUp() {
			ScrollView sv = (ScrollView) getParent();
			sv.smoothScrollBy(0, -SCROLL_SPEED);
		}

		@Override
		public int zoneHitTest(int x, int y) {
			ScrollView sv = (ScrollView) getParent();
			int[] loc = new int[2];
			sv.getLocationOnScreen(loc);
			
			// Zone codes are 1 for the top 100 pixels of the scroll view on screen, 2 for the
			// bottom 100 pixels and 0 elsewhere, with exclusive bounds. Example: a scroll view at
			// screen y 200 with height 800 gives 1 for y 250, 2 for y 950 and 0 for y exactly 200.
			if (y > loc[1] && y < loc[1] + SCROLL_ZONE) {
				return 1;
			} else if (y > loc[1] + sv.getHeight() - SCROLL_ZONE && y < loc[1] + sv.getHeight()) {
				return 2;
			}
			
			return 0;
		}

	};
	
	
	/**
	 * Static transformations are enabled only while the tween runs, so
	 * getChildStaticTransformation is consulted only during a move animation. Each step only
	 * redraws; the finish clears every child's animation record and requests a layout so the
	 * children sit at their final cells.
	 */
	TweenCallback mTweenCallback = new TweenCallback() {

		@Override
		public void onTweenValueChanged(float value, float maxValue) {
			invalidate();
		}

		@Override
		public void onTweenStarted() {
			setStaticTransformationsEnabled(true);
		}

		@Override
		public void onTweenFinished() {
			int viewCount = getChildCount();
			for (int i=0; i < viewCount; i++) {
				View v = getChildAt(i);
				setTileViewAnimation(v, null);
			}
			
			setStaticTransformationsEnabled(false);
			requestLayout();
		}
	};
	
	// Maps TileInfo instances to View instances
	private Hashtable<TileInfo, View> mTileinfoViewLookupMap = new Hashtable<TileInfo, View>();
	/**
	 * Reverse of the map above; onLayout, onMeasure, onDraw and the click handler all read a
	 * child's tile from here without a null check.
	 */
	private Hashtable<View, TileInfo> mViewTileinfoLookupMap = new Hashtable<View, TileInfo>();
	
	// Used for tile click event tracking
	private int motionDownX = 0;
	private int motionDownY = 0;
	private long motionDownTimeMillis = 0;
	
	// respond to a content view click
	View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        // Invoked from onInterceptTouchEvent, not registered on the views. A bitmap capture is
        // triggered on the KiteView first. A tile that still needs configuring is passed to the
        // activity's configureTile. Otherwise the tile's intent, if it has one, is launched with
        // the view's on-screen bounds as its source bounds and the zoom transition.
        public void onClick(View v) {
        	TileInfo tileinfo = mViewTileinfoLookupMap.get(v);
		
			KiteApp app = (KiteApp) getContext().getApplicationContext();
			KiteView kView = (KiteView) app.getKiteView();
			if (kView != null) {
				kView.triggerCaptureBitmap();
			}
        	if (tileinfo.isConfigureNeeded()) {
                ((KiteApp)getContext().getApplicationContext()).getKiteActivity().configureTile(tileinfo);
        	}
        	else {	            
	            Intent launchIntent = tileinfo.getIntent();
	            if(launchIntent != null){		                
	            	Rect viewRect = new Rect();
	            	v.getGlobalVisibleRect(viewRect);
	            	
	            	launchIntent.setSourceBounds(viewRect);	
	            	mContext.startActivity(launchIntent);
	            	((KiteActivity)getContext()).overridePendingTransition(R.anim.zoom_out, R.anim.zoom_in);
	            }
        	}
        }
    };
	
	// respond to a content view long click
    View.OnLongClickListener mOnItemLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
        	// use this TileInfo as the indicator for what to scale
        	TileInfo tileinfo = mViewTileinfoLookupMap.get(v);
        	
			int maxSpan = tileinfo.getXSpan();
			if (tileinfo.getYSpan() > maxSpan) {
				maxSpan = tileinfo.getYSpan();
			}
			// Larger tiles grow less when picked up, because the extra 0.38 is divided by the
			// longer span: a 1x1 tile scales to 1.38 and a 2x4 tile to 1.095.
			float scaleValue = 1.0f + 0.38f / maxSpan;
			trace("startDrag: scale = " + scaleValue);
			
			mDragController.startDrag(v, scaleValue, KiteContentView.this, tileinfo, DragController.DRAG_ACTION_MOVE);
		    mShowMoveOutline = true;
		    mGrabbedView = v;			
        	// GONE makes onLayout skip the original view, while onDraw outlines its cell until the
        	// drop.
        	mGrabbedView.setVisibility(View.GONE);
			
			return true;
        }
    };
	
    /**
     * Only the end of a drag matters here, and the outline is turned off whether or not the drop
     * succeeded.
     */
    private DragController.DragListener mDragListener = new DragController.DragListener() {
		@Override
		public void onDragStart(DragSource source, Object info, int dragAction) {
		}

		@Override
		public void onDragOver(DragSource target, int x, int y, DragView dragView, Object dragInfo) {
		}

		@Override
		public void onDragEnd(boolean success) {
			mShowMoveOutline = false;
		}
	};
	
	/**
	 * Keeps the content height from shrinking during a drag. From drag start to drag end,
	 * overrideHeight returns the largest height seen so far, so the scroll range does not collapse
	 * under a tile being moved. Example: heights 900, 1200 and 1000 during a drag yield 900, 1200
	 * and 1200. At drag end the freeze lifts and a layout is requested so the real height applies.
	 */
	private class MeasuredHeightController implements DragController.DragListener {
		
		private boolean mFreezeMaxHeight;
		private int mMaxMeasuredHeight;

		@Override
		public void onDragStart(DragSource source, Object info, int dragAction) {
			mFreezeMaxHeight = true;
			mMaxMeasuredHeight = 0;
		}

		@Override
		public void onDragOver(DragSource source, int x, int y, DragView d,
				Object dragInfo) {
			
		}

		@Override
		public void onDragEnd(boolean droppedOnTarget) {
			mFreezeMaxHeight = false;
			requestLayout();
		}
		
		public int overrideHeight(int height) {
			if (mFreezeMaxHeight) {
				height = Math.max(height, mMaxMeasuredHeight);
				mMaxMeasuredHeight = height;
			}
			
		  return height;
		}
	};
	
	private MeasuredHeightController mMeasuredHeightController = new MeasuredHeightController();
    
	/**
	 * Reads the cell and command bar sizes from resources, prepares a tween of length 250 with a
	 * decelerating interpolator for tile moves, and sets up a 2-pixel stroke paint for the move
	 * outline.
	 */
	public KiteContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
        Resources resource = mContext.getResources();
        mCellPixelSizeX = resource.getDimensionPixelSize(R.dimen.workspace_cell_width);
        mCellPixelSizeY = resource.getDimensionPixelSize(R.dimen.workspace_cell_height);
        mCommandBarPixelSize = resource.getDimensionPixelSize(R.dimen.kite_commandbar_width);
		mTween  = new LinearTween(250, mTweenCallback);
		mTween.setInterpolator(new DecelerateInterpolator());
	
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(context.getResources().getColor(R.color.tile_reposition_outline));
		
		setClipChildren(true);
		setClipToPadding(true);
	}
	

    /**
     * Registers the edge scroller and both drag listeners. This must run before any tile is long
     * pressed, because the long press listener calls the controller directly.
     */
    @Override
	public void setDragController(DragController dragController) {
        mDragController = dragController;		
        mDragController.setDragScoller(mDragScroller);
        
		mDragController.addDragListener(mDragListener);
		mDragController.addDragListener(mMeasuredHeightController);
	}

	/**
	 * Builds an unanimated view for every existing tile, then subscribes to state and layout
	 * callbacks so later changes reach this view.
	 */
	@Override
	protected void onFinishInflate() {
		trace("onFinishInflate");
		List<TileInfo> tiles = KiteState.getInstance().getTiles();
		for (TileInfo tile : tiles) {
			createTileView(tile, false);
		}
		KiteState.getInstance().addCallback(mKiteStateCallback);
		KiteState.getInstance().getLayout().addCallback(mKiteLayoutCallback);
	}

    /**
     * Places each visible child at its tile's grid cell, shifted right by the centering margin;
     * GONE children, such as the grabbed tile, keep their old bounds. Example: with 72-pixel
     * cells, a tile at 1,2 with span 2x1 and a margin of 24 gets left 96, top 144, right 240 and
     * bottom 216.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        trace("onLayout got child count = " + count);
            
        for (int i = 0; i < count; i++) {   
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                TileInfo tileinfo = mViewTileinfoLookupMap.get(child);
                int childLeft = tileinfo.getXPosition() * mCellPixelSizeX + getLeftMarginOffset();
                int childTop = tileinfo.getYPosition() * mCellPixelSizeY;
                int childWidth = tileinfo.getXSpan() * mCellPixelSizeX;
                int childHeight = tileinfo.getYSpan() * mCellPixelSizeY;
                
                child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            }
        }
        // Runs after the children have their new bounds, so scrolling to a new tile uses its final
        // position.
        if (mLayoutChangeListener != null) {
        	mLayoutChangeListener.layoutChanged();
        }
    }
    

    /**
     * Centers the grid horizontally and queries the display on each call. It counts the whole
     * cells that fit on each axis, with the command bar taken off the longer axis, uses the
     * smaller count as the grid size, and returns half the leftover width; below 4 cells it
     * returns no margin. Example: an 800x480 display with an 80-pixel bar and 72-pixel cells gives
     * 10 and 6 cells, so 6 is used and the margin is (800 - 432 - 80) / 2 = 144.
     */
    private int getLeftMarginOffset() {
		int i;
    	
    	WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        int width = disp.getWidth();
        int height = disp.getHeight();
        
        int xLimit = 0;
        int yLimit = 0;
        if (width > height) {
        	xLimit = (width - mCommandBarPixelSize) / mCellPixelSizeX;
        	yLimit = height / mCellPixelSizeY;
        }
        else {
        	xLimit = width / mCellPixelSizeX;
        	yLimit = (height - mCommandBarPixelSize) / mCellPixelSizeY;
        }
        
        i = (xLimit > yLimit) ? yLimit : xLimit;
        
        if (i < 4)
        	return 0;
        else if (width > height)
        	return ((width - mCellPixelSizeX * i) - mCommandBarPixelSize) / 2;
        else
        	return (width - mCellPixelSizeX * i) / 2;
    }
    
    
    /**
     * Draws a rounded outline of the grabbed tile's cell, inset by MOVE_OUTLINE_PADDING on every
     * side; with 72-pixel cells, a 1x1 tile gets a 48 by 48 outline.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	trace("Enter onDraw.");
    	
		if (mGrabbedView != null && mShowMoveOutline) {
			TileInfo tileinfo = mViewTileinfoLookupMap.get(mGrabbedView);			
			canvas.save();
			int x = tileinfo.getXPosition() * mCellPixelSizeX + MOVE_OUTLINE_PADDING + getLeftMarginOffset();
			int y = tileinfo.getYPosition() * mCellPixelSizeY + MOVE_OUTLINE_PADDING;
			int width = tileinfo.getXSpan() * mCellPixelSizeX - MOVE_OUTLINE_PADDING * 2;
			int height = tileinfo.getYSpan() * mCellPixelSizeY - MOVE_OUTLINE_PADDING * 2;
			RectF rect = new RectF(x, y, x + width, y + height);
			
			canvas.drawRoundRect(rect, 6, 6, mPaint);
			
			canvas.restore();
		}
    }
    
    /**
     * Measures each child exactly to its span in pixels. This view's height is the layout's row
     * count times the cell height, raised to at least the parent's current height, and during a
     * drag raised again to the largest height reported since the drag began. The width is taken
     * from the spec as given.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        trace("onMeasure got child count = " + count);
        
        // measure each child exactly to the size of its tile span
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            
            TileInfo tileinfo = mViewTileinfoLookupMap.get(child);
            
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(tileinfo.getXSpan() * mCellPixelSizeX, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(tileinfo.getYSpan() * mCellPixelSizeY, MeasureSpec.EXACTLY);    
            
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

        
     // compute the desired height of the layout
        KiteLayout layout = KiteState.getInstance().getLayout();
        int desiredHeight = layout.getYCellCount() * mCellPixelSizeY;
        
        // but don't let it resize less than the maximum parent size
        // so new child view still have something to drag on top of
        // during initial drag in operation
        ViewGroup parent = (ViewGroup) getParent();
        int maxHeight = parent.getHeight();
        if (desiredHeight < maxHeight) {
        	desiredHeight = maxHeight;
        }
        
        desiredHeight = mMeasuredHeightController.overrideHeight(desiredHeight);
        
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), desiredHeight);
    }
    
    
    /**
     * Draws an animating child at its interpolated point without changing its layout bounds: the
     * matrix first cancels the child's laid-out left and top, then translates to the current
     * point. Example: a child laid out at 144 and animating from 0 to 144 is drawn at 36 when the
     * value is 0.25. Children without a record are drawn normally.
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
    	boolean hasStaticTransformation = false;
		AnimationInfo animationInfo = getTileViewAnimation(child);
        if (animationInfo != null) {
            float value = mTween.getInterpolatedValue();
        
            float currentX = (1.0f - value) * animationInfo.fromX + animationInfo.toX * value;
            float currentY = (1.0f - value) * animationInfo.fromY + animationInfo.toY * value;
        	
            t.clear();
        	t.setTransformationType(Transformation.TYPE_MATRIX);
        	Matrix matrix = t.getMatrix();
        	matrix.preTranslate(-child.getLeft(), -child.getTop());
        	matrix.postTranslate(currentX, currentY);  
        	hasStaticTransformation = true;
        }
        return hasStaticTransformation;
    }
    
	/**
	 * Replaces a tile's view without animation. The forward-map entry is overwritten by
	 * createTileView only when the factory returns a view.
	 */
	public void recreateTileView(TileInfo tileinfo) {
		trace("Enter recreateTileView.");
		
		View v = mTileinfoViewLookupMap.get(tileinfo);
		removeView(v);
		if (v != null)
		    mViewTileinfoLookupMap.remove(v);
		
		createTileView(tileinfo, false);
	}

	/**
	 * Asks the factory for a view and registers it in both maps with the long press handler before
	 * adding it; if the factory returns null, the tile gets no child. When animating, the new view
	 * plays the grow animation, and a one-shot layout listener scrolls its bottom edge into view
	 * after the next layout.
	 */
	private void createTileView(TileInfo tile, boolean animate) {
		trace("Enter createTileView.");
		final TileInfo info = tile;
		final TileViewFactory vf = TileViewFactory.getInstance();
		View v = vf.createView(tile);
		
		if (v != null) {
			mTileinfoViewLookupMap.put(tile, v);
			mViewTileinfoLookupMap.put(v, tile);
			v.setOnLongClickListener(mOnItemLongClickListener);
			
			addView(v);
			
			if (animate) {
				// scroll so the new tile is visible once it has been laid out
				mLayoutChangeListener = new LayoutChangeListener() {
					@Override
					public void layoutChanged() {
						 // Bottom edge of the tile in content pixels; a tile at row 3 spanning 2
						 // rows with 72-pixel cells ends at 360.
						 adjustScrollView((info.getYPosition() + info.getYSpan()) * mCellPixelSizeY);
						 mLayoutChangeListener = null;
					}
				};
						
				Animation growAnimation = AnimationUtils.loadAnimation(mContext, R.anim.grow_center);
				v.startAnimation(growAnimation);
			}
		}
	}
	
	

	/**
	 * Watches touches without ever intercepting them, and turns a quick, short press into a tile
	 * click: the up event must come less than 400 milliseconds after the down event and less than
	 * 10 pixels from it. Every up or cancel first cancels pending long presses on all children.
	 * Example: a down at 100,100 and an up at 106,108 after 300 milliseconds are exactly 10 apart,
	 * which is not under 10, so no click fires.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			// for tracking click and long click
			motionDownX = (int) ev.getX();
			motionDownY = (int) ev.getY();
			motionDownTimeMillis = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// if long click is detected or the MotionEvent is handling by others
			// do not handle the click event for content view
			cancelLongPress();
			
			int motionUpX = (int) ev.getX();
			int motionUpY = (int) ev.getY();
			long motionUpTimeMillis = System.currentTimeMillis();
			long deltaTimeMillis = motionUpTimeMillis - motionDownTimeMillis;
			double distance = Math.sqrt( (motionUpX - motionDownX) * (motionUpX - motionDownX) +
					(motionUpY - motionDownY) * (motionUpY - motionDownY) );
			
			if((action == MotionEvent.ACTION_UP) && (deltaTimeMillis < 400) && (distance < 10)) {
				// find the tile under the motion up position and treat it as clicked
				int childCount = getChildCount();
				View child;
				Object obTag;
				for (int i=0; i < childCount; i++) {
					child = getChildAt(i);
					
					obTag = mViewTileinfoLookupMap.get(child);
					
					// Children with no map entry are skipped, and every child whose hit rectangle
					// contains the up point is clicked.
					if(obTag instanceof TileInfo) {
						Rect rect = new Rect();
						child.getHitRect(rect);
						if(rect.contains(motionUpX, motionUpY)) {
							mOnItemClickListener.onClick(child);
						}
					}
				}
			}
			break;
		}
		return false;
	}
	/**
	 * Extends the view's own long press cancel to every child, so a tile's long click cannot fire
	 * after the gesture has ended here.
	 */
	@Override
	public void cancelLongPress() {
		// perform works of super class at first
		super.cancelLongPress();
		
		// cancel long click event for each children of content view
		int childCount = getChildCount();
		View child;
		for(int i=0; i<childCount; i++) {
			child = getChildAt(i);
			
			child.cancelLongPress();
		}
	}
	
	/**
	 * Start and end of one child's move in this view's pixel coordinates, kept as a view tag under
	 * R.key.animation_info while a tween runs; a null tag means the child is not animating.
	 */
	private class AnimationInfo {
		public float fromX;
		public float fromY;
		public float toX;
		public float toY;
		public AnimationInfo(float fromX, float fromY, float toX, float toY) {
			this.fromX = fromX;
			this.fromY = fromY;
			this.toX = toX;
			this.toY = toY;
		}
	}
	
	private AnimationInfo getTileViewAnimation(View v) {
		return (AnimationInfo) v.getTag(R.key.animation_info);
	}
	
	private void setTileViewAnimation(View v, AnimationInfo animationInfo) {
		v.setTag(R.key.animation_info, animationInfo);
	}
	

	@Override
	public void onDropCompleted(DropTarget target, boolean success) {
		trace("onDropCompleted=" + success);

		
		// let KiteLayout mess with the cell list if the new view didnt finish dropping
		if (!success) {
			KiteLayout layout = KiteState.getInstance().getLayout();
			layout.dragCompleted(false);
			requestLayout();
		}
		
	}
	
    private void trace(String message) {
    }

	/**
	 * Accepts every drag.
	 */
	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		return true;
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect recycle) {
		return null;
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		trace("onDragEnter");
        mShowMoveOutline = true;
		invalidate();
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		trace("onDragExit");
        mShowMoveOutline = false;
		invalidate();
	}

	/**
	 * Converts the drag point, minus the grab offset and the left margin, into fractional cell
	 * coordinates clamped at 0, then lets the layout move the tile and requests a layout. Example:
	 * x 300, xOffset 36, margin 24 and 72-pixel cells give an x of 3.33.
	 */
	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	    KiteLayout layout = KiteState.getInstance().getLayout();

	    float xCoord = Math.max(0, (float) (x - xOffset - getLeftMarginOffset()) / (float) mCellPixelSizeX);
	    float yCoord = Math.max(0, (float) (y - yOffset) / (float) mCellPixelSizeY);
	    
	    if (xCoord < 0) {
	        xCoord = 0;
	    }
	    layout.dragTile((TileInfo) dragInfo, xCoord, yCoord);
	    requestLayout();
	}

	/**
	 * Commits the layout, sends the drag view toward the grabbed tile's cell on screen, and clears
	 * the grabbed tile and the outline.
	 */
	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	    trace("onDrop");
	    KiteLayout layout = KiteState.getInstance().getLayout();
        layout.dragCompleted(true);
	    
        if (mGrabbedView != null) {   
            Point screenPos = getTileViewScreenPos(mGrabbedView);
            dragView.moveOnClose(screenPos.x + getLeftMarginOffset(), screenPos.y);
            dragView.scaleOnClose(1.1f, 1.0f);    // bring scale start back to its base size
	  	        
	        mGrabbedView = null;
	        mShowMoveOutline = false;
	        
	        invalidate();
        }
    }
    
    /**
     * The left margin is not added here, so onDrop adds it; mGrabbedView must be set when this is
     * called.
     */
    Point getTileViewScreenPos(View v) {
    	TileInfo info = mViewTileinfoLookupMap.get(v);
	    int[] loc = new int[2];
	    
	    // compute from the parent's screen position and the tile's grid cell
	    View parent = (View) mGrabbedView.getParent();
	    parent.getLocationOnScreen(loc);
	    
	    loc[0] += info.getXPosition() * mCellPixelSizeX;
	    loc[1] += info.getYPosition() * mCellPixelSizeY;
	    return new Point(loc[0], loc[1]);
    }
    
    /**
     * Rereads the cell sizes and requests a layout only when either one changed; the command bar
     * width is not reread.
     */
    public void reloadDimensions() {
        // rescale the globals
        Resources resource = mContext.getResources();
        int newX = resource.getDimensionPixelSize(R.dimen.workspace_cell_width);
        int newY = resource.getDimensionPixelSize(R.dimen.workspace_cell_height);
        
        if (mCellPixelSizeX != newX || mCellPixelSizeY != newY) {
            mCellPixelSizeX = newX;
            mCellPixelSizeY = newY;
            requestLayout();
        }
    }
    
    /**
     * Scrolls by the distance between the given content y and the bottom of the visible area, so
     * that point lands at the bottom edge; a point above that edge gives a negative distance and
     * scrolls up. Example: height 800, scrollY 100 and target 1000 scroll down by 100.
     */
    private void adjustScrollView(int bottomYCoord) {
		ScrollView sv = (ScrollView) getParent();
		int viewBottom = sv.getHeight() + sv.getScrollY();
		
		sv.smoothScrollBy(0, bottomYCoord - viewBottom);
	}

}
