package com.samsung.smcl.spblauncher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.Scroller;

import com.samsung.smcl.utility.SoundPlayer;

import java.util.Set;

/**
 * This View is responsible for displaying a stack of App Widgets. 
 * Supports drag right to expand the stack and drag left to retract the stack edges.
 * Supports fling right and left to expand or retract the stack with inertia.
 */
public class TileBoxView extends ViewGroup {
	//----------------------------------------------------------------------
	private static final String LOG_TAG = "KiteTileBoxView";

	//----------------------------------------------------------------------
	private static final int AUDIBLE_VELOCITY = 700;

	//----------------------------------------------------------------------
	Context         mContext;
	LayoutInflater  mInflater;
	WidgetEnumerator mWidgetEnumerator;
	FlingRunnable   mFlinger;
	int mSpan;
	int mMaxSpan;
	int mMinSpan;
	int mChildWidth;
	private boolean mIsDragging = false;
	private GestureDetector mGestureDetector;
	private float mGrabOffset = 0;
	Camera mCamera = new Camera();

	//----------------------------------------------------------------------
	private static boolean enableSound = true;

	//----------------------------------------------------------------------
	/**
	 * Constructors.
	 */
	public TileBoxView(Context ctx) {
		super(ctx);
		init(ctx);
	}
	public TileBoxView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		init(ctx);
	}

	private boolean mFirstTouchEvent = true;
	private void hideOneTimeHelpRegardingWidgetStack() {
		if (mFirstTouchEvent) {
			mFirstTouchEvent = false; 

			// hide 1-time help balloon regarding widget stack
			mKiteApp.onWidgetStackTouched();
		}
	}

	/**
	 * Common initialization logic for Constructors.
	 */
	private void init(Context ctx) {
		// Remember your context.
		mContext = ctx;

		// Get the layout inflater.
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Allocate a widget enumerator.
		mWidgetEnumerator = WidgetEnumerator.getInstance();

		// Make a gesture detector.
		mGestureDetector = new GestureDetector(mGestureListener);

		// Make a flinger.
		mFlinger = new FlingRunnable();

		// Determine the child width and the minimum span from the item background.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tilebox_item_background); 
		mChildWidth   = bitmap.getWidth(); 
		// The box starts folded at the minimum span, which is one tile width plus 25 pixels. mSpan
		// stays within mMinSpan..mMaxSpan during drags and flings.
		mSpan         = mMinSpan = mChildWidth + 25;

		// Perform the initial population of child views.
		populate();

		// Set a semi-transparent background.
		setBackgroundColor(0xbb000000);

		// Enable static transformations.
		setStaticTransformationsEnabled(true);

		// The callback is registered only after the first populate(). Every later enumerator
		// change rebuilds the children from scratch.
		mWidgetEnumerator.addCallback(mWidgetEnumCallback);

		// mKiteApp is only read from touch handling, so setting it after populate() is early
		// enough.
		mKiteApp = ((KiteApp)mContext.getApplicationContext());
	}

	private KiteApp mKiteApp;

	/**
	 * The component sets are ignored. Any add, remove or update rebuilds the whole stack.
	 */
	private WidgetEnumerator.Callback mWidgetEnumCallback = new WidgetEnumerator.Callback() {
		public void widgetsAdded(Set<ComponentName> compNames) {
			populate();
		}

		public void widgetsRemoved(Set<ComponentName> compNames) {
			populate();
		}

		public void widgetsUpdated(Set<ComponentName> compNames) {
			populate();
		} 
	};

	/**
	 * Populate the box with widget tiles.
	 */
	private void populate() {

		// The count is read once per rebuild. Each tile index below it maps to one enumerator
		// entry.
		int numWidgets = mWidgetEnumerator.getCount();

		// Remove any existing children.
		removeAllViews();

		View clockWidgetView = null;
		View wallpaperWidgetView = null;
		for (int  ii = 0; ii < numWidgets; ++ii) {
			// Create a view.
			View view = createAppWidgetView(ii);
			// The tag holds the provider info set in createAppWidgetView. The click handler reads
			// it back from the tag.
			AppWidgetProviderInfo providerInfo = (AppWidgetProviderInfo)view.getTag();
			String pkgName = providerInfo.provider.flattenToShortString();
			// Clock and wallpaper providers are held back by exact short component name. They are
			// appended last, or not at all.
			if (pkgName.compareTo(KiteApp.PACKAGE_NAME + "/com.samsung.breeze.widgets.ClockProvider")==0) {
				clockWidgetView = view;
			} else if (pkgName.compareTo(KiteApp.PACKAGE_NAME + "/com.samsung.breeze.widgets.WallpaperAppWidgetProvider")==0) {
				wallpaperWidgetView = view;
			} else {
				addView(view);
				// Each child is measured as it is added, because onMeasure reads the last child's
				// measured height.
				view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}

		// The wallpaper and clock widgets are only shown in privileged mode, at the end of the stack.
		if(((KiteApp)mContext.getApplicationContext()).isPrivillaged()) {
        
        // Wallpaper is added before clock, so the clock ends up as the last child. onMeasure sizes
        // by that child, and onLayout puts it at the right edge.
        if (wallpaperWidgetView != null) {
           addView(wallpaperWidgetView);
           wallpaperWidgetView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

		if (clockWidgetView != null) {
			addView(clockWidgetView);
			clockWidgetView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		}

		// The maximum span grows with the tile count; for example, 5 tiles of 80 px give 400. With
		// fewer than two tiles this can fall below mMinSpan, and the clamps then keep mSpan at
		// mMinSpan.
		mMaxSpan = mChildWidth * getChildCount();

	}

	private View createAppWidgetView(int index) {

		int numWidgets = mWidgetEnumerator.getCount();

		// An index past the end falls back to the first widget.
		if (index >= numWidgets) {
			index = 0;
		}

		// Inflate the child view from the XML layout description.
		final View view = mInflater.inflate(R.layout.tile_box_item, null, false);
		view.setTag(mWidgetEnumerator.getProviderInfo(index));
		view.setOnClickListener(mOnItemClickListener);

		// Set the bitmap.
		ImageView iconView = (ImageView)view.findViewById(R.id.icon);
		iconView.setImageBitmap(mWidgetEnumerator.getBitmap(index));

		return(view);
	}

	/**
	 * Event handlers. onItemClick is the handler for when a child view is clicked.
	 */
	private OnClickListener mOnItemClickListener = new OnClickListener() {
		public void onClick(View view) {
			// only when the box has been unfolded
			if (mSpan > mMinSpan) {
				AppWidgetProviderInfo providerInfo = (AppWidgetProviderInfo)view.getTag();

				Intent intent = new Intent();
				intent.setAction(KiteActions.ADD_WIDGET);
				// The receiver gets the provider as a flattened short component string under this
				// extra key.
				intent.putExtra("samsung.smcl.kite.COMPONENT_NAME", providerInfo.provider.flattenToShortString());
				TileBoxView.this.getContext().sendBroadcast(intent);
			}
			else {
				// If the box is folded, clicking on a tile will have no effect.
			}
		}
	};

	protected boolean getChildStaticTransformation(View child, Transformation t) {

		// Get the measured height to use as the center for matrix computations below.
		int heightCenter = getMeasuredHeight();

		// Initialize the transform. Note that most of the methods below add or preTranslate
		// to the transform, so be sure to canonicalize it first.
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		// Get the matrix from the transform instance.
		Matrix m = t.getMatrix();

		// Compute the angle of rotation. The less the box is unfolded, the
		// greater the rotation. There are constraints; the angle never exceeds some maximum
		// value and is clipped at some minimum value.
		float rotation = 60.0f * (1.0f - (mSpan - mMinSpan)/90.0f);
		// Worked example: at the minimum span the formula gives 60, which is clipped to 40. It
		// stays at 40 until the span is 30 px past the minimum, and reaches 0 at 90 px past it, so
		// tiles flatten as the box opens.
		rotation = Math.min(40.0f, rotation);
		rotation = Math.max(0.0f, rotation);

		// Get the camera. We'll use it to perform rotation of the matrix.
		mCamera.save();
		// save() and restore() bracket the rotation, so one child's rotation does not carry into
		// the next child's matrix.
		mCamera.rotateY(rotation);
		mCamera.getMatrix(m);

		// Pre-translate by -H/2 along the Y axis and post-translate back by the same amount,
		// so the transformation is about the vertical center.
		m.preTranslate(0, -(heightCenter/2)); 
		m.postTranslate(0, heightCenter/2);

		mCamera.restore();

		return(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The enumerator outlives the Kite, so a closed Kite's box lets go of it.
		mWidgetEnumerator.removeCallback(mWidgetEnumCallback);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Use the height of the last child item plus padding, or the padding alone when there is no child.
		int numChildren = getChildCount();
		final View bottomChild = getChildAt(numChildren - 1);
		int totalHeight = (bottomChild == null ? 0 : bottomChild.getMeasuredHeight()) + getPaddingTop() + getPaddingBottom();

		// Set the total measured width and height.
		int totalWidth = mSpan;
		// The width is the span itself. Drags and flings resize the box by changing mSpan and
		// requesting layout.
		setMeasuredDimension(totalWidth, totalHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Start at the right edge, leaving space for the rightmost child so that it itself is visible.
		// The items are laid out in reverse order, from right to left.
		final int numChildren = getChildCount();
		// Children are placed right to left, and each step is half the remaining x, kept between 7
		// and mChildWidth. For width 300 and tile 80, the lefts are 220, 140, 70, 35, 17, and so
		// on, so tiles bunch up toward the left.
		float xHorizontal = getMeasuredWidth() - mChildWidth;
		for (int ii = numChildren - 1; ii >= 0; --ii) {
			View child = getChildAt(ii);
			if (child.getVisibility() == GONE)
				continue;
			// The first child is always pinned to x = 0, whatever the running position.
			if (ii == 0) {
				// The box needs to be at the far left.
				xHorizontal = 0;
			}

			// Position the child vertically and horizontally.
			int xLeft   = (int)xHorizontal;
			int xRight  = xLeft + mChildWidth;
			int yTop    = getPaddingTop();
			// The tile height uses mChildWidth, so tiles are square.
			int yBottom = yTop + mChildWidth;
			child.layout(xLeft, yTop, xRight, yBottom);

			// Increment the position for the next child.
			float delta = xHorizontal * 0.5f;
			if (delta > mChildWidth) {
				delta = mChildWidth;
			}
			else if (delta < 7.0f) {
				delta = 7.0f;
			}
			xHorizontal -= delta;
			xHorizontal = Math.max(0,  xHorizontal);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;

		switch (ev.getAction()) {
		// Capture the drag.
		case MotionEvent.ACTION_DOWN:
			// Compute the grab offset for reference during the drag.
			mGrabOffset = getRight() - ev.getX();
			startDrag();
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;

		case MotionEvent.ACTION_MOVE:
			// Moves are stolen from the tiles only after a DOWN was seen. A tap with no move still
			// reaches the tile's click listener.
			result = mIsDragging;
			break;
		}

		return(result);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;

		// if not in Privilaged mode, do not let TileBox consume any touch events
		if (!((KiteApp)mContext.getApplicationContext()).isPrivillaged()) {
			return(result);
		}

		// Dispatch touch/motion events to registered listeners including the gesture 
		// detector which is able to generate fling and long press events.
		mGestureDetector.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Adjust the position of the children.
			doDrag((int)ev.getX(), (int)ev.getY());
			result = true;
			break;

		default:
			break;
		}

		return(result);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// This runs for every event, including those the tiles handle. The help is hidden only on
		// the first one.
		hideOneTimeHelpRegardingWidgetStack();

		switch (ev.getAction()) {
		// Every DOWN asks the activity to show its add dialog before normal dispatch continues.
		case MotionEvent.ACTION_DOWN:
			KiteApp kiteApp = ((KiteApp)mContext.getApplicationContext());
			kiteApp.getKiteActivity().showAddDialog();
			break;
		default:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Flips a flag enabling subsequent drag operations.
	 */
	private void startDrag() {
		mIsDragging = true;
	}

	/**
	 * Clears the listening state that enables drag operations.
	 */
	private void stopDrag() {
		mIsDragging = false;
	}

	private void doDrag(int x, int y) {
		if (mIsDragging) {
			// Compute the adjustment and apply it, enforcing constraints.
			mSpan = (int)(x + mGrabOffset);
			mSpan = Math.min(mMaxSpan, mSpan);
			mSpan = Math.max(mMinSpan, mSpan);
			if (mSpan > mMinSpan) {
			}
			else {
			}
			requestLayout();
		}
	}
	
	/**
	 * A gesture listener for detecting fling events. When a fling is sensed, the
	 * flinger is restarted to make the box move with "inertia", and a sound is
	 * played for fast flings if sound effects are enabled.
	 */
	GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
		public boolean onDown(MotionEvent evt) {
			return(false);
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Restart the flinger to do the work.
			mFlinger.stop();
			// Positive velocity widens the box and negative narrows it. The previous fling is
			// stopped first so two runnables never drive mSpan at once.
			mFlinger.startUsingVelocity((int)velocityX);
			
			// Play the audio.
			if (Math.abs(velocityX) > AUDIBLE_VELOCITY) {
				KiteApp kiteApp = (KiteApp)mContext.getApplicationContext();
				// The sound setting is re-read on every fast fling, so a change applies
				// immediately.
				enableSound = kiteApp.isSoundEffectEnabled();
				if (enableSound) { SoundPlayer.getInstance().play(getContext(), R.raw.card_deck_fast); }
			}
			return(false);
		}

		public void onLongPress(MotionEvent evt) {
		}

		public boolean onScroll(MotionEvent evt1, MotionEvent evt2, float distX, float distY) {
			return(false);
		}

		public void onShowPress(MotionEvent evt) {
		}

		public boolean onSingleTapUp(MotionEvent evt) {
			return(false);
		}
	};

	// This adds inertia to the box. Flings cause kinetic motion to be initiated on the box.
	private class FlingRunnable implements Runnable {		
		Scroller mScroller = new Scroller(getContext());
		
		public FlingRunnable() {
		}

		public void startUsingVelocity(int initialVelocity) {
			// A zero velocity starts nothing and posts nothing.
			if (initialVelocity == 0) return;
				
			int initialX = mSpan;
			// The Scroller keeps its final x between mMinSpan and mMaxSpan.
			mScroller.fling(initialX, 0, initialVelocity, 0, mMinSpan, mMaxSpan, 0, 0);
			post(this);
		}

		public void stop() {
			removeCallbacks(this);
			mScroller.forceFinished(true);
		}

		public void run() {
			Scroller scroller = mScroller;
			// Each run applies one step and reposts itself until the scroller reports it has
			// finished.
			boolean more = scroller.computeScrollOffset();
			mSpan = scroller.getCurrX();
			if (mSpan > mMinSpan) {
			}
			else {
			}
			requestLayout();
			if (more) {
				post(this);
			}
		}
	}
	
	private void trace(String message) {
		Log.d(LOG_TAG, "[" + this.hashCode() + "] " + message);
	}

}
