package com.samsung.smcl.allapps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.spbcommon.dnd.DragLayer;
import com.samsung.smcl.spbcommon.dnd.DragSource;
import com.samsung.smcl.spbcommon.dnd.DragView;
import com.samsung.smcl.spbcommon.groupbar.GroupBarStateCallback;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxModel;
import com.samsung.smcl.spblauncher.AppInfo;
import com.samsung.smcl.spblauncher.KiteApp;
import com.samsung.smcl.spblauncher.R;
import com.samsung.smcl.spblauncher.TileViewFactory;

import java.util.AbstractMap;
import java.util.LinkedList;
import java.util.WeakHashMap;

/**
 * Shows one group view at a time and switches pages either from the group bar or by a horizontal
 * touch slide. Only one switch runs at once; other selection requests wait in mQueuePageSelected.
 */
public class AllAppsView extends DragLayer implements GroupBarStateCallback {

	static final boolean DEBUG_TRACE = false;

	static final boolean USE_GROUP_VIEW_CACHE = true;
	
	static final boolean USE_WEAK_REFERENCES_IN_GROUP_VIEW_CACHE = true;

	
	private Context mContext;
	private LayoutInflater mInflater;
	Handler mHandler = new Handler();
	private TouchSlideAnimator mTouchSlideAnimator;
	private AppLaunchAndCloseAnimator mAppLaunchAndCloseAnimator;

	// Currently selected page.
	// Do NOT rely on its value during selection process -> use
	// AllAppsState.getSelectedPage().
	private AppPageState mSelectedPage;

	// Currently selected page index.
	private int mSelectedPageIndex;
	
	// Queue any new selection request when touchslideanimator is in
	// non-IDLE state.
	private Runnable mQueuePageSelected;

	// Group view frame layout inside the all apps view.
	private FrameLayout mGroupViewFrame;
	
	// Group view that was just deselected, but under exiting animation currently.
	private GroupView mExitingGroup;


	// Group switching animation.
	private Animation mAnimSlideOutLeft;
	private Animation mAnimSlideOutRight;
	private Animation mAnimSlideInLeft;
	private Animation mAnimSlideInRight;
	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Removal is posted so it happens after the draw pass that delivered the end callback,
			// not while the frame is still laying out its children.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mGroupViewFrame.removeView(mExitingGroup);
					mGroupSwitchingAnimationState = GroupSwitchingAnimationState.IDLE;
					runQueuedSelection();
				}
			});
		}
	};

	// App launch callback.
	AppLaunchListener mAppLaunchListener = new AppLaunchListener() {
		@Override
		public void notifyAppLaunched(final View view) {
			// Run the launch animation through the handler.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mAppLaunchAndCloseAnimator.notifyAppLaunched(view);
				}
			});
		}

		@Override
		public void notifyAppClosed() {
		}
	};

	// Group switching animation state.
	enum GroupSwitchingAnimationState {
		ANIMATING, IDLE,
	}

	private GroupSwitchingAnimationState mGroupSwitchingAnimationState;

	/**
	 * Cache for GroupViews, keyed weakly by page.
	 */
	private AbstractMap<AppPageState, GroupView> mCachedGroupViews;

	/** Construct a new AllAppsView instance */
	public AllAppsView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		mGroupSwitchingAnimationState = GroupSwitchingAnimationState.IDLE;

		// Use weak references.
		mCachedGroupViews = new WeakHashMap<AppPageState, GroupView>();

		mContext = context;

		mAppLaunchAndCloseAnimator = new AppLaunchAndCloseAnimator();

		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// group switching animation.
		mAnimSlideOutLeft = AnimationUtils.loadAnimation(context, R.anim.all_apps_group_view_fly_out_left);
		mAnimSlideOutRight = AnimationUtils.loadAnimation(context, R.anim.all_apps_group_view_fly_out_right);
		mAnimSlideInLeft = AnimationUtils.loadAnimation(context, R.anim.all_apps_group_view_fly_in_left);
		mAnimSlideInRight = AnimationUtils.loadAnimation(context, R.anim.all_apps_group_view_fly_in_right);
		// Only the outgoing animations carry the listener; the end of the outgoing view's
		// animation ends the whole switch.
		mAnimSlideOutLeft.setAnimationListener(mAnimationListener);
		mAnimSlideOutRight.setAnimationListener(mAnimationListener);

		mTouchSlideAnimator = new TouchSlideAnimator(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// There is a case that the state of current page is null.
		// In this case, we should reload all the tiles.
		mSelectedPage = AllAppsState.getInstance().getSelectedPage();
		while (mSelectedPage == null) {
			// Some state of app is not initialized, wait for it.
			
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			((KiteApp) mContext.getApplicationContext()).reloadTiles();
			mSelectedPage = AllAppsState.getInstance().getSelectedPage();
		}
		mSelectedPageIndex = AllAppsState.getInstance().indexOf(mSelectedPage);

		// All the initialization is done. Ready for display.
		final GroupView groupView = (GroupView) findViewById(R.id.group_view);
		groupView.setModel(mSelectedPage);

		mGroupViewFrame = (FrameLayout) findViewById(R.id.group_view_frame);

		/**
		 * Add itself to AllAppsState group bar state callback.
		 */
		AllAppsState.getInstance().addCallback(this);

		// Without this, getChildStaticTransformation is not consulted and the app launch and close
		// transforms would not be drawn.
		setStaticTransformationsEnabled(true);

	}

	/** Perform cleanup. */
	public void cleanup() {
		mAppLaunchAndCloseAnimator.cleanup();
	}

	// Group bar callback.
	@Override
	public void groupBoxAdded(final GroupBoxModel child, final int position, final boolean createdByUserInteraction) {
	}

	@Override
	public void groupBoxRemoved(GroupBoxModel child, int position, boolean removedByUserInteraction) {
	}

	@Override
	public void groupImageListChanged(GroupBoxModel child) {
	}
	
	@Override
	public void groupBoxAdded(final GroupBoxModel child, final int position) {
	}

	@Override
	public void groupBoxRemoved(GroupBoxModel child, int position) {
	}
	
	private void runQueuedSelection() {
		// Run the queued selection once no animation is in progress.
		if (mQueuePageSelected != null) {
			// These are the same two idle conditions groupBoxSelected requires, so the replayed
			// request does not just queue itself again.
			if (mGroupSwitchingAnimationState == GroupSwitchingAnimationState.IDLE) {
				if (mTouchSlideAnimator.mState == TouchSlideAnimatorState.TOUCH_IDLE) {
					// Clear the queue before running, since the request may
					// queue itself again.
					final Runnable queuePageSelected = mQueuePageSelected;
					mQueuePageSelected = null;
					queuePageSelected.run();
				}
			}
		}
	}

	// This method can be called from AllAppsState.selectPage().
	
	// --------------------------- ATOMIC SELECTION BEGIN ---------------------------
	
	@Override
	public synchronized void groupBoxSelected(final GroupBoxModel child, final int pageIndex) {

		// Return immediately if (page == mSelectedPage).
		final AppPageState page = (AppPageState) child;
		if (page == mSelectedPage)
			return;

		// A touch that never started sliding must not block the selection:
		// add the transition TOUCH_STATIC -> TOUCH_IDLE here.
		if (mTouchSlideAnimator.mState == TouchSlideAnimatorState.TOUCH_STATIC) {
			// Clearing a pending static touch lets the selection go ahead. The touch cannot start
			// sliding later because the next move still runs from the STATIC branch only if mState
			// is STATIC.
			mTouchSlideAnimator.mState = TouchSlideAnimatorState.TOUCH_IDLE;
		}

		// Queue any new selection request when touchslideanimator is in
		// non-IDLE
		// state.
		if (mGroupSwitchingAnimationState == GroupSwitchingAnimationState.IDLE) {
			if (mTouchSlideAnimator.mState == TouchSlideAnimatorState.TOUCH_IDLE) {

				final AllAppsState allAppsState = AllAppsState.getInstance();

				// A request that reaches this point, possibly replayed from the queue, is dropped
				// when AllAppsState's current selection is already the page shown here.
				if (allAppsState.getSelectedPage() == mSelectedPage) {
					return;
				}
				
				// This is set before any view work, so selections arriving during the switch are
				// queued. isGroupInTransition() also makes touch slides ignore events until the
				// outgoing animation ends.
				mGroupSwitchingAnimationState = GroupSwitchingAnimationState.ANIMATING;

				// We are going to switch to another page. Save current group
				// view to cache.
				final GroupView currGroupView = (GroupView) findViewById(R.id.group_view);
				final ContentAreaView contentAreaView = (ContentAreaView) currGroupView
						.findViewById(R.id.content_area_view);
				// Only the visible content area holds the drag controller; the new one is wired up
				// below.
				contentAreaView.setDragController(null);

				// The outgoing view is cached under its own model so returning to that page reuses
				// it instead of inflating again.
				cacheGroupView(currGroupView.getModel(), currGroupView);

				GroupView newGroupView = createGroupView(page);

				mGroupViewFrame.addView(newGroupView);
				newGroupView.setVisibility(View.VISIBLE);

				final KiteApp app = (KiteApp) mContext.getApplicationContext();
				if (app.isGroupAnimEnabled()) {
					mExitingGroup = currGroupView;

					// Moving to a higher index slides the old group out to the left and the new
					// one in from the right side.
					int animDir = (pageIndex > mSelectedPageIndex) ? 0 : 1;
					switch (animDir) {
					case 0:
						currGroupView.startAnimation(mAnimSlideOutLeft);
						newGroupView.startAnimation(mAnimSlideInLeft);
						break;
					case 1:
						currGroupView.startAnimation(mAnimSlideOutRight);
						newGroupView.startAnimation(mAnimSlideInRight);
						break;
					}
				} else {
					// Without group animation the switch completes inside this call and returns to
					// IDLE at once.
					mGroupViewFrame.removeView(currGroupView);
					mGroupSwitchingAnimationState = GroupSwitchingAnimationState.IDLE;
				}

				mSelectedPageIndex = pageIndex;
				mSelectedPage = page;

				final DragController dragController = getDragController();
				final WasteBinView wasteBinView = (WasteBinView) findViewById(R.id.waste_bin_view);
				wasteBinView.setVisibility(View.INVISIBLE);

				final ContentAreaView contentAreaViewNew = (ContentAreaView) newGroupView
						.findViewById(R.id.content_area_view);
				contentAreaViewNew.setDragController(dragController);
				dragController.setMoveTarget(contentAreaViewNew);
				contentAreaViewNew.setWasteBinView(wasteBinView);
				contentAreaViewNew.setWillNotDraw(false);
				contentAreaViewNew.setFocusable(false);
			} else {
				// Queue page selection request.
				mQueuePageSelected = new Runnable() {

					@Override
					public void run() {
						// This re-enters with the same arguments. A later request overwrites
						// mQueuePageSelected, so only the most recent queued selection ever runs.
						groupBoxSelected(page, pageIndex);
					}

				};
			}
		} else {
			// Queue page selection request.
			mQueuePageSelected = new Runnable() {

				@Override
				public void run() {
					// Same rule as above: only the latest queued selection is kept.
					groupBoxSelected(page, pageIndex);
				}

			};
		}
	}

	// --------------------------- ATOMIC SELECTION END ---------------------------
	@Override
	public void groupBoxMoved(GroupBoxModel child, int index) {
	}

	/**
	 * Check to see if group switching animation is running.
	 * 
	 * @return true while the group switching animation is running.
	 */
	public boolean isGroupInTransition() {
		return mGroupSwitchingAnimationState == GroupSwitchingAnimationState.ANIMATING;
	}

	/** Get a reference to the TouchSlideAnimator embedded in this AllAppsView. */
	public TouchSlideAnimator getTouchSlideAnimator() {
		return mTouchSlideAnimator;
	}

	/** Get a reference to the AppLaunchListener embedded in this AllAppsView. */
	public AppLaunchListener getAppLaunchListener() {
		return mAppLaunchListener;
	}

	/** Override: static transformation (used for app launch and close animation). */
	@Override
	protected boolean getChildStaticTransformation(final View child, final Transformation t) {
		return mAppLaunchAndCloseAnimator.getChildStaticTransformation(child, t);
	}

	// Helper methods for GroupView caching.
	/** Save a GroupView into cache. */
	private void cacheGroupView(final AppPageState key, final GroupView groupView) {
		if (USE_GROUP_VIEW_CACHE)
			mCachedGroupViews.put(key, groupView);
	}

	/**
	 * Create a new GroupView and return its reference.
	 * 
	 * If a group view is already cached for the page, return the view
	 * instead of creating a new one.
	 */
	private GroupView createGroupView(final AppPageState groupBitmap) {
		GroupView groupView = null;

		if (USE_GROUP_VIEW_CACHE)
			groupView = mCachedGroupViews.get(groupBitmap);
		if (groupView == null) {

			groupView = (GroupView) mInflater.inflate(R.layout.all_apps_group_view, null, false);
			groupView.setModel(groupBitmap);

			if (USE_GROUP_VIEW_CACHE) {
				cacheGroupView(groupBitmap, groupView);
			}
		}

		return groupView;
	}

	/** Ensure <view> is the child of GroupViewFrame and the only child. */
	private void setGroupViewFrameOnlyChild(final View v) {

		boolean exists = false;

		// Remove all views other than <view>.
		int i = mGroupViewFrame.getChildCount();
		// Iterating from the end keeps indexes of unvisited children valid while others are
		// removed.
		for (i--; i >= 0; i--) {
			final View child = mGroupViewFrame.getChildAt(i);
			if (child != v)
				mGroupViewFrame.removeView(child);
			else
				exists = true;
		}

		// Add <view> to the GroupViewFrame if not exists.
		if (!exists)
			mGroupViewFrame.addView(v);
	}

	@Override
	public void setDragController(DragController dragController) {
		super.setDragController(dragController);

		if (dragController != null) {
			dragController.addDragListener(mTouchSlideAnimator.mDragListener);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////////////////
	//
	// TOUCH SLIDE ANIMATOR.
	//
	// /////////////////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////////////////

	static enum TouchSlideAnimatorState {
		/**
		 * Flow: IDLE to STATIC on down, and STATIC to MOVING on a qualifying move. MOVING goes to
		 * FLICKING on up or cancel, then to FINALIZING when the flick ends, and back to IDLE in
		 * the posted runnable. A down while FLICKING returns to MOVING.
		 */
		TOUCH_IDLE, // Idle State.
		TOUCH_STATIC, // TOUCH_DOWN observed, slide-distance not yet
						// met.
		TOUCH_MOVING, // Touch slide is in progress.
		TOUCH_FLICKING, // flick animation is in progress.
		TOUCH_FINALIZING, // last state before transit back to TOUCH_IDLE.
	}

	static enum TouchSlideAnimatorDirection {
		LEFT, RIGHT
	}

	/**
	 * Class to animate group view touch slide (i.e. flick).
	 * 
	 * Used by GroupView & AllAppsView.
	 */
	public class TouchSlideAnimator {

		// Touch state.
		private long mTouchDownTime;
		private int mTouchDownX;
		private int mTouchDownY;
		private boolean mTouchMoveReceived; // true if at least one TOUCH_MOVE
											// event is observed.

		// Touch slide state.
		TouchSlideAnimatorState mState;

		// Depending on what state the animator is in, some of the following
		// fields will be valid; if not, they will be reset to null or equivalent
		// initial value.
		private int mState_x; // Touch: current x-axis position of touch point.
		private int mState_y; // Touch: current y-axis position of touch point.
		private TouchSlideAnimatorDirection mState_direction; // Touch&Flicking:
																// touch slide
																// direction.

		private TouchSlideAnimatorDirection mState_flickDirection; // Flick:
																	// flicking
																	// animation
																	// direction.
		private int mState_flickBeginX; // Flick: starting x offset.
		private int mState_flickFinishX; // Flick: ending x offset.
		private Interpolator mState_flickInterpolator; // Flick: interpolator.
		private long mState_flickBeginTime; // Flick: starting time
		private long mState_flickFinishTime; // Flick: ending time

		// The adjacent group view that is slid in.
		private GroupView mState_adjView;
		private AppPageState mState_adjPage;

		// The current group view.
		private GroupView mState_curView;
		private AppPageState mState_curPage;

		// State dependent on TOUCH_MOVE & TOUCH_FLICKING.
		private VelocityTracker mVelocityTracker;
		private int mMaximumVelocity; // Move: maximum velocity during flicking.
		
		// Touch slide listener.
		private TouchSlideListener mTouchSlideListener;

		// Reset the touch slide state when a drag starts.
		DragController.DragListener mDragListener = new DragController.DragListener() {
			@Override
			public void onDragStart(DragSource source, Object info, int dragAction) {
				// A drag start returns the slide animator to TOUCH_IDLE so the drag is not also
				// taken as a page slide.
				mState = TouchSlideAnimatorState.TOUCH_IDLE;
			}

			@Override
			public void onDragOver(DragSource source, int x, int y, DragView dragView, Object dragInfo) {
			}

			@Override
			public void onDragEnd(boolean droppedOnTarget) {
			}
		};

		/**
		 * Construct TouchSlideAnimator for a GroupView.
		 */
		public TouchSlideAnimator(final Context context) {
			mState = TouchSlideAnimatorState.TOUCH_IDLE;

			// Get the system's maximum velocity for the velocity tracking.
			ViewConfiguration configuration = ViewConfiguration.get(context);
			mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		}

		/**
		 * GroupView touch event handler.
		 * 
		 * Return true only when using the event. Everything else is
		 * unimportant.
		 * 
		 * @param ev touch event
		 * @return True if event handled. False otherwise.
		 */
		public boolean onGroupViewTouchEvent(final MotionEvent ev) {
			final int action = ev.getAction();

			boolean eventConsumed = false; // <code>true</code> if the event
											// was consumed.

			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.addMovement(ev);
			boolean ignoreTouch = false;

			/** Disable touch slide when in editing mode. */
			final TitleView titleView = (TitleView) AllAppsView.this.findViewById(R.id.title_view);
			if(titleView != null && titleView.getPageState() && titleView.isInEditingMode()){
				ignoreTouch = true;
			}

			/** Ignore the touch event during group transition or editing. */
			if(AllAppsView.this.isGroupInTransition() || ignoreTouch){
				return false;
			}
			
			
			switch (action) {
			case MotionEvent.ACTION_DOWN:


				// A down during a flick resumes dragging. mTouchDownX is kept, so the offset stays
				// relative to the original down point.
				if (mState == TouchSlideAnimatorState.TOUCH_FLICKING) {
					// Animation is in progress. Simply store the raw position.
					// Do NOT change flicking direction or add new animation.
					mState = TouchSlideAnimatorState.TOUCH_MOVING;
					mTouchMoveReceived = true;
					eventConsumed = true;
				} else if (mState == TouchSlideAnimatorState.TOUCH_IDLE || mState == TouchSlideAnimatorState.TOUCH_STATIC) {
					mState = TouchSlideAnimatorState.TOUCH_STATIC;
					mTouchMoveReceived = false;
					mTouchDownX = (int) ev.getRawX();
					mTouchDownY = (int) ev.getRawY();
					mTouchDownTime = System.currentTimeMillis();
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				
				final KiteApp app = (KiteApp) mContext.getApplicationContext();
				app.setSoundEffectMask(true);
					
				// Compute the horizontal velocity, in order to know if we are flicking.
				// >----------------------------------------------------------<
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				// computeCurrentVelocity(1000, ...) yields px per second, capped at the system
				// maximum fling velocity. The tracker is recycled here, and the next event obtains
				// a fresh one.
				float Vx = (int) mVelocityTracker.getXVelocity();
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				// >----------------------------------------------------------<
				
				// Only handle up/cancel when at least one move was received.
				if (mTouchMoveReceived)
				{
					// A tap without any move skips this block and leaves mState at TOUCH_STATIC.
					// The next down and groupBoxSelected both accept that state.
					mTouchMoveReceived = false;
					
					// >----------------------------------------------------------<
					
					if (mState == TouchSlideAnimatorState.TOUCH_STATIC) {	
						// Behavior when an up/cancel is received 
						// while the slide distance has not been met.
						onFinalizeAnimation();
												 
					} else if (mState == TouchSlideAnimatorState.TOUCH_MOVING) {
						
						// Behavior when an up/cancel is received 
						// while some moves are handled.
						mState = TouchSlideAnimatorState.TOUCH_FLICKING;
						
						// Convert velocity to pixel per ms unit
						Vx /= 1000; 

						// For example, 800 px/s becomes 0.8 px/ms after the division above.
						onGroupViewFlickSlide(ev, Vx);
						eventConsumed = true;
						// Refresh the canvas to show the scroll animation
						AllAppsView.this.invalidate();
					}
				}
				break;
			}

			case MotionEvent.ACTION_MOVE:
				
				mTouchMoveReceived = true;

				switch (mState) {
				case TOUCH_STATIC: {
					// Decide: switch to TOUCH_MOVING mode?
					// decision made if <current.xy -touchdown.xy> meets
					// threshold
					mState_x = (int) ev.getRawX();
					mState_y = (int) ev.getRawY();
					int dx = mState_x - mTouchDownX;
					int dy = mState_y - mTouchDownY;
					// A slide starts only for a mostly horizontal move: more than 25 px across,
					// under 37 px down, within 100 ms of the down. Because dt keeps growing, a
					// touch that has not qualified by 100 ms never becomes a slide.
					long dt = System.currentTimeMillis() - mTouchDownTime;

					// Detect movement: a fast, mostly horizontal slide.
					if ((Math.abs(dx) > 25) && (Math.abs(dy) < 37) && dt < 100) {
						mState = TouchSlideAnimatorState.TOUCH_MOVING;
						
						final KiteApp app = (KiteApp) mContext.getApplicationContext();
						// Sound effects are masked off once a slide starts and unmasked again on
						// every up or cancel.
						app.setSoundEffectMask(false);
												
					} else {
						break; /* still TOUCH_STATIC state */
					}

					// Setup slide movement.
					{
						// Detect direction to slide : L or R
						mState_direction = (dx < 0) ? TouchSlideAnimatorDirection.LEFT
								: TouchSlideAnimatorDirection.RIGHT;

						// Acquire group box model that is to be pulled into
						// GroupView.
						final AllAppsState allAppsState = AllAppsState.getInstance();

						mState_curView = (GroupView) mGroupViewFrame.findViewById(R.id.group_view);
						mState_curPage = mState_curView.getModel();

						if (mState_direction == TouchSlideAnimatorDirection.LEFT) {
							mState_adjPage = allAppsState.getNextPage();
						} else if (mState_direction == TouchSlideAnimatorDirection.RIGHT) {
							mState_adjPage = allAppsState.getPrevPage();
						}

						if (mTouchSlideListener != null) {
							mTouchSlideListener.touchSlideBegin(mState_adjPage);
						}
						
						// No adjacent page: cancel current touch slide
						// event.
						if (mState_curPage == mState_adjPage) {
							// Return immediately, no point to process the rest
							// of the
							// matrix translation.
							mState = TouchSlideAnimatorState.TOUCH_IDLE;
							// When the lookup returns the current page there is nothing to slide
							// in. The slide is cancelled back to TOUCH_IDLE and the event is not
							// consumed. touchSlideBegin has already been sent above by then.
							if (mState_adjView != null)
								mState_adjView.setDrawingCacheEnabled(false);
							if (mState_curView != null)
								mState_curView.setDrawingCacheEnabled(false);
							return false;
						}

						// Cache the current group view.
						cacheGroupView(mState_curPage, mState_curView);

						final GroupView newGroupView = createGroupView(mState_adjPage);

						// The adjacent view joins the frame next to the current one. Both are then
						// offset per frame by getGroupViewStaticTransformation until the slide
						// commits or rolls back.
						mGroupViewFrame.addView(newGroupView);
						newGroupView.setVisibility(View.VISIBLE);

						// Display the new view.
						mState_adjView = newGroupView;
						if (mState_adjView != null)
							mState_adjView.setDrawingCacheEnabled(true);
						if (mState_curView != null)
							mState_curView.setDrawingCacheEnabled(true);

						eventConsumed = true;

						// Invalidate the view and move on to next stage.
						AllAppsView.this.invalidate();
					}

					break;
				}

				case TOUCH_MOVING: {
					final int rawX = (int) ev.getRawX();

					// Redraws are requested only when the x position actually changed.
					if (rawX != mState_x) {
						// Only invalidate the AllAppsView when the input
						// has changed and TouchSlideAnimator is actually
						// moving.
						AllAppsView.this.invalidate();
					}

					mState_x = rawX;
					final int dx = mState_x - mTouchDownX;
					if (mTouchSlideListener != null) {
						// touchSlideMiddle gets the slid fraction of a view width; for example,
						// |dx| 120 over a width of 480 gives 0.25.
						mTouchSlideListener.touchSlideMiddle(Math.abs(dx) / ((float) mState_adjView.getWidth()));
					}
					eventConsumed = true;
					break;
				}
					
				default:
					break;
				}

				break;
			}
			return eventConsumed;
		}

		/**
		 * Finalize animation & transition back to IDLE state.
		 * 
		 * This function should be called whenever a previously STATIC ->
		 * {MOVING, FLICKING} transition sees an ACTION_UP or ACTION_CANCEL.
		 * 
		 * Invariant: this method relies on a posted callback to restore mState to
		 * TOUCH_IDLE. Further calls made while in TOUCH_FINALIZING state have
		 * no effect.
		 * 
		 */
		private void onFinalizeAnimation() {
			boolean doCommit = false;
			boolean doRollback = false;

			// Release drawing cache
			if (mState_adjView != null)
				mState_adjView.setDrawingCacheEnabled(false);
			if (mState_curView != null)
				mState_curView.setDrawingCacheEnabled(false);

			// Drawing caches are released on every call, but a call made while already finalizing
			// leaves mState and the posted runnable alone. For MOVING/FLICKING exactly one of
			// commit or rollback is chosen. For STATIC or IDLE neither is, and touchFinished()
			// runs directly below.
			if (mState == TouchSlideAnimatorState.TOUCH_FINALIZING) {
				// Do NOT change touch slide animator state.
				return;
			} else if (mState == TouchSlideAnimatorState.TOUCH_MOVING || mState == TouchSlideAnimatorState.TOUCH_FLICKING) {

				// Finish current animation and switch to another group.
				doCommit = (mState_flickFinishX != 0);

				// Cancel touch slide animation.
				doRollback = (mState_flickFinishX == 0);

				// Invoke completion events.
				if (mTouchSlideListener != null) {
					mTouchSlideListener.touchSlideFinish(doCommit);
				}
				if (doCommit) {
					// Once mState leaves MOVING/FLICKING, no translation is applied and both views
					// would draw at the same place. Hiding the outgoing view at once keeps it from
					// showing over the new one.
					mState_curView.setVisibility(View.INVISIBLE);

					// postAtFrontOfQueue runs the swap ahead of anything already queued on
					// mHandler. When this is called on that handler's thread, mState becomes
					// TOUCH_FINALIZING below before the runnable runs, and the runnable then
					// returns it to TOUCH_IDLE.
					mHandler.postAtFrontOfQueue(new Runnable() {

						@Override
						public void run() {

							setGroupViewFrameOnlyChild(mState_adjView);
							// mSelectedPage is updated before selectPage(). The groupBoxSelected
							// callback that selectPage() can trigger then sees the same page and
							// returns early instead of starting a second switch.
							mSelectedPage = mState_adjPage;
							mSelectedPageIndex = AllAppsState.getInstance().indexOf(mSelectedPage);
							AllAppsState.getInstance().selectPage(mState_adjPage);

							// swap the contentAreaView
							final ContentAreaView contentAreaView = (ContentAreaView) mState_curView
									.findViewById(R.id.content_area_view);

							contentAreaView.setDragController(null);
							final DragController dragController = getDragController();
							final WasteBinView wasteBinView = (WasteBinView) findViewById(R.id.waste_bin_view);

							final ContentAreaView contentAreaViewNew = (ContentAreaView) mState_adjView
									.findViewById(R.id.content_area_view);
							contentAreaViewNew.setDragController(dragController);
							dragController.setMoveTarget(contentAreaViewNew);
							contentAreaViewNew.setWasteBinView(wasteBinView);
							contentAreaViewNew.setWillNotDraw(false);
							contentAreaViewNew.setFocusable(false);

							mState_adjView = null;
							mState_curView = null;
							mState_adjPage = null;
							mState_curPage = null;

							touchFinished();
						}

					});

					mState = TouchSlideAnimatorState.TOUCH_FINALIZING;
				}
				// Roll back to the current group.
				if (doRollback) {
					// The adjacent view is hidden at once for the same reason; with no translation
					// it would otherwise cover the current view until the posted removal.
					mState_adjView.setVisibility(View.INVISIBLE);

					mHandler.postAtFrontOfQueue(new Runnable() {

						@Override
						public void run() {

							// The adjacent view is not needed anymore.
							mGroupViewFrame.removeView(mState_adjView);

							mState_adjView = null;
							mState_curView = null;
							mState_adjPage = null;
							mState_curPage = null;

							touchFinished();
						}

					});

					mState = TouchSlideAnimatorState.TOUCH_FINALIZING;
				}
			}

			/**
			 * If no animation is needed, try to select the queued page right
			 * away.
			 */
			if (!doCommit && !doRollback)
				touchFinished();
		}

		/**
		 * Helper method for onFinalizeAnimation().
		 * 
		 * Sets mState to TOUCH_IDLE, which indicates the end of the entire
		 * animation. The selection process relies on this state to decide
		 * whether to proceed.
		 */
		private void touchFinished() {
			mState = TouchSlideAnimatorState.TOUCH_IDLE;

			/**
			 * If there is any selection queued while touchslide animator is not
			 * in IDLE state, try to run the request now.
			 */
			AllAppsView.this.runQueuedSelection();
		}

		/**
		 * Helper function. Behavior depends on raw input.
		 * 
		 * <ul type="circle">
		 * <li>if flicking speed is less than 0.4px/ms
		 * <ul type="square">
		 * <li>if flicking distance is less than 0.5*groupview.width, roll back</li>
		 * <li>else fly in the adjview (i.e. finish the animation)</li>
		 * </ul>
		 * </li>
		 * <li>else
		 * <ul type="square">
		 * <li>if flicking speed is of the same direction as touchslide, fly in
		 * the adjview (i.e. finish the animation)</li>
		 * <li>else roll back</li>
		 * </ul>
		 * </li>
		 * </ul>
		 * 
		 * Note that the flicking direction (mState_flickDirection) is different from
		 * touchslide direction (mState_direction). Reason: can flick from left to
		 * center then back to left again.
		 */
		private void onGroupViewFlickSlide(final MotionEvent ev, final float vX) {
			int dx = this.mState_x - this.mTouchDownX;
			// slide_speed is already in px/ms. Below 0.4 in either sign, the slid distance decides
			// the outcome rather than the flick direction.
			float slide_speed = vX;

			// Detect flicking behavior (RL or LR) into mState_flickDirection
			// The mState_flickDirection (flicking direction)
			// is not the same as mState_direction (touch slide direction).
			if (Math.abs(slide_speed) < 0.4f)
			{
				// Slow flick: decide by the slid distance.
				switch (mState_direction) {
				case RIGHT:
					// A slow flick commits only once at least half the view has been slid. For
					// example, with a width of 480, |dx| 200 is below 240, so the flick direction
					// is reversed and the slide rolls back, while |dx| 300 commits.
					mState_flickDirection = (Math.abs(dx) < mState_curView.getWidth() / 2) ? TouchSlideAnimatorDirection.LEFT
							: TouchSlideAnimatorDirection.RIGHT;
					break;
				case LEFT:
					mState_flickDirection = (Math.abs(dx) < mState_curView.getWidth() / 2) ? TouchSlideAnimatorDirection.RIGHT
							: TouchSlideAnimatorDirection.LEFT;
					break;
				}

				// any flicking behavior slower than 0.4px/ms is finished
				// with an animation length of 300ms.
				mState_flickBeginTime = System.currentTimeMillis();
				mState_flickFinishTime = mState_flickBeginTime + 300;
				mState_flickInterpolator = new AccelerateDecelerateInterpolator();
				mState_flickBeginX = dx;
				// The finish offset is a full width in the slide's sign when the flick keeps the
				// slide direction, and 0 otherwise. onFinalizeAnimation treats a finish of 0 as
				// rollback and any other value as commit.
				mState_flickFinishX = mState_flickDirection == mState_direction ? (dx < 0 ? -1 : 1) * mState_curView.getWidth()
						: 0;
			} else {
				mState_flickDirection = (slide_speed < 0) ? TouchSlideAnimatorDirection.LEFT : TouchSlideAnimatorDirection.RIGHT;

				mState_flickBeginX = dx;
				mState_flickFinishX = (mState_flickDirection == mState_direction) // same direction
																					// as
																					// touch
																					// slide?
				? ((dx < 0 ? -1 : 1) * mState_curView.getWidth()) : 0;

				mState_flickInterpolator = new DecelerateInterpolator();
				// Duration is the remaining distance times 0.3 times the speed in px/ms. For
				// example, with a width of 480, dx -100 and a speed of -1.2 in the slide
				// direction, the finish is -480 and the duration is |-380 * -0.36| = 136 ms. A 0.8
				// px/ms flick back the other way ends at 0 and lasts |100 * 0.24| = 24 ms.
				long flickAnimLength = Math.abs((long) ((mState_flickFinishX - mState_flickBeginX) * (0.3f * slide_speed)));
				mState_flickBeginTime = System.currentTimeMillis();
				mState_flickFinishTime = mState_flickBeginTime + flickAnimLength;
			}
		}

		/** Use for static transformation of GroupView objects. */
		public boolean getGroupViewStaticTransformation(final GroupView viewBeingDrawn, final Transformation t) {
			boolean doTransform = false;
			boolean animContinue = false;
			int t_x = 0;

			// Compute current animation offset.
			int dx = 0;

			// Scroll is in progress. Continue animation.
			if (mState == TouchSlideAnimatorState.TOUCH_MOVING) {
				dx = mState_x - mTouchDownX;
				doTransform = true;

			} else if (mState == TouchSlideAnimatorState.TOUCH_FLICKING) {
				// Animation in progress: we need to continue the view's
				// translation
				// with the interpolation given only internal variables
				float dTime = (float) (System.currentTimeMillis() - mState_flickBeginTime) // time
																					// elapsed
						/ (mState_flickFinishTime - mState_flickBeginTime); // duration
																			// of
																			// the
																			// flick

				// Once interpolation is completed, the animation is finalized.
				animContinue = (dTime < 1);

				// Clip at 1.
				if (dTime > 1)
					dTime = 1;

				// Interpolate the x for the current time
				dTime = mState_flickInterpolator.getInterpolation(dTime);

				// Get current delta of the translation.
				dx = (int) (mState_flickBeginX + dTime * (mState_flickFinishX - mState_flickBeginX));

				doTransform = true;

				// The flick ends from inside the draw pass: the first frame at or past the finish
				// time finalizes. After that mState is no longer FLICKING, so later frames do not
				// finalize again.
				if (!animContinue) {
					onFinalizeAnimation();
				}

				if (mTouchSlideListener != null) {
					mTouchSlideListener.touchSlideMiddle(Math.abs(dx) / ((float) mState_adjView.getWidth()));
				}

			}

			// Transform viewBeingDrawn.
			if (doTransform) {
				if (viewBeingDrawn == mState_curView) {
					t_x = dx;
				} else if (viewBeingDrawn == mState_adjView) {
					if (mState_direction == TouchSlideAnimatorDirection.LEFT) {
						// The adjacent view sits one width beside the current one on the side it
						// enters from. For example, with a width of 480 and dx -120, the current
						// view is at -120 and the adjacent view at 360.
						t_x = dx + mState_curView.getWidth();
					} else if (mState_direction == TouchSlideAnimatorDirection.RIGHT) {
						t_x = dx - mState_curView.getWidth();
					}
				}
			}

			// Keep the animation rolling.
			if (animContinue) {
				AllAppsView.this.invalidate();
			}

			// Return
			if (t_x != 0) {
				// Only a non-zero offset produces a matrix; returning false draws the child
				// untransformed.
				t.clear();
				t.setTransformationType(Transformation.TYPE_MATRIX);
				final Matrix m = t.getMatrix();
				m.postTranslate(t_x, 0);
				return true;
			}
			return false;
		}

	}

	/**
	 * AppLaunchListener interface. Notified when an app is launched or
	 * closed.
	 */
	interface AppLaunchListener {
		void notifyAppLaunched(View view);

		void notifyAppClosed();
	}

	// Animator that is composed of a number of very simple animations.
	// (for app launch and close)
	interface Animator extends Runnable {
		public void setExtra(Object extra);

		public boolean getChildStaticTransformation(final View child, final Transformation t);

		public void cleanup();
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////////////////
	//
	// APP LAUNCH ANIMATOR.
	//
	// /////////////////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////////////////

	private class AppLaunchAndCloseAnimator {

		private LinkedList<Animator> mAnimQueue = new LinkedList<Animator>();
		private boolean mAnimating = false;

		private Animator fadeOutGroupBarRunnalbe = new Animator() {
			@Override
			public boolean getChildStaticTransformation(View child, Transformation t) {
				return false;
			}

			@Override
			public void run() {
				final View group_bar = AllAppsView.this.findViewById(R.id.group_bar_horizontal_scroll_view);
				group_bar.setVisibility(View.INVISIBLE);

				final Animation anim = AnimationUtils.loadAnimation(AllAppsView.this.mContext, R.anim.app_launch_group_bar_fade_out);

				group_bar.setAnimation(anim);
				anim.start();
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						AppLaunchAndCloseAnimator.this.notifyAnimationFinished();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}

				});
			}

			@Override
			public void setExtra(Object extra) {
			}

			@Override
			public void cleanup() {
				AllAppsView.this.findViewById(R.id.group_bar_horizontal_scroll_view).setVisibility(View.VISIBLE);
			}
		};

		private Animator enlargeAppIconRunnalbe = new Animator() {

			// View animation associated field.
			private long mViewAnimBeginTime;
			
			private View mView;
			private View mViewClone;
			private View mFGTransparentView;
			private int mViewLeft;
			private int mViewTop;
			private final int APP_ICON_ANIMATION_LENGTH = 500;
			
			private Interpolator mViewAnimInterpolator = new DecelerateInterpolator();
			private Object mExtraParam;
			private Animation.AnimationListener mAnimationListener;
			private Animation mFadeInAnim;
			
			final Resources resources = mContext.getResources();
			private int APP_ICON_CONTENT_WIDTH = resources
					.getDimensionPixelSize(R.dimen.app_icon_content_width);
			private int APP_ICON_CONTENT_HEIGHT = resources
					.getDimensionPixelSize(R.dimen.app_icon_content_height);

			@Override
			public void run() {
				
				mView = (View) mExtraParam;
				
				mView.setVisibility(View.INVISIBLE);

				mFGTransparentView = AllAppsView.this.findViewById(R.id.all_apps_fg_transparent_layer);
				mFGTransparentView.setVisibility(View.VISIBLE);

				mFadeInAnim = AnimationUtils.loadAnimation(AllAppsView.this.mContext, R.anim.app_launch_background_fade_out);

				mFGTransparentView.setAnimation(mFadeInAnim);
				mFadeInAnim.start();

				final AppInfo appInfo = (AppInfo) mView.getTag();

				mViewClone = TileViewFactory.getInstance().createView(appInfo);

				final int widthSpec = MeasureSpec.makeMeasureSpec(APP_ICON_CONTENT_WIDTH,
						MeasureSpec.EXACTLY);
				final int heightSpec = MeasureSpec.makeMeasureSpec(APP_ICON_CONTENT_HEIGHT,
						MeasureSpec.EXACTLY);
				mViewClone.measure(widthSpec, heightSpec);

				AllAppsView.this.addView(mViewClone);

				final ScrollView scrollView = (ScrollView) AllAppsView.this.findViewById(R.id.group_view_scroll_view);

				final ContentAreaView contentAreaView = (ContentAreaView) AllAppsView.this.findViewById(R.id.content_area_view);

				// This is the icon position relative to this view, with scrolling removed. For
				// example, left 200, scrollX 0 and a content left of 16 give 216.
				mViewLeft = mView.getLeft() - scrollView.getScrollX() + contentAreaView.getLeft();
				mViewTop = mView.getTop() - scrollView.getScrollY() + contentAreaView.getTop();

				// The clone is placed through padding rather than layout, so it is drawn at the
				// icon's on-screen spot inside this view.
				mViewClone.setPadding(mViewLeft, mViewTop, 0, 0);

				mViewClone.setVisibility(View.VISIBLE);

				mViewAnimBeginTime = System.currentTimeMillis();

				AllAppsView.this.invalidate();

				if (mAnimationListener == null) {
					mAnimationListener = new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (mViewClone != null) {
								AllAppsView.this.removeView(mViewClone);
								mViewClone = null;
							}
							AppLaunchAndCloseAnimator.this.notifyAnimationFinished();
						}
					};
				}
			}

			@Override
			public void setExtra(Object extra) {
				mExtraParam = extra;
			}

			@Override
			public boolean getChildStaticTransformation(final View child, final Transformation t) {

				final long nowTime = System.currentTimeMillis();
				final long viewTimeElapsed = nowTime - mViewAnimBeginTime;

				boolean animating = false;
				boolean transformed = false;

				if (child == mViewClone) {

					float timeFraction = (float) viewTimeElapsed / APP_ICON_ANIMATION_LENGTH;

					animating = (timeFraction < 1);

					// Clip time fraction to 0..1
					if (timeFraction < 0) {
						timeFraction = 0;
					} else if (timeFraction > 1) {
						timeFraction = 1;
					}

					timeFraction = mViewAnimInterpolator.getInterpolation(timeFraction);

					// Apply transformation.
					t.clear();
					t.setTransformationType(Transformation.TYPE_MATRIX);
					t.setAlpha(1.0f - timeFraction);

					// Applying animations
					final Matrix m = t.getMatrix();
					// The scale goes from 1.0 to 1.8 while alpha falls from 1 to 0. At an
					// interpolated fraction of 0.5 the scale is 1.4 and alpha 0.5.
					float enlargeFactor = 1f + 0.8f * timeFraction;

					// Zoom.
					m.postTranslate(0f - mViewLeft - APP_ICON_CONTENT_WIDTH / 2, 0f - mViewTop - APP_ICON_CONTENT_HEIGHT / 2);
					// The surrounding translations move the icon centre to the origin and back, so
					// the icon grows about its centre instead of its top-left corner.
					m.postScale(enlargeFactor, enlargeFactor);
					m.postTranslate(mViewLeft + APP_ICON_CONTENT_WIDTH / 2, mViewTop + APP_ICON_CONTENT_HEIGHT / 2);

					if (animating) {
						AllAppsView.this.invalidate();
					} else {
						// The end is detected from the draw pass on the first frame at or past 500
						// ms. It removes the clone and lets the queue start the next animator.
						mAnimationListener.onAnimationEnd(null);
					}

					transformed = true;
				}

				return transformed;
			}

			@Override
			public void cleanup() {
				mFadeInAnim = null;
				
				if (mView != null) {
					mView.setVisibility(View.VISIBLE);
					mView = null;
				}
				if (mFGTransparentView != null) {
					mFGTransparentView.setVisibility(View.INVISIBLE);
					mFGTransparentView = null;
				}
				if (mViewClone != null) {
					AllAppsView.this.removeView(mViewClone);
					mViewClone = null;
				}
			}
		};

		private Animator mAllAnimators[] = { enlargeAppIconRunnalbe, fadeOutGroupBarRunnalbe };

		public void cleanup() {
			for (final Animator aninator : mAllAnimators) {
				if (aninator != null) {
					aninator.cleanup();
				}
			}
			// Replacing the queue drops any animators that had not started yet.
			mAnimQueue = new LinkedList<Animator>();
			mAnimating = false;
		}

		public void notifyAppLaunched(final View view) {
			// A new launch first clears any running or pending launch animation, so the sequence
			// always starts from the beginning.
			cleanup();

			// Animators run one at a time in this order: the group bar fades first, and the icon
			// enlarge starts when that fade ends.
			enqueueAnimation(fadeOutGroupBarRunnalbe, view);
			enqueueAnimation(enlargeAppIconRunnalbe, view);
		}

		// When an animation runnable finishes and calls notifyAnimationFinished,
		// this function tries to run the next animation in queue.
		private synchronized void notifyAnimationFinished() {
			mAnimating = false;

			startNextAnimation();
		}

		// Proceed with the next animation in the queue.
		// (call this only if the screen is currently free to launch animation)
		private synchronized void startNextAnimation() {
			if (mAnimQueue.size() > 0) {
				final Animator nextAnim = mAnimQueue.removeFirst();
				// mAnimating stays true until the running animator calls notifyAnimationFinished;
				// no other animator starts meanwhile.
				mAnimating = true;

				mAnimQueue.remove(nextAnim);

				// The animator is posted so it runs on the handler thread outside this lock.
				mHandler.post(nextAnim);
			}
		}

		// Add an animation to the queue - set it to start immediately if no
		// animation
		// is in progress at the moment.
		public synchronized void enqueueAnimation(final Animator anim, final Object extraParam) {

			// Add animation into queue.
			mAnimQueue.addLast(anim);
			anim.setExtra(extraParam);

			// If an animator is already running, this one waits in the queue.
			if (!mAnimating) {
				startNextAnimation();
			}
		}

		/**
		 * Return true if any animator transformed the child.
		 * 
		 * I.e. true if transform required, or false if no transform required.
		 */
		public boolean getChildStaticTransformation(final View child, final Transformation t) {
			boolean transformed = false;

			for (final Animator aninator : mAllAnimators) {
				if (aninator != null) {
					transformed |= aninator.getChildStaticTransformation(child, t);
				}
			}

			return transformed;
		}

	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////////////////
	//
	// TOUCH SLIDE LISTENER.
	//
	// /////////////////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////////////////

	interface TouchSlideListener {
		void touchSlideBegin(AppPageState cell);

		void touchSlideMiddle(float slide);

		void touchSlideFinish(boolean finish);
	}

}
