/*
 * Shows photo groups as list rows, opens the month overview on a tap and starts a drag of the
 * row's photo group on a long press. setDragController and setWasteBinView must both be called
 * before any long press, because the long-press handler and the drag listeners use them. While a
 * drag runs, mDragListener pops the waste bin in and out, and the list's own onDragEnd restores
 * the thumbnail faded at drag start. The touch point saved in onInterceptTouchEvent places the
 * drag image under the finger.
 */
package com.samsung.smcl.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.spbcommon.dnd.DragSource;
import com.samsung.smcl.spbcommon.dnd.DragView;
import com.samsung.smcl.spbcommon.dnd.DropTarget;

import java.util.List;

/**
 * A custom view that displays photos categorized by year
 */
public class ViewYearList extends ViewBaseList implements DragController.DragListener {

	protected DragController mDragController;
	/**
	 * Image being dragged; set at drag start and cleared when the drop completes.
	 */
	protected View mGrabbedView;
	/**
	 * Thumbnail grid faded at drag start; onDragEnd restores its alpha, and the reference stays
	 * set afterwards.
	 */
	private ViewGroupYearThumbnail mSavedView = null;
	/**
	 * Raw screen coordinates of the latest intercepted touch, used to place the drag image.
	 */
	private int mLocationX;
	private int mLocationY;
    private ViewWasteBin mWasteBinView;
	
    private Context mContext;
    
    public ViewYearList(Context context) {
        super(context);
        mContext = context;
        init();
    }

    @SuppressWarnings({ "unused" })
    public ViewYearList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    @SuppressWarnings({ "unused" })
    public ViewYearList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }
	
	protected void init() {
		setVerticalScrollBarEnabled(false);
		setDivider(null);
        setScrollingCacheEnabled(true);
		
		setupClickListeners();
	}
	
	protected void setupClickListeners() {
		setOnItemClickListener(mOnItemClickListener);
		setOnItemLongClickListener(mOnItemLongClickListener);
	}
	
	protected AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
	    	Intent intent = new Intent(mContext, ActivityOverview.class);
	    	intent.putExtra("view", "month");
	    	// Header rows are subtracted so the extra holds a position in the adapter's data
	    	// rather than in the list.
	    	intent.putExtra("position", position -getHeaderViewsCount());
			// SINGLE_TOP lets an ActivityOverview already on top receive the intent instead of
			// starting a new instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	mContext.startActivity(intent);
		}

		class LocalAnimationListener implements Animation.AnimationListener {

			protected int mPosition;
			
			public LocalAnimationListener(int iPosition) {
				mPosition = iPosition;
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the ancestor four levels up before launching, and
				// overridePendingTransition(0, 0) removes the switch animation; the cast requires
				// mContext to be an Activity.
				View v = (View)getParent().getParent().getParent().getParent();
				v.setVisibility(View.GONE);
 		    	Intent intent = new Intent(mContext, ActivityOverview.class);
 		    	intent.putExtra("view", "month");
 		    	intent.putExtra("position", mPosition -getHeaderViewsCount());
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
 		    	mContext.startActivity(intent);
        		((Activity) mContext).overridePendingTransition(0, 0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		}
	};

	protected AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's tag must be a TagYearList, the row must hold a photos_year_item_image, and
			// that grid needs at least one bitmap, or this throws.
			AdapterYearList.TagYearList info = (AdapterYearList.TagYearList)view.getTag();
			ViewGroupYearThumbnail ytg = (ViewGroupYearThumbnail)view.findViewById(R.id.photos_year_item_image);
			List<Bitmap> lb = ytg.getBitmaps();

			ViewImageStack imageStack = new ViewImageStack(mContext); 
			imageStack.setBackgroundResource(R.drawable.img_frame);
			imageStack.setImageBitmap(lb.get(0));
			
			Resources res = getResources();
			// The stack's frame size comes from two dimension resources.
			int frameWidth = (int)res.getDimension(R.dimen.vertical_list_view_frame_width);
			int frameHeight = (int)res.getDimension(R.dimen.drag_icon_size);
			imageStack.setStackParams(frameWidth, frameHeight);
			
			// The bounds form a square of side frameHeight whose bottom centre sits on the touch
			// point; a touch at (300, 800) with frameHeight 100 gives left 250, top 700, right
			// 350, bottom 800.
			imageStack.layout(mLocationX-frameHeight/2, mLocationY-frameHeight, mLocationX+frameHeight/2, mLocationY);

			// Half opacity marks the grabbed row until onDragEnd sets 255 again.
			ytg.setAlpha(128);
			// The row's photo set becomes the drag info that drop targets such as ViewWasteBin
			// receive.
			mDragController.startDrag(imageStack, 1.0f, mDragSource, info.getPhotoSet(), DragController.DRAG_ACTION_HIDDEN);			
			mGrabbedView = imageStack;
			mSavedView = ytg;
			// Returning true consumes the long press, so onItemClick does not also fire.
			return true;
		}
		
	};
	
	public void setDragController(DragController dragger) {
		mDragController = dragger;
		// mDragListener toggles the waste bin, and this view restores the faded thumbnail when the
		// drag ends.
		mDragController.addDragListener(mDragListener);
        mDragController.addDragListener(this);
	}

    public void setWasteBinView(ViewWasteBin v) {
    	// This must be set before any drag starts, since showWasteBin dereferences it.
    	mWasteBinView = v;
    }

	private final DragController.DragListener mDragListener = new DragController.DragListener() {
		@Override
		public void onDragStart(DragSource source, Object info, int dragAction) {
            // Fires for every drag the shared controller runs, not only for drags started from
            // this list.
            showWasteBin(true);
		}

		@Override
		public void onDragEnd(boolean droppedOnTarget) {
			showWasteBin(false);
		}

		@Override
		public void onDragOver(DragSource source, int x, int y, DragView dragView,
				Object dragInfo) {
		}
	};
	
	// Drag source for thumbnails dragged out of the list.
	class ImageDragSource implements DragSource {

		@Override
		public void setDragController(DragController dragger) {
		}

		@Override
		public void onDropCompleted(DropTarget target, boolean success) {
			// A failed drop, or one on any target other than this list's mDropTarget, triggers a
			// relayout.
			if (!success || target != mDropTarget) {
                requestLayout();
            }
			if (mGrabbedView != null) {
				mGrabbedView = null;
			}
			
		}
		
	}
	
	protected final ImageDragSource mDragSource = new ImageDragSource();

    private void showWasteBin(boolean show) {
    	Animation a;
    	if (show) {
    		mWasteBinView.setVisibility(VISIBLE);
    		a = AnimationUtils.loadAnimation(mContext, R.anim.pop_in);
    	} else {
    		mWasteBinView.setVisibility(INVISIBLE);
    		a = AnimationUtils.loadAnimation(mContext, R.anim.pop_out);		
    	}
    	// setAnimation followed by startNow runs the pop animation from the bin's next draw.
    	mWasteBinView.setAnimation(a);
    	a.startNow();
    }
    
    private boolean isDroppable(Object dragInfo) {
    	// Every drag info is accepted, so each DropTarget hook below acts on any drag.
    	return true;
    }
    
    private final DropTarget mDropTarget = new DropTarget() {
        @Override
        public boolean acceptDrop(DragSource source, int x, int y,
                int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        	return isDroppable(dragInfo);
        }

        @Override
        public Rect estimateDropLocation(DragSource source, int x, int y,
                int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect recycle) {
        	// No estimated drop location is offered.
        	return null;
        }

        @Override
        public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
                DragView dragView, Object dragInfo) {
        	if (isDroppable(dragInfo)) {
        		// Do nothing currently
        	}
        }

        @Override
        public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
                DragView dragView, Object dragInfo) {
        	if (isDroppable(dragInfo)) {
                // Entering or moving over the list relayouts and redraws it; leaving only redraws.
                requestLayout();
                invalidate();
        	}
        }

        @Override
        public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
                DragView dragView, Object dragInfo) {
        	if (isDroppable(dragInfo)) {
        		requestLayout();
        		invalidate();
        	}
        }

        @Override
        public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
                DragView dragView, Object dragInfo) {
        	if (isDroppable(dragInfo)) {
        		invalidate();
        	}
        }

        @Override
        public void getHitRect(Rect outRect) {
        	// Geometry is taken from the list itself, so the target matches the list's hit
        	// rectangle and screen position.
        	ViewYearList.this.getHitRect(outRect);
        }

        @Override
        public void getLocationOnScreen(int[] loc) {
        	ViewYearList.this.getLocationOnScreen(loc);
        }

        @Override
        public int getLeft() {
        	return ViewYearList.this.getLeft();
        }

        @Override
        public int getTop() {
        	return ViewYearList.this.getTop();
        }
    };
    

	// Saves the touch location so that the dragged image is placed under the finger
	// when a drag starts.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		mLocationX = (int)ev.getRawX();
		mLocationY = (int)ev.getRawY();
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, DragView dragView,
			Object dragInfo) {
		
	}

	@Override
	public void onDragStart(DragSource source, Object info, int dragAction) {

	}

	@Override
	public void onDragEnd(boolean droppedOnTarget) {
		// Runs at the end of any drag; mSavedView stays null until the first long press.
		if (mSavedView != null) {
			mSavedView.setAlpha(255);
		}		
	}
}
