/*
 * Lays out a horizontally scrollable row of group boxes, with rows of empty place holders at both
 * ends, inside a GroupBarHorizontalScrollView. Each draw pass recomputes every box's scale, moving
 * it with an acceleration towards a target that depends on the inflated or deflated state. It then
 * rebalances the gaps, updates the selected-label overlay and steps each registered animation,
 * invalidating again while any of them still needs frames. Model changes arrive through the
 * GroupBarStateCallback built in the constructor and registered in postConstructionInitialize.
 * Drag callbacks drive the temporary plus box, hot-corner flinging and the repositioning of
 * dragged boxes. The draw pass, the static-transformation hook and the callbacks share mState,
 * mAnimations and the Handler mH, which runs all timed work on the thread that created the view.
 */
package com.samsung.smcl.spbcommon.groupbar.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.spbcommon.dnd.DragSource;
import com.samsung.smcl.spbcommon.dnd.DragView;
import com.samsung.smcl.spbcommon.groupbar.GroupBarApp;
import com.samsung.smcl.spbcommon.groupbar.GroupBarModel;
import com.samsung.smcl.spbcommon.groupbar.GroupBarResources;
import com.samsung.smcl.spbcommon.groupbar.GroupBarStateCallback;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxItemModel;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeMap;

public abstract class ScrollableViewGroup extends ViewGroup implements View.OnClickListener, DragController.DragListener {

    /**
     * Start, end and current x, y and scale of one view inside a ScrollableAnimation; doAnimation
     * writes the current values and getChildStaticTransformation and the listeners read them.
     */
    protected static class AnimInfo {
        double mCurrentScale;
        double mCurrentX;
        double mCurrentY;
        double mFromScale;
        double mFromX;
        double mFromY;
        double mToScale;
        double mToX;
        double mToY;

        protected AnimInfo() {
        }
    }

    /**
     * Base for animations that draw() steps once per frame: doAnimation advances the state and
     * returns whether another frame is needed. Times are System.currentTimeMillis values held as
     * doubles.
     */
    protected abstract class AbsScrollableAnimation {
        protected boolean mAnimating;
        protected ScrollableAnimationListener mAnimationListener;
        protected double mCurrentTime;
        protected double mDuration;
        protected double mStartTime;

        public AbsScrollableAnimation() {
        }

        public abstract boolean doAnimation();

        public void setAnimationListener(ScrollableAnimationListener l) {
            mAnimationListener = l;
        }

        /**
         * Length in milliseconds; ScrollableAnimation divides the elapsed time by it to get its
         * progress fraction.
         */
        public void setLength(long length) {
            mDuration = length;
        }

        public abstract void startAnimation();
    }

    /**
     * Slides the group boxes aside while one of them is being dragged, leaving a hole where it would be dropped.
     */
    protected class ItemRepositioningAnimation extends AbsScrollableAnimation {
        /**
         * The dragged box; each recomputed target order puts it at the hole index.
         */
        private ScrollableView mCurrentHoleBox;
        /**
         * Index of the hole in the order the current transition starts from; mNextHoleIdx is the
         * index it is moving to.
         */
        private int mCurrentHoleIdx;
        /**
         * mCurrentOrder is the arrangement the running transition starts from and mNextOrder the
         * one it moves to; both stay index-aligned with the mOriginalOrder snapshot, so an index
         * difference between them is a distance in slots.
         */
        private ArrayList<ScrollableView> mCurrentOrder;
        private ScrollableView mDraggingItem;
        /**
         * Slot pitch seen on the previous frame; if it changes, doAnimation asks for another frame
         * so the offsets follow the new pitch.
         */
        int mLastDWidth;
        private int mNextHoleIdx;
        private ArrayList<ScrollableView> mNextOrder;
        private ArrayList<ScrollableView> mOriginalOrder;
        /**
         * No comparator is given, so the View keys must be mutually Comparable; lookups go through
         * compareTo, not identity.
         */
        protected TreeMap<View, ReposAnimInfo> mAnimInfoMap;
        private AccelerateDecelerateInterpolator mInterpolator;

        /**
         * Horizontal offsets in pixels for one box: mCurrentDx is drawn now and is interpolated
         * from mCurBeginDx towards mNextDx.
         */
        protected class ReposAnimInfo {
            double mCurBeginDx;
            double mCurBeginVx;
            double mCurrentDx;
            double mCurrentVx;
            double mNextDx;

            ReposAnimInfo(ScrollableView scrollableView) {
            }
        }

        /**
         * Only stores the box; startAnimation must run before any other method, because it builds
         * the order lists and the offset map.
         */
        public ItemRepositioningAnimation(ScrollableView draggingItem) {
            super();
            this.mAnimInfoMap = new TreeMap<>();
            this.mInterpolator = new AccelerateDecelerateInterpolator();
            this.mDraggingItem = draggingItem;
        }

        @Override
        public void startAnimation() {
            this.mOriginalOrder = ScrollableViewGroup.this.getAllGroupBoxViews();
            this.mCurrentOrder = new ArrayList<>();
            this.mNextOrder = new ArrayList<>();
            int i = 0;
            // Copies each box into both order lists and records where the dragged box sits. If it
            // is not among the group boxes, mCurrentHoleIdx keeps its earlier value, which is 0
            // for a new instance.
            while (i < this.mOriginalOrder.size()) {
                ScrollableView box = this.mOriginalOrder.get(i);
                this.mCurrentOrder.add(box);
                this.mNextOrder.add(box);
                if (box == this.mDraggingItem) {
                    this.mCurrentHoleIdx = i;
                }
                i++;
            }
            this.mStartTime = System.currentTimeMillis();
            this.mCurrentTime = this.mStartTime;
            this.mDuration = 0.0d;
            this.mCurrentHoleBox = this.mDraggingItem;
            this.mNextHoleIdx = this.mCurrentHoleIdx;
            ScrollableViewGroup.this.mAnimations.add(this);
            this.mAnimating = false;
            // Marks the group as busy, so onDragStart will not build a second instance until
            // cancelAnimation resets this.
            ScrollableViewGroup.this.mItemRepositioningState = ItemRepositioningState.STATE_ANIMATING;
            // Every box starts with zero offset, so drawing is unchanged until the first hole
            // move.
            for (ScrollableView view : this.mCurrentOrder) {
                ReposAnimInfo reposAnimInfo = new ReposAnimInfo(view);
                reposAnimInfo.mCurBeginDx = 0.0d;
                reposAnimInfo.mCurBeginVx = 0.0d;
                reposAnimInfo.mCurrentDx = 0.0d;
                reposAnimInfo.mCurrentVx = 0.0d;
                this.mAnimInfoMap.put(view, reposAnimInfo);
            }
        }

        int getNextDx(ScrollableView v) {
            return -1;
        }

        /**
         * Undoes everything startAnimation registered and clears the group's reference, which lets
         * the next drag create a fresh instance. Because the instance leaves mAnimations,
         * getChildStaticTransformation stops adding its offsets, and the repaint draws every box
         * back at its laid-out place.
         */
        private void cancelAnimation() {
            ScrollableViewGroup.this.mAnimations.remove(this);
            ScrollableViewGroup.this.setItemRepositioningState(ItemRepositioningState.STATE_IDLE);
            ScrollableViewGroup.this.mItemRepositioningAnimation = null;
            this.mAnimInfoMap = null;
            this.mDraggingItem = null;
            this.mOriginalOrder = null;
            this.mCurrentOrder = null;
            this.mNextOrder = null;
            this.mCurrentHoleBox = null;
            ScrollableViewGroup.this.repaint();
        }

        /**
         * Slot pitch taken from the dragged box and the scrollable after it, for example lefts 300
         * and 420 give 120. If the dragged box is the last scrollable, get(i + 1) throws
         * IndexOutOfBoundsException; if it is not found at all, IllegalStateException is thrown.
         */
        private int getDWidth() {
            ArrayList<AbsScrollableView> scrollables = ScrollableViewGroup.this.getAllScrollableViews();
            int len = scrollables.size();
            int i = 0;
            while (i < len) {
                AbsScrollableView scrollable = scrollables.get(i);
                if (scrollable == this.mDraggingItem) {
                    return scrollables.get(i + 1).getLeft() - scrollable.getLeft();
                }
                i++;
            }
            throw new IllegalStateException("one of the scrollables must be mDraggingItem");
        }

        /**
         * Called when the drag enters another box. It first commits the previous target as the new
         * start, then finds the entered box's index in the original snapshot and builds a new
         * target order by shifting the boxes between the two holes one slot towards the old hole.
         * For example, with [A,B,X,C] and the hole at 2, entering A gives hole 0; the loops set
         * next[1]=A and next[2]=B, and then next[0]=X, giving [X,A,B,C].
         */
        public void handleDragEnter(ScrollableView itemUnderDraggedOverItem) {
            int i = 0;
            int len = this.mCurrentOrder.size();
            while (i < len) {
                ScrollableView view = this.mNextOrder.get(i);
                this.mCurrentOrder.set(i, view);
                i++;
            }
            // The transition that was running is treated as finished, so the next one is computed
            // from its target order and hole.
            this.mCurrentHoleIdx = this.mNextHoleIdx;
            // Freezes each box's current offset as its starting point, so a new transition would
            // not jump.
            for (View animatedView : this.mAnimInfoMap.keySet()) {
                ReposAnimInfo reposAnimInfo = this.mAnimInfoMap.get(animatedView);
                if (reposAnimInfo != null) {
                    reposAnimInfo.mCurBeginDx = reposAnimInfo.mCurrentDx;
                    reposAnimInfo.mCurBeginVx = reposAnimInfo.mCurrentVx;
                }
            }
            // The new hole index comes from the original snapshot, not the current order, by
            // identity with the box under the drag.
            i = 0;
            while (i < this.mOriginalOrder.size()) {
                if (this.mOriginalOrder.get(i) == itemUnderDraggedOverItem) {
                    this.mNextHoleIdx = i;
                }
                i++;
            }
            // Entering the box that already holds the hole changes nothing, and the offsets keep
            // easing to their targets.
            if (this.mNextHoleIdx != this.mCurrentHoleIdx) {
                int idx;
                for (idx = 0; idx < this.mCurrentOrder.size(); idx++) {
                    this.mNextOrder.set(idx, this.mCurrentOrder.get(idx));
                }
                // Runs only when the hole moves left: the boxes from the new hole up to the old
                // one each move one slot right.
                for (idx = this.mNextHoleIdx; idx < this.mCurrentHoleIdx; idx++) {
                    this.mNextOrder.set(idx + 1, this.mCurrentOrder.get(idx));
                }
                // Runs only when the hole moves right: the boxes after the old hole up to the new
                // one each move one slot left.
                for (idx = this.mNextHoleIdx; idx > this.mCurrentHoleIdx; idx--) {
                    this.mNextOrder.set(idx - 1, this.mCurrentOrder.get(idx));
                }
                this.mNextOrder.set(this.mNextHoleIdx, this.mCurrentHoleBox);
                // Here each box's start offset is set to its previous target, which replaces the
                // value captured just above, and mAnimating is raised.
                for (View animatedView : this.mAnimInfoMap.keySet()) {
                    ReposAnimInfo ai = this.mAnimInfoMap.get(animatedView);
                    if (ai != null) {
                        ai.mCurBeginDx = ai.mNextDx;
                        ai.mCurBeginVx = ai.mCurrentVx;
                        this.mAnimating = true;
                    }
                }
                // Resets the clock, so the next doAnimation restarts the 300 ms ease from t = 0.
                this.mStartTime = System.currentTimeMillis();
                ScrollableViewGroup.this.repaint();
            }
        }

        /**
         * A model move means the drop was applied, and groupBoxMoved has already rebound the
         * models to the views, so the offsets are dropped.
         */
        public void handleChildMoved(GroupBoxModel page, int seq) {
            cancelAnimation();
        }

        public void handleDragEnd() {
            cancelAnimation();
        }

        /**
         * Offset is truncated to whole pixels; views with no entry, such as place holders, get 0.
         */
        public int getTransformX(View child) {
            ReposAnimInfo ai = this.mAnimInfoMap.get(child);
            return ai != null ? (int) ai.mCurrentDx : 0;
        }

        @Override
        public boolean doAnimation() {
            this.mCurrentTime = System.currentTimeMillis();
            this.mAnimating = false;
            int dWidth = getDWidth();
            if (this.mLastDWidth != dWidth) {
                this.mLastDWidth = dWidth;
                this.mAnimating |= true;
            }
            // Quadratic search: each box in the current order is looked up in the next order by
            // identity.
            int len = this.mCurrentOrder.size();
            for (int idxCur = 0; idxCur < len; idxCur++) {
                View v = this.mCurrentOrder.get(idxCur);
                for (int idxNext = 0; idxNext < len; idxNext++) {
                    if (this.mNextOrder.get(idxNext) == v) {
                        ReposAnimInfo ai = this.mAnimInfoMap.get(v);
                        if (ai != null) {
                            ai.mNextDx = ((idxNext - idxCur) * dWidth) + ai.mCurBeginDx;
                        }
                    }
                }
            }
            for (View view : this.mAnimInfoMap.keySet()) {
                ReposAnimInfo ai = this.mAnimInfoMap.get(view);
                if (ai != null) {
                    double t;
                    // The same elapsed time is used for every box, so all boxes finish their 300
                    // ms ease together.
                    if (this.mCurrentTime - this.mStartTime < 300.0d) {
                        t = (this.mCurrentTime - this.mStartTime) / 300.0d;
                        this.mAnimating |= true;
                    } else {
                        t = 1.0d;
                    }
                    t = this.mInterpolator.getInterpolation((float) t);
                    ai.mCurrentDx = ai.mCurBeginDx + ((ai.mNextDx - ai.mCurBeginDx) * t);
                }
            }
            return this.mAnimating;
        }
    }

    /**
     * Moves views to their final layout at once (transformView), then draws them offset back
     * towards where they started and shrinks that offset to zero. For example, a box at left 420
     * with dx -120 is laid out at 300; at t = 0 getChildStaticTransformation adds +120, so it
     * still shows at 420, and at t = 1 it adds 0.
     */
    protected class ScrollableAnimation extends AbsScrollableAnimation {
        protected TreeMap<View, AnimInfo> mAnimMap;
        private AccelerateDecelerateInterpolator interpolator;

        protected ScrollableAnimation() {
            super();
            this.mAnimMap = new TreeMap<>();
            this.interpolator = new AccelerateDecelerateInterpolator();
        }

        /**
         * Records the start and end position and scale, then relayouts the view at once by (dX,
         * dY); the scale is applied at once only when dScale is non-zero. Calling it twice for one
         * view replaces the first entry in the map.
         */
        public void transformView(AbsScrollableView view, int dX, int dY, float dScale) {
            AnimInfo ai = new AnimInfo();
            ai.mFromX = view.getLeft();
            ai.mFromY = view.getTop();
            ai.mFromScale = (float) view.getScale();
            ai.mToX = ai.mFromX + dX;
            ai.mToY = ai.mFromY + dY;
            ai.mToScale = ai.mFromScale + dScale;
            this.mAnimMap.put(view, ai);
            view.layout(view.getLeft() + dX, view.getTop() + dY, view.getRight() + dX, view.getBottom() + dY);

            if (dScale != 0.0f) {
                view.setScale(ai.mToScale);
            }
        }

        public AnimInfo getAnimInfo(View view) {
            return this.mAnimMap.get(view);
        }

        /**
         * Must follow every transformView call and setLength: from here draw() steps the animation
         * on each frame.
         */
        @Override
        public void startAnimation() {
            this.mStartTime = System.currentTimeMillis();
            this.mAnimating = true;
            ScrollableViewGroup.this.mAnimations.add(this);
            ScrollableViewGroup.this.invalidate();
        }

        @Override
        public boolean doAnimation() {
            boolean animating = false;
            if (this.mAnimating) {
                this.mCurrentTime = System.currentTimeMillis();
                if (this.mCurrentTime > this.mStartTime + this.mDuration) {
                    this.mCurrentTime = this.mStartTime + this.mDuration;
                    if (this.mAnimating) {
                        this.mAnimating = false;
                        if (this.mAnimationListener != null) {
                            this.mAnimationListener.animationFinished(this);
                        }
                    }
                    // Removal is posted rather than done here, because draw() is iterating
                    // mAnimations with a for-each loop, and removing from the list during that
                    // loop would throw ConcurrentModificationException.
                    ScrollableViewGroup.this.mH.postAtFrontOfQueue(new Runnable() {

                        @Override
                        public void run() {
                            ScrollableViewGroup.this.mAnimations.remove(ScrollableAnimation.this);
                        }
                    });
                }
                // Elapsed fraction of the length, eased; it drives x, y and scale of every view in
                // the map alike.
                double t = this.interpolator.getInterpolation((float) ((this.mCurrentTime - this.mStartTime) / this.mDuration));
                for (AnimInfo animInfo : this.mAnimMap.values()) {
                    animInfo.mCurrentX = animInfo.mFromX + ((animInfo.mToX - animInfo.mFromX) * t);
                    animInfo.mCurrentY = animInfo.mFromY + ((animInfo.mToY - animInfo.mFromY) * t);
                    animInfo.mCurrentScale = animInfo.mFromScale + ((animInfo.mToScale - animInfo.mFromScale) * t);
                }
                if (this.mAnimationListener != null) {
                    this.mAnimationListener.animationFrameChanged(this);
                }
                animating = this.mAnimating;
            }
            return animating;
        }
    }

    /**
     * animationFrameChanged runs after every step of a running animation, and animationFinished
     * runs once when the end time is passed.
     */
    protected interface ScrollableAnimationListener {
        void animationFinished(AbsScrollableAnimation absScrollableAnimation);

        void animationFrameChanged(AbsScrollableAnimation absScrollableAnimation);
    }

    /**
     * LOCKED makes onFinishInflate give each place holder a fixed scale from a table and lock it.
     */
    protected enum DashScalingConfiguration {
        DASH_SCALING_LOCKED,
        DASH_SCALING_UNLOCKED
    }

    /**
     * ENABLED adds place holders at both ends and makes convert_AppPageSeq_to_childViewSeq offset
     * model indexes by their count.
     */
    protected enum PlaceHolderConfiguration {
        PLACE_HOLDER_DASHES_ENABLED,
        PLACE_HOLDER_DASHES_DISABLED
    }

    /**
     * ENABLED lays out children from a large middle offset and lets rotateItemsOnScrolling wrap
     * them as the scroll position grows.
     */
    protected enum ScrollRotationConfiguration {
        SCROLL_ROTATION_ENABLED,
        SCROLL_ROTATION_DISABLED
    }

    /**
     * ENABLED runs balanceInterSpacing after each scaling pass.
     */
    protected enum ScrollSpacingConfiguration {
        EQUAL_SPACING_ENABLED,
        EQUAL_SPACING_DISABLED
    }

    /**
     * Passed to the scroll view's setRestrictedVelocityEnabled in onLayout.
     */
    protected enum ScrollVelocityConfiguration {
        CONSTRAINED_VELOCITY_ENABLED,
        CONSTRAINED_VELOCITY_DISABLED
    }

    /**
     * SCROLL_BACK enables applySpringEffect and raises the place-holder counts returned by
     * getEmptyPlaceHoldersCount.
     */
    protected enum SpringEffectConfiguration {
        SPRING_EFFECT_NONE,
        SPRING_EFFECT_SCROLL_BACK
    }

    /**
     * ANIMATING from ItemRepositioningAnimation.startAnimation until its cancelAnimation.
     */
    public enum ItemRepositioningState {
        STATE_ANIMATING,
        STATE_IDLE
    }

    /**
     * Goes to PLUS_ICON_VISIBLE in onDragStart and to ICON_DROPPED_ANIMATING when a user-created
     * group is added while the plus box shows. SLIDING must be set through
     * setNewGroupBoxCreationState before setNewGroupSeq, and the state returns to IDLE when the
     * slide ends or the drag ends with the plus box still showing.
     */
    public enum NewGroupBoxCreationState {
        STATE_PLUS_ICON_VISIBLE,
        STATE_ICON_DROPPED_ANIMATING,
        STATE_NEW_GROUP_BOX_SLIDING,
        STATE_IDLE
    }

    /**
     * REMOVED_AND_ANIMATING while a user-initiated removal slides the remaining boxes left.
     */
    enum GroupBoxRemovalState {
        STATE_REMOVED_AND_ANIMATING,
        STATE_IDLE
    }

    /**
     * JUST_STARTED lasts only until the first scaling pass, which switches to deflated.
     */
    private enum State {
        STATE_JUST_STARTED,
        STATE_DEFLATED_ICONS,
        STATE_INFLATED_ICONS
    }

    /**
     * onDragStart sets DOWN, onDragOver sets one of the two MOVE states, and onDragEnd sets UP;
     * the drag-timeout runnable keeps running only while the state is MOVE_AT_HOTSTOP.
     */
    enum TouchState {
        DOWN,
        MOVE_AT_HOTSTOP,
        MOVE_OUTSIDE_HOTSTOP,
        UP,
        IDLE
    }
    private static final boolean ANIMATE_ONLY_GROUPS_CREATED_BY_USER_INTERACTION = true;
    private static final boolean DEBUG_TRACE_CENTERING = false;
    /**
     * Tolerance for doubleEquals, and also the margin below the minimum scale at which scaling
     * stops easing and snaps.
     */
    private static final double NEGLECTABLE = 0.0010000000474974513d;
    /**
     * Static and shared by every instance; groupBoxSelected reads it, so it must be set before any
     * selection callback arrives.
     */
    public static GroupBarApp groupBarApp;
    /**
     * Static, so while any instance is inside onFinishInflate, a call on any instance skips the
     * whole body.
     */
    private static boolean mInonFinishInflate;
    /**
     * Child width cached by postConstructionInitialize; the scroll extents are whole multiples of
     * it.
     */
    private int W;
    private ArrayList<AbsScrollableView> mAnimGroupBoxes;
    private int mChildTop;
    DragController mDragController;
    private ScrollableView mGroupBoxPlus;
    private boolean mIsScrollViewLeftCorner;
    private boolean mIsScrollViewRightCorner;
    private ItemRepositioningAnimation mItemRepositioningAnimation;
    private AbsScrollableView mLastBoxInMiddle;
    private ScrollableView mLastCenteredView;
    int mLastCountComputed;
    private long mLastPageSeletionTime;
    /**
     * Scroll geometry: the base is the scroll offset of slot 0, the middle is the x where slot 0
     * is laid out, and the max is the content width when rotation is enabled.
     */
    private int mScrollXBase;
    private int mScrollXMax;
    private int mScrollXMiddle;
    private ArrayList<AbsScrollableView> mScrollableViews;
    private TextView mSelectedBoxLabelOverlay;
    private int mSelectedBoxLabelOverlay_state_color;
    private boolean mSelectedBoxLabelOverlay_state_visible;
    Boolean m_config_isPortrait;
    /**
     * Set by adjustEmptyPlaceHolders when it added or removed views; onLayout acts on it once and
     * then clears it.
     */
    private boolean m_is_adjusted;
    /**
     * Place holders taken out in portrait, kept so the same views can be reinserted in landscape.
     */
    private EmptyPlaceHolderView[] m_saved_landscape_extras_L;
    private EmptyPlaceHolderView[] m_saved_landscape_extras_R;
    private ScrollRotationConfiguration mScrollRotationConfig;
    private ScrollSpacingConfiguration mScrollSpacingConfiguration;
    private PlaceHolderConfiguration mPlaceHolderConfiguration;
    private SpringEffectConfiguration mSpringEffectConfiguration;
    private DashScalingConfiguration mDashScalingConfiguration;
    /**
     * Place holders currently at each end, which depends on orientation;
     * convert_AppPageSeq_to_childViewSeq adds it to model indexes.
     */
    private int EMPTY_PLACE_HOLDERS;
    /**
     * Scale each box had when the inflation state last changed; computeGroupBoxScalingFactor
     * measures progress from it and stores null once the box reaches its target.
     */
    private TreeMap<AbsScrollableView, Double> mInitialScale;
    private final double SCALE_DEFLATED_MAX;
    private final double SCALE_DEFLATED_MIN;
    private final double SCALE_INFLATED_MAX;
    private double SCALE_INFLATED_MIN;
    /**
     * Delay after a scroll ends before the largest group is realigned and the icons deflate.
     */
    private final int MOVE_TIME_OUT;
    private final int PAGE_TAP_TIME_OUT;
    private State mState;
    private String mSelectedBoxLabelOverlay_state_label;
    private boolean mLayoutInitialized;
    /**
     * Runs every delayed or posted task of this view on the thread that constructed it.
     */
    Handler mH;
    private Runnable mRunnableMoveTimeout;
    protected GroupBarStateCallback mChildStateListener;
    private GroupBoxRemovalState mGroupBoxRemovalState;
    private TouchState mTouchState;
    private long mHotSpotBeginTime;
    private final int DRAG_TIME_OUT;
    private NewGroupBoxCreationState mNewGroupBoxCreationState;
    private Runnable mRunnableDragTimeout;
    private ItemRepositioningState mItemRepositioningState;
    /**
     * Read by draw() and getChildStaticTransformation on each frame; a finished
     * ScrollableAnimation removes itself through a posted task.
     */
    protected ArrayList<AbsScrollableAnimation> mAnimations;
    /**
     * Flags from the scroll listener: a fling is running, a finger is scrolling, and the last
     * release started a spring-back fling.
     */
    private boolean isFlinging;
    private boolean isScrollingDueToTouch;
    private boolean isSpringEffectApplied;
    GroupBarHorizontalScrollView.OnScrollListener mOnScrollListener;
    private Context mContext;

    /**
     * The configuration and scale getters are overridable and are called here, before a subclass's
     * own field initializers have run, so their results must not depend on subclass fields.
     */
    public ScrollableViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // draw() advances the scaling and the animations, so it must run without a background.
        setWillNotDraw(false);
        this.mScrollRotationConfig = getScrollRotationConfiguration();
        this.mScrollSpacingConfiguration = getScrollSpacingConfiguration();
        this.mPlaceHolderConfiguration = getPlaceHolderConfiguration();
        this.mSpringEffectConfiguration = getSpringEffectConfiguration();
        this.mDashScalingConfiguration = getDashScalingConfiguration();
        this.EMPTY_PLACE_HOLDERS = getEmptyPlaceHoldersCount();
        this.mInitialScale = new TreeMap<>();
        this.SCALE_DEFLATED_MAX = getScaleDeflatedMax();
        this.SCALE_DEFLATED_MIN = getScaleDeflatedMin();
        this.SCALE_INFLATED_MAX = getScaleInflatedMax();
        this.SCALE_INFLATED_MIN = getScaleInflatedMin();
        this.MOVE_TIME_OUT = getTouchTimeoutToDeflate();
        this.PAGE_TAP_TIME_OUT = 300;
        this.mState = State.STATE_JUST_STARTED;
        this.mSelectedBoxLabelOverlay_state_label = "DEFAULT";
        this.mLayoutInitialized = false;
        this.mH = new Handler();
        // Runs after a scroll settles, unless a new touch scroll began in the meantime. Unless a
        // group was selected in the last 300 ms, it recenters the largest group when
        // auto-alignment is on, or when a spring-back just ran and alignment after it is on. It
        // passes false so only the scroll changes and the model's selection is kept; the icons are
        // deflated in both cases.
        this.mRunnableMoveTimeout = new Runnable() {

            @Override
            public void run() {
                if (!ScrollableViewGroup.this.isScrollingDueToTouch) {
                    if (System.currentTimeMillis() - ScrollableViewGroup.this.mLastPageSeletionTime > 300) {
                        boolean canMakeSelection = false;
                        if (ScrollableViewGroup.this.autoAlignGroupsAfterScroll()
                                || (ScrollableViewGroup.this.isSpringEffectApplied
                                && ScrollableViewGroup.this.autoAlignGroupsAfterSpringEffect())) {
                            ScrollableViewGroup.this.selectTheLargestGroup(true, canMakeSelection);
                        }
                    }
                    ScrollableViewGroup.this.setIconInflationStateChanged(false);
                }
            }
        };
        this.mChildStateListener = new GroupBarStateCallback() {

            @Override
            public void groupBoxAdded(GroupBoxModel page, int seq) {
                groupBoxAdded(page, seq, true);
            }

            @Override
            public void groupBoxAdded(GroupBoxModel page, int seq, boolean createdByUserInteraction) {
                // A group added by code, or by the user while no plus box shows, gets a new view
                // at the model index shifted past the leading place holders. If the user added it
                // while the plus box shows, that plus box becomes the new group, so no view is
                // added and the slide state begins instead.
                if (!createdByUserInteraction || ScrollableViewGroup.this.mNewGroupBoxCreationState != NewGroupBoxCreationState.STATE_PLUS_ICON_VISIBLE) {
                    int i = ScrollableViewGroup.this.convert_AppPageSeq_to_childViewSeq(seq);
                    ScrollableViewGroup.this.addGroupBox(page, i);
                    // A group inserted by code left of the selected one would push the selection
                    // right, so the scroll moves right by one box width, for example from 600 to
                    // 720 with 120-pixel boxes.
                    if (!createdByUserInteraction) {
                        GroupBoxModel selectedGroupBoxModel = ScrollableViewGroup.this.getGroupBarModel().getSelectedGroupBoxModel();
                        int seq_selected = ScrollableViewGroup.this.getGroupBarModel().indexOf(selectedGroupBoxModel);
                        seq_selected = ScrollableViewGroup.this.convert_AppPageSeq_to_childViewSeq(seq_selected);
                        ScrollableView selectedGroupBox = ScrollableViewGroup.this.findGroupBoxView(selectedGroupBoxModel);
                        if (i < seq_selected) {
                            GroupBarHorizontalScrollView hsView = ScrollableViewGroup.this.getHorizontalScrollView();
                            int newScrollX = hsView.getScrollX() + selectedGroupBox.getWidth();
                            hsView.doScrollTo(newScrollX, hsView.getScrollY());
                        }
                    }
                } else {
                    ScrollableViewGroup.this.mNewGroupBoxCreationState = NewGroupBoxCreationState.STATE_ICON_DROPPED_ANIMATING;
                }
            }

            @Override
            public void groupBoxRemoved(GroupBoxModel pageStateRemoved, int appPageSequenceRemoved) {
                groupBoxRemoved(pageStateRemoved, appPageSequenceRemoved, true);
            }

            @Override
            public void groupBoxRemoved(GroupBoxModel pageStateRemoved, int appPageSequenceRemoved, boolean removedByUserInteraction) {
                // Removals by code, or ones arriving while a removal is still animating, take the
                // view out at once. A user removal slides every following scrollable left by one
                // pitch over 500 ms instead.
                if (!removedByUserInteraction || ScrollableViewGroup.this.mGroupBoxRemovalState != GroupBoxRemovalState.STATE_IDLE) {
                    ScrollableViewGroup.this.mGroupBoxRemovalState = GroupBoxRemovalState.STATE_IDLE;
                    ScrollableView childView = ScrollableViewGroup.this.findGroupBoxView(pageStateRemoved);
                    ScrollableViewGroup.this.removeView(childView);
                    if (ScrollableViewGroup.this.mDragController != null) {
                        ScrollableViewGroup.this.mDragController.removeDropTarget(childView);
                    }
                } else {
                    ScrollableViewGroup.this.mGroupBoxRemovalState = GroupBoxRemovalState.STATE_REMOVED_AND_ANIMATING;
                    int removedViewSeq = ScrollableViewGroup.this.convert_AppPageSeq_to_childViewSeq(appPageSequenceRemoved);
                    ArrayList<AbsScrollableView> views = ScrollableViewGroup.this.getAllScrollableViews();
                    // Negative pitch, for example 300 - 420 = -120; it requires another scrollable
                    // after the removed one, which the trailing place holders provide.
                    int dx = views.get(removedViewSeq).getLeft() - views.get(removedViewSeq + 1).getLeft();
                    final ScrollableView viewRemoved = ScrollableViewGroup.this.findGroupBoxView(pageStateRemoved);
                    // Checks that the converted index really lands on the removed group's view
                    // before any view is moved.
                    if (views.get(removedViewSeq) != viewRemoved) {
                        throw new RuntimeException("ASSERTUION FAILED - 3");
                    }
                    ScrollableAnimation scrollableAnimation = new ScrollableAnimation();
                    scrollableAnimation.setLength(500);
                    int i = removedViewSeq + 1;
                    while (i < views.size()) {
                        scrollableAnimation.transformView(views.get(i), dx, 0, 0.0f);
                        i++;
                    }
                    // The view is taken out before the slide starts; the slide only offsets the
                    // boxes that follow.
                    ScrollableViewGroup.this.removeView(viewRemoved);
                    if (ScrollableViewGroup.this.mDragController != null) {
                        ScrollableViewGroup.this.mDragController.removeDropTarget(viewRemoved);
                    }
                    ScrollableAnimationListener animationListener = new ScrollableAnimationListener() {

                        @Override
                        public void animationFrameChanged(AbsScrollableAnimation scrollableAnimation) {
                        }

                        @Override
                        public void animationFinished(AbsScrollableAnimation scrollableAnimation) {
                            // When the slide ends, new removals no longer animate separately, and
                            // the group now nearest the center becomes selected.
                            ScrollableViewGroup.this.mGroupBoxRemovalState = GroupBoxRemovalState.STATE_IDLE;
                            ScrollableViewGroup.this.removeView(viewRemoved);
                            ScrollableViewGroup.this.selectTheLargestGroup(true);
                        }
                    };
                    scrollableAnimation.setAnimationListener(animationListener);
                    scrollableAnimation.startAnimation();
                }
            }

            @Override
            public void groupBoxSelected(GroupBoxModel page, int seq) {
                // The time stamp makes the scroll listener and the move timeout leave the
                // selection alone for the next 300 ms.
                ScrollableViewGroup.this.mLastPageSeletionTime = System.currentTimeMillis();
                Iterator<ScrollableView> it = ScrollableViewGroup.this.getAllGroupBoxViews().iterator();
                while (it.hasNext()) {
                    ScrollableView view = it.next();
                    GroupBoxModel childInfo = view.getModel();
                    // Shows the first non-editable group's view again, in case onDragStart hid it
                    // for the plus box.
                    if (childInfo != null && !childInfo.isEditable()) {
                        view.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                it = ScrollableViewGroup.this.getAllGroupBoxViews().iterator();
                while (it.hasNext()) {
                    ScrollableView scrollableView = it.next();
                    if (!ScrollableViewGroup.isEqual(scrollableView.getModel(), page)) {
                        continue;
                    }
                    // Centers the matching view, smoothly only when the app enables group
                    // animation, and shows its name in the label overlay.
                    if (ScrollableViewGroup.groupBarApp.isGroupAnimEnabled(ScrollableViewGroup.this.getContext())) {
                        ScrollableViewGroup.this.selectGroup(scrollableView, true);
                    } else {
                        ScrollableViewGroup.this.selectGroup(scrollableView, false);
                    }
                    String title = page.getName();
                    int color = page.getColor();
                    if (!page.isEditable()) {
                        // Non-editable groups get label color -1, which as an ARGB color int is
                        // opaque white.
                        color = -1;
                    }
                    ScrollableViewGroup.this.showSelectedBoxLabelOverlay(true, title, color);
                    break;
                }
                ScrollableViewGroup.this.setIconInflationStateChanged(false);
            }

            // Rebinds models to views by position: the i-th group box view gets the i-th model, so
            // there must be at least as many group box views as models. Because the models now sit
            // in their new order, a running repositioning animation is cancelled.
            @Override
            public void groupBoxMoved(GroupBoxModel page, int seq) {
                ArrayList<ScrollableView> scrollableViews = ScrollableViewGroup.this.getAllGroupBoxViews();
                GroupBarModel pageStates = ScrollableViewGroup.this.getGroupBarModel();
                for (int idxAppPage = 0; idxAppPage < pageStates.size(); idxAppPage++) {
                    GroupBoxModel pageState = pageStates.getGroupBoxModel(idxAppPage);
                    int groupBoxSeqNo = idxAppPage;
                    scrollableViews.get(groupBoxSeqNo).setModel(pageState);
                }
                if (ScrollableViewGroup.this.getItemRepositioningState() == ItemRepositioningState.STATE_ANIMATING) {
                    ScrollableViewGroup.this.mItemRepositioningAnimation.handleChildMoved(page, seq);
                }
                ScrollableViewGroup.this.repaint();
            }

            // Redraws only the views whose model equals the updated one, by equals rather than
            // identity.
            @Override
            public void groupImageListChanged(GroupBoxModel updatedPage) {
                Iterator<ScrollableView> it = ScrollableViewGroup.this.getAllGroupBoxViews().iterator();
                while (it.hasNext()) {
                    ScrollableView groupBoxView = it.next();
                    if (ScrollableViewGroup.isEqual(groupBoxView.getModel(), updatedPage)) {
                        groupBoxView.drawGroupIcons();
                        groupBoxView.repaint();
                    }
                }
            }
        };
        this.mGroupBoxRemovalState = GroupBoxRemovalState.STATE_IDLE;
        this.mTouchState = TouchState.UP;
        this.mHotSpotBeginTime = Long.MAX_VALUE;
        this.DRAG_TIME_OUT = 800;
        this.mNewGroupBoxCreationState = NewGroupBoxCreationState.STATE_IDLE;
        // While the drag stays in a bottom hot corner, it re-posts itself every 50 ms. Once the
        // drag has been there for more than 800 ms in a row, each run flings the scroll view 500
        // left or right. When onDragOver changes the touch state, the chain stops at its next run.
        this.mRunnableDragTimeout = new Runnable() {

            @Override
            public void run() {
                if (ScrollableViewGroup.this.mTouchState == TouchState.MOVE_AT_HOTSTOP) {
                    if (System.currentTimeMillis() - ScrollableViewGroup.this.mHotSpotBeginTime > 800) {
                        if (ScrollableViewGroup.this.mIsScrollViewLeftCorner) {
                            ScrollableViewGroup.this.getHorizontalScrollView().doFling(-500, false);
                        } else if (ScrollableViewGroup.this.mIsScrollViewRightCorner) {
                            Log.v("ScrollableViewGroup", "GroupBarView.mRunnableDragTimeout - <<TIMEOUT>> - RIGHT CORNER");
                            ScrollableViewGroup.this.getHorizontalScrollView().doFling(500, false);
                        } else {
                            throw new RuntimeException("should not reach here");
                        }
                    }
                    ScrollableViewGroup.this.mH.postDelayed(ScrollableViewGroup.this.mRunnableDragTimeout, 50);
                }
            }
        };
        this.mItemRepositioningState = ItemRepositioningState.STATE_IDLE;
        this.mAnimations = new ArrayList<>();
        this.isFlinging = false;
        this.isScrollingDueToTouch = false;
        this.isSpringEffectApplied = false;
        this.mOnScrollListener = new GroupBarHorizontalScrollView.OnScrollListener() {

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Within 300 ms of a selection, any scroll movement deflates the icons; after
                // that, only finger-driven scrolling inflates them.
                if (System.currentTimeMillis() - ScrollableViewGroup.this.mLastPageSeletionTime > 300) {
                    if (ScrollableViewGroup.this.isScrollingDueToTouch) {
                        ScrollableViewGroup.this.setIconInflationStateChanged(true);
                    }
                } else {
                    ScrollableViewGroup.this.setIconInflationStateChanged(false);
                }
            }

            @Override
            public void onFlingStart(boolean causedByTouchActionUp) {
                ScrollableViewGroup.this.isFlinging = true;
            }

            // Only flings that began when the finger lifted start the spring-back and the move
            // timeout. If a spring-back fling started, the timeout waits 500 ms longer, for
            // example 900 ms instead of 400 ms.
            @Override
            public void onFlingFinish(boolean causedByTouchActionUp) {
                if (ScrollableViewGroup.this.isFlinging && causedByTouchActionUp) {
                    int i;
                    boolean result = ScrollableViewGroup.this.applySpringEffect();
                    ScrollableViewGroup.this.isSpringEffectApplied = result;
                    ScrollableViewGroup.this.isScrollingDueToTouch = false;
                    Handler handler = ScrollableViewGroup.this.mH;
                    Runnable runnable = ScrollableViewGroup.this.mRunnableMoveTimeout;
                    if (result) {
                        i = 500;
                    } else {
                        i = 0;
                    }
                    handler.postDelayed(runnable, i + ScrollableViewGroup.this.MOVE_TIME_OUT);
                }
            }

            @Override
            public void onTouchActionDown() {
                // A new touch stops any programmatic scroll still pending, so the finger takes
                // over at once.
                ScrollableViewGroup.this.isFlinging = false;
                ScrollableViewGroup.this.isScrollingDueToTouch = true;
                ScrollableViewGroup.this.getHorizontalScrollView().doCancelPendingScrolling();
            }

            @Override
            public void onTouchActionUp(boolean flingContinues) {
                // If a fling follows the release, onFlingFinish does this work when the fling
                // ends.
                if (!flingContinues) {
                    ScrollableViewGroup.this.isScrollingDueToTouch = false;
                    boolean result = ScrollableViewGroup.this.applySpringEffect();
                    int i;
                    ScrollableViewGroup.this.isSpringEffectApplied = result;
                    if (!flingContinues) {
                        Handler handler = ScrollableViewGroup.this.mH;
                        Runnable runnable = ScrollableViewGroup.this.mRunnableMoveTimeout;
                        if (result) {
                            i = 500;
                        } else {
                            i = 0;
                        }
                        handler.postDelayed(runnable, i + ScrollableViewGroup.this.MOVE_TIME_OUT);
                    }
                }
            }
        };
        this.mContext = context;
    }

    /**
     * Defaults that subclasses may override; the constructor and onLayout read them, so they
     * should return constant values.
     */
    protected ScrollRotationConfiguration getScrollRotationConfiguration() {
        return ScrollRotationConfiguration.SCROLL_ROTATION_DISABLED;
    }

    protected ScrollSpacingConfiguration getScrollSpacingConfiguration() {
        return ScrollSpacingConfiguration.EQUAL_SPACING_ENABLED;
    }

    protected PlaceHolderConfiguration getPlaceHolderConfiguration() {
        return PlaceHolderConfiguration.PLACE_HOLDER_DASHES_ENABLED;
    }

    protected SpringEffectConfiguration getSpringEffectConfiguration() {
        return SpringEffectConfiguration.SPRING_EFFECT_SCROLL_BACK;
    }

    protected DashScalingConfiguration getDashScalingConfiguration() {
        return DashScalingConfiguration.DASH_SCALING_LOCKED;
    }

    protected ScrollVelocityConfiguration getScrollVelocityConfiguration() {
        return ScrollVelocityConfiguration.CONSTRAINED_VELOCITY_ENABLED;
    }

    /**
     * Portrait means the display is taller than it is wide.
     */
    protected int getEmptyPlaceHoldersCount() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return getEmptyPlaceHoldersCount(metrics.heightPixels > metrics.widthPixels);
    }

    /**
     * Portrait gives 5, or 3 without spring scroll-back; landscape gives 7 with spring
     * scroll-back, otherwise 5. With the defaults, the difference between the orientations is 2.
     */
    protected int getEmptyPlaceHoldersCount(boolean isPortraitMode) {
        int i = 5;
        if (isPortraitMode) {
            if (getSpringEffectConfiguration() != SpringEffectConfiguration.SPRING_EFFECT_SCROLL_BACK) {
                i = 3;
            }
        } else if (getSpringEffectConfiguration() == SpringEffectConfiguration.SPRING_EFFECT_SCROLL_BACK) {
            i = 7;
        }
        return i;
    }

    /**
     * Without rotation, the width is recomputed from the live scrollable count, for example 17 ×
     * 120 = 2040; with rotation, the precomputed maximum is kept.
     */
    private int getGroupBarWidth() {
        if (this.mScrollRotationConfig != ScrollRotationConfiguration.SCROLL_ROTATION_ENABLED) {
            this.mScrollXMax = this.W * getScrollableCount();
        }
        return this.mScrollXMax;
    }

    /**
     * Must be called by the subclass once getChildWidth can answer. With rotation, the middle is
     * the largest multiple of W up to 21474 (W = 120 gives 21360), and the max is twice that,
     * rounded down to a multiple of W. The callback is registered here and the
     * static-transformation hook is switched on.
     */
    protected final void postConstructionInitialize() {
        this.W = getChildWidth();
        if (this.mScrollRotationConfig == ScrollRotationConfiguration.SCROLL_ROTATION_ENABLED) {
            this.mScrollXBase = 0;
            this.mScrollXMiddle = (21474 / this.W) * this.W;
            this.mScrollXMax = ((this.mScrollXMiddle * 2) / this.W) * this.W;
        } else {
            this.mScrollXBase = 0;
            this.mScrollXMiddle = 0;
        }
        setOnClickListener(this);
        registerCallback(this.mChildStateListener);
        this.mLastPageSeletionTime = System.currentTimeMillis();
        setStaticTransformationsEnabled(true);
    }

    /**
     * Absolute difference below NEGLECTABLE.
     */
    private static boolean doubleEquals(double a, double b) {
        return Math.abs(a - b) < NEGLECTABLE;
    }

    /**
     * Acts only on a real transition; JUST_STARTED counts as not deflated, so passing false leaves
     * it. It stamps each scrollable with the current time and zero velocity and remembers its
     * present scale, so the next scaling passes accelerate from rest and can measure their
     * progress.
     */
    private void setIconInflationStateChanged(boolean inflation) {
        boolean stateChanged = false;
        if (inflation && this.mState != State.STATE_INFLATED_ICONS) {
            this.mState = State.STATE_INFLATED_ICONS;
            stateChanged = true;
        } else if (!(inflation || this.mState == State.STATE_DEFLATED_ICONS)) {
            this.mState = State.STATE_DEFLATED_ICONS;
            stateChanged = true;
        }
        if (stateChanged) {
            this.mAnimGroupBoxes = getAllScrollableViews();
            double animBegTime = System.currentTimeMillis();
            for (AbsScrollableView box : this.mAnimGroupBoxes) {
                box.setScaleTime(animBegTime);
                box.setScaleVelocity(0.0d);
                this.mInitialScale.put(box, box.getScale());
            }
            repaint();
        }
    }

    /**
     * First relayouts the slots for the scroll position. On the very first pass it only switches
     * to deflated and returns true, so draw() requests another frame. Otherwise it moves each
     * box's scale towards its target and returns whether any box is still moving.
     */
    private boolean computeGroupBoxScalingFactor(double scrollX) {
        this.mAnimGroupBoxes = getAllScrollableViews();
        rotateItemsOnScrolling(scrollX);
        boolean animationModeEnabled = this.mState == State.STATE_JUST_STARTED;
        if (animationModeEnabled) {
            setIconInflationStateChanged(false);
        } else {
            double scaleMin;
            double scaleMax;
            double hsViewWidth = getHorizontalScrollView_width();
            double t = System.currentTimeMillis();
            if (this.mState == State.STATE_DEFLATED_ICONS) {
                scaleMin = this.SCALE_DEFLATED_MIN;
                scaleMax = this.SCALE_DEFLATED_MAX;
            } else {
                scaleMin = this.SCALE_INFLATED_MIN;
                scaleMax = this.SCALE_INFLATED_MAX;
            }
            // Both states derive their acceleration from the same base: 3× in the deflated state
            // and 200× in the inflated one.
            double baseAcceleration = 2.0d * (scaleMax - scaleMin) / 640000.0d;
            for (AbsScrollableView box : this.mAnimGroupBoxes) {
                double ACCELERATION;
                double x1;
                double x0 = box.getScale();
                double v0 = box.getScaleVelocity();
                double t0 = box.getScaleTime();
                if (this.mState == State.STATE_DEFLATED_ICONS) {
                    ACCELERATION = baseAcceleration * 3.0d;
                    if (isSelected(box)) {
                        // Deflated: only the selected box grows to the maximum and every other box
                        // shrinks to the minimum.
                        x1 = scaleMax;
                    } else {
                        x1 = scaleMin;
                    }
                } else {
                    // target scale peaks at the center of the visible area and falls off towards both edges
                    ACCELERATION = baseAcceleration * 200.0d;
                    // The box center in screen pixels. The target rises linearly from scaleMin at
                    // the left screen edge to scaleMax at the center and falls back at the right
                    // edge; for example, on a 1080-pixel screen a center at 270 targets halfway
                    // between min and max. It is not clamped, so a box centered off screen gets a
                    // target below scaleMin.
                    double left = 0.0d - scrollX + (box.getPreTransformedLeft() + box.getPreTransformedRight()) / 2;
                    if (left < hsViewWidth / 2.0d) {
                        x1 = scaleMin + (scaleMax - scaleMin) / (hsViewWidth / 2.0d - 0.0d) * (left - 0.0d);
                    } else {
                        x1 = scaleMax + (scaleMin - scaleMax) / (hsViewWidth - hsViewWidth / 2.0d) * (left - hsViewWidth / 2.0d);
                    }
                }
                // Boxes within NEGLECTABLE of their target are left untouched, stamp and velocity
                // included.
                if (!doubleEquals(x0, x1)) {
                    double unit_vec = (x1 - x0) / Math.abs(x1 - x0);
                    double a = ACCELERATION * unit_vec;
                    double dt = t - t0;
                    double v = v0 + (a * dt);
                    // The position advances by v0 * dt from the stored scale; the acceleration
                    // only raises v, which the next frame uses.
                    double x = v0 * dt + x0 + 0.0d * a * (dt * dt);
                    // While the step has not passed the target and the scale is not below the
                    // minimum, the box keeps animating unless its scale is locked. Otherwise it
                    // snaps to the target with zero velocity.
                    if (Math.abs(x - x0) < Math.abs(x1 - x0) && x0 > scaleMin - NEGLECTABLE) {
                        if (!box.isScalingLocked()) {
                            animationModeEnabled |= true;
                        }
                    } else {
                        x = x1;
                        v = 0.0d;
                    }
                    // Intensity is the fraction of the way from the initial scale to the target,
                    // for example 0.6 towards 1.0 at 0.8 gives 0.5. It is 1 when no initial scale
                    // is stored, and in the deflated state for the selected box.
                    double intensity = 1.0d;
                    Double obScaleAtBegining = this.mInitialScale.get(box);
                    boolean selected = isSelected(box);
                    if (!(obScaleAtBegining == null || (this.mState == State.STATE_DEFLATED_ICONS && selected))) {
                        double scaleAtBegining = obScaleAtBegining;
                        if (x1 != scaleAtBegining) {
                            intensity = (x - scaleAtBegining) / (x1 - scaleAtBegining);
                        }
                    }
                    // Reaching the target clears the stored initial scale, so later passes report
                    // full intensity.
                    if (doubleEquals(intensity, 1.0d)) {
                        this.mInitialScale.put(box, null);
                    }
                    // Non-selected boxes shrinking in the deflated state report the inverse
                    // fraction.
                    if (this.mState == State.STATE_DEFLATED_ICONS && !isSelected(box)) {
                        intensity = 1.0d - intensity;
                    }
                    box.setIntensity(intensity);
                    box.setScale(x);
                    box.setScaleVelocity(v);
                    box.setScaleTime(t);
                }
            }
            if (this.mScrollSpacingConfiguration == ScrollSpacingConfiguration.EQUAL_SPACING_ENABLED) {
                animationModeEnabled |= balanceInterSpacing(scrollX, t);
            }
        }
        return animationModeEnabled;
    }

    /**
     * Uses the full display width, not the scroll view's measured width.
     */
    int getHorizontalScrollView_width() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Shifts the boxes on both sides of the centered box so that the visible gaps between scaled boxes stay equal.
     */
    private boolean balanceInterSpacing(double scrollX, double t) {
        int i;
        GroupBarHorizontalScrollView hsView = getHorizontalScrollView();
        double hsViewWidth = getHorizontalScrollView_width();
        boolean animationModeEnabled = false;
        AbsScrollableView[] sortedBoxes = new AbsScrollableView[this.mAnimGroupBoxes.size()];
        for (i = 0; i < sortedBoxes.length; i++) {
            sortedBoxes[i] = this.mAnimGroupBoxes.get(i);
        }
        // Relies on AbsScrollableView being Comparable; the box order comes from its compareTo.
        Arrays.sort(sortedBoxes);
        int idxMiddle = 0;
        i = 0;
        while (i < sortedBoxes.length) {
            AbsScrollableView box = sortedBoxes[i];
            // idxMiddle ends at the last box whose center is at or left of the screen center, or 0
            // if there is none.
            if (!((0.0d - scrollX) + ((box.getLeft() + box.getRight()) / 2) <= hsViewWidth / 2.0d)) {
                break;
            }
            idxMiddle = i;
            i++;
        }
        AbsScrollableView boxInMiddle = sortedBoxes[idxMiddle];
        // When a different box becomes the middle, the scroll moves by that box's old offset, so
        // it stays where it was on screen once its offset is reset to zero.
        if (this.mLastBoxInMiddle != boxInMiddle) {
            hsView.doScrollTo((int) (scrollX - boxInMiddle.getTransformX()), 0);
            this.mLastBoxInMiddle = boxInMiddle;
        }
        boxInMiddle.setTransform(0, 0);
        int INTER_PADDING = boxInMiddle.getPaddingInfo();
        double BITMAP_WIDHT_TO_BOX_WIDTH = boxInMiddle.getDrawingAreaWidthToMaxWidthRatio();
        // Going right, each box is placed so that the gap between the visible drawing areas of
        // neighbors equals the padding. For example, with 120-pixel boxes, ratio 0.8, scale 1
        // (12-pixel insets), right edge 420 and padding 40: 420 - 12 + 40 - 12 - 420 = 16.
        // Negative results are clamped to 0, so boxes on the right only move further right.
        i = idxMiddle + 1;
        while (i < sortedBoxes.length) {
            AbsScrollableView lastBox = sortedBoxes[i - 1];
            AbsScrollableView box = sortedBoxes[i];
            double s1 = BITMAP_WIDHT_TO_BOX_WIDTH * lastBox.getScale();
            double s2 = BITMAP_WIDHT_TO_BOX_WIDTH * box.getScale();
            double width1 = lastBox.getWidth();
            double width2 = box.getWidth();
            int padding1 = (int) ((width1 - (width1 * s1)) / 2.0d);
            int boxLeft = ((((lastBox.getPreTransformedRight() + lastBox.getTransformX()) - padding1) + INTER_PADDING) - ((int) ((width2 - (width2 * s2)) / 2.0d))) - box.getPreTransformedLeft();
            if (boxLeft < 0) {
                boxLeft = 0;
            }
            box.setTransform(boxLeft, 0);
            i++;
        }
        // Going left, mirrored: the offset is derived from the neighbor on the right and clamped
        // to 0 or below, so boxes on the left only move further left.
        for (i = idxMiddle - 1; i >= 0; i--) {
            AbsScrollableView lastBox = sortedBoxes[i + 1];
            AbsScrollableView box = sortedBoxes[i];
            double s1 = BITMAP_WIDHT_TO_BOX_WIDTH * lastBox.getScale();
            double s2 = BITMAP_WIDHT_TO_BOX_WIDTH * box.getScale();
            double width1 = lastBox.getWidth();
            double width2 = box.getWidth();
            int padding1 = (int) ((width1 - (width1 * s1)) / 2.0d);
            int boxRight = (((((lastBox.getPreTransformedLeft() + lastBox.getTransformX()) + padding1) - INTER_PADDING) + ((int) ((width2 - (width2 * s2)) / 2.0d))) - box.getPreTransformedRight());
            if (boxRight > 0) {
                boxRight = 0;
            }
            box.setTransform(boxRight, 0);
        }
        return animationModeEnabled;
    }

    @Override
    public void draw(Canvas canvas) {
        // Scales are recomputed before super.draw, so children draw at their new scale. Animations
        // step afterwards, so getChildStaticTransformation during this draw uses the previous
        // frame's values.
        boolean animating = false;
        GroupBarHorizontalScrollView hsView = getHorizontalScrollView();
        double scrollX = hsView.getCurrentScrollX();
        boolean result = computeGroupBoxScalingFactor(scrollX);
        super.draw(canvas);
        if (result) {
            repaint();
        }
        // The label follows the box that is largest now; it only shows while the icons are
        // inflated.
        AbsScrollableView absScrollableView = findLargestInSize();
        if (absScrollableView instanceof ScrollableView) {
            ScrollableView largest = (ScrollableView) absScrollableView;
            GroupBoxModel pageState = largest.getModel();
            String title = pageState.getName();
            int color = pageState.getColor();
            // An empty model or a non-editable group gets color -1 for the label.
            if (getGroupBarModel().size() == 0 || !pageState.isEditable()) {
                color = -1;
            }
            boolean iconsInflated = this.mState == State.STATE_INFLATED_ICONS;
            showSelectedBoxLabelOverlay(iconsInflated, title, color);
        }
        // Every animation is stepped even after one has returned true, since |= does not
        // short-circuit.
        for (AbsScrollableAnimation animation : this.mAnimations) {
            animating |= animation.doAnimation();
        }
        if (animating) {
            repaint();
        }
    }

    /**
     * Null-safe equality: two nulls are equal, one null is not, and otherwise c1.equals(c2)
     * decides.
     */
    public static boolean isEqual(GroupBoxModel c1, GroupBoxModel c2) {
        boolean result = true;
        if (c1 != c2) {
            boolean c1NotNull;
            if (c1 != null) {
                c1NotNull = true;
            } else {
                c1NotNull = false;
            }
            boolean c2NotNull;
            if (c2 != null) {
                c2NotNull = true;
            } else {
                c2NotNull = false;
            }
            if (c1NotNull & c2NotNull) {
                result = c1.equals(c2);
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (this.mLayoutInitialized) {
            // Later passes do work only after a place-holder adjustment. They rescale, then select
            // the largest group at once and again smoothly 100 ms later, so the second pass sees
            // the settled scales.
            if (this.m_is_adjusted) {
                GroupBarHorizontalScrollView hsView = getHorizontalScrollView();
                hsView.setRestrictedVelocityEnabled(getScrollVelocityConfiguration() == ScrollVelocityConfiguration.CONSTRAINED_VELOCITY_ENABLED);
                double scrollX = hsView.getCurrentScrollX();
                computeGroupBoxScalingFactor(scrollX);
                this.mH.post(new Runnable() {
                    @Override
                    public void run() {
                        ScrollableViewGroup.this.selectTheLargestGroup(false);
                        ScrollableViewGroup.this.mH.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ScrollableViewGroup.this.selectTheLargestGroup(true);
                            }
                        }, 100);
                    }
                });
                this.m_is_adjusted = false;
            }
        } else {
            int count = getScrollableCount();
            for (int seq = 0; seq < count; seq++) {
                AbsScrollableView child = getScrollableAt(seq);
                if (child.getVisibility() != 8) {
                    int childWidth = getChildWidth();
                    int childHeight = getChildHeight();
                    int childLeft = this.mScrollXMiddle + (seq * childWidth);
                    int childTop = ((t + b) / 2) - (childHeight / 2);
                    this.mChildTop = childTop;
                    child.setPreTransformedLayout(childLeft, childTop, childWidth + childLeft, childHeight + childTop);
                }
            }
            selectTheLargestGroup(false);
            this.mH.post(new Runnable() {
                @Override
                public void run() {
                    ScrollableViewGroup.this.adjustEmptyPlaceHolders();
                    if (ScrollableViewGroup.this.m_is_adjusted) {
                        ScrollableViewGroup.this.requestLayout();
                    }
                }
            });
        }
        this.mLayoutInitialized = true;
    }

    /**
     * Only adjusts the place holders; adding or removing views requests a layout, and onLayout
     * then reacts to m_is_adjusted.
     */
    public void notifyConfigurationChanged(Configuration newConfig) {
        adjustEmptyPlaceHolders();
    }

    /**
     * Removes the extra landscape place holders on both ends in portrait mode and puts them back in landscape mode.
     */
    private void adjustEmptyPlaceHolders() {
        boolean adjusted = false;
        boolean isPortraitMode = getResources().getDisplayMetrics().heightPixels > getResources().getDisplayMetrics().widthPixels;
        int MAX_LANDSCAPE = getEmptyPlaceHoldersCount(false);
        int MAX_PORTRAIT = getEmptyPlaceHoldersCount(true);
        // With the defaults, 7 - 5 = 2 views are moved at each end; the saved arrays are sized
        // once, on the first call.
        int DIFF = MAX_LANDSCAPE - MAX_PORTRAIT;
        int childCount = getChildCount();
        if (this.m_saved_landscape_extras_L == null) {
            this.m_saved_landscape_extras_L = new EmptyPlaceHolderView[DIFF];
        }
        if (this.m_saved_landscape_extras_R == null) {
            this.m_saved_landscape_extras_R = new EmptyPlaceHolderView[DIFF];
        }
        int countL = 0;
        int countR = 0;
        int i = childCount - 1;
        // Counts the unbroken run of place holders at the right end, then at the left end.
        while (i >= 0 && (getChildAt(i) instanceof EmptyPlaceHolderView)) {
            countR++;
            i--;
        }
        for (i = 0; i < childCount && (getChildAt(i) instanceof EmptyPlaceHolderView); i++) {
            countL++;
        }
        if (isPortraitMode) {
            // Takes place holders out only when the right end still has the full landscape run;
            // [0] holds the last child.
            if (countR == MAX_LANDSCAPE) {
                for (i = 0; i < DIFF; i++) {
                    this.m_saved_landscape_extras_R[i] = (EmptyPlaceHolderView) getChildAt((childCount - 1) - i);
                }
                for (i = 0; i < DIFF; i++) {
                    removeView(this.m_saved_landscape_extras_R[i]);
                    adjusted = true;
                }
            }
            if (countL == MAX_LANDSCAPE) {
                for (i = 0; i < DIFF; i++) {
                    this.m_saved_landscape_extras_L[i] = (EmptyPlaceHolderView) getChildAt(i);
                }
                for (i = 0; i < DIFF; i++) {
                    removeView(this.m_saved_landscape_extras_L[i]);
                    adjusted = true;
                }
            }
            this.EMPTY_PLACE_HOLDERS = MAX_PORTRAIT;
        } else {
            // Restores only when the portrait run is present and views were saved, then clears the
            // saved slots so they are not added twice.
            if (countR == MAX_PORTRAIT && this.m_saved_landscape_extras_R[0] != null) {
                for (i = 0; i < DIFF; i++) {
                    addView(this.m_saved_landscape_extras_R[i], getChildCount());
                    this.m_saved_landscape_extras_R[i] = null;
                    adjusted = true;
                }
            }
            if (countL == MAX_PORTRAIT && this.m_saved_landscape_extras_L[0] != null) {
                // Inserting at 0 from the last saved index down puts the left-end views back in
                // their original order.
                for (i = DIFF - 1; i >= 0; i--) {
                    addView(this.m_saved_landscape_extras_L[i], 0);
                    this.m_saved_landscape_extras_L[i] = null;
                    adjusted = true;
                }
            }
            this.EMPTY_PLACE_HOLDERS = MAX_LANDSCAPE;
        }
        this.m_is_adjusted = adjusted;
    }

    @Override
    protected void onFinishInflate() {
        Log.d("ScrollableViewGroup", "onFinishInflate: " + this);
        if (!mInonFinishInflate) {
            mInonFinishInflate = true;
            super.onFinishInflate();
            GroupBarModel pageStates = getGroupBarModel();
            float[] dashScaling = new float[]{0.6111f, 0.6296f, 0.6666f, 0.7777f, 0.8148f};
            int EMPTY_PLACE_HOLDERS_COUNT = getEmptyPlaceHoldersCount(false);
            int i;
            if (this.mPlaceHolderConfiguration == PlaceHolderConfiguration.PLACE_HOLDER_DASHES_ENABLED) {
                for (i = 0; i < EMPTY_PLACE_HOLDERS_COUNT; i++) {
                    EmptyPlaceHolderView emptyPlaceHolderView = EmptyPlaceHolderView.createEmptyBoxView(this.mContext);
                    if (this.mDashScalingConfiguration == DashScalingConfiguration.DASH_SCALING_LOCKED) {
                        int idx = (dashScaling.length - EMPTY_PLACE_HOLDERS_COUNT) + i;
                        if (idx < 0) {
                            idx = 0;
                        }
                        emptyPlaceHolderView.setScale(dashScaling[idx]);
                        emptyPlaceHolderView.lockScale();
                    }
                    addScrollable(emptyPlaceHolderView);
                }
            }
            // The model's callback state is reset before the boxes are built from it.
            getGroupBarModel().resetCallback();
            int size = pageStates.size();
            for (i = 0; i < size; i++) {
                GroupBoxModel appPageState = pageStates.getGroupBoxModel(i);
                addGroupBox(appPageState);
            }
            if (this.mPlaceHolderConfiguration == PlaceHolderConfiguration.PLACE_HOLDER_DASHES_ENABLED) {
                for (i = 0; i < EMPTY_PLACE_HOLDERS_COUNT; i++) {
                    EmptyPlaceHolderView emptyPlaceHolderView = EmptyPlaceHolderView.createEmptyBoxView(this.mContext);
                    if (this.mDashScalingConfiguration == DashScalingConfiguration.DASH_SCALING_LOCKED) {
                        int idx = (dashScaling.length - i) - 1;
                        if (idx < 0) {
                            idx = 0;
                        }
                        emptyPlaceHolderView.setScale(dashScaling[idx]);
                        emptyPlaceHolderView.lockScale();
                    }
                    addScrollable(emptyPlaceHolderView);
                }
            }
            mInonFinishInflate = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int i = 0;
        int PADDING_ABOVE_GROUP_BOXES = getChildHeight() / 10;
        int PADDING_BELOW_GROUP_BOXES = getChildHeight() / 10;
        int count = getScrollableCount();
        while (i < count) {
            View child = getChildAt(i);
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getChildWidth(), MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getChildHeight(), MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            i++;
        }
        setMeasuredDimension(getGroupBarWidth(), (getChildHeight() + PADDING_ABOVE_GROUP_BOXES) + PADDING_BELOW_GROUP_BOXES);
    }

    public ScrollableView addGroupBox(GroupBoxModel pageState) {
        int newSeqNo = getScrollableCount();
        return addGroupBox(pageState, newSeqNo);
    }

    /**
     * The starting scale depends on the current state and on whether this is the selected model.
     * The view is inserted at seq when that is a valid child index, otherwise appended. A null
     * model (the plus box) or an editable one also becomes a drop target when a drag controller is
     * set.
     */
    public ScrollableView addGroupBox(GroupBoxModel pageState, int seq) {
        double unselectedScale;
        double selectedScale;
        ScrollableView scrollableView = createFromGroupBoxModel(pageState);
        if (this.mState == State.STATE_DEFLATED_ICONS) {
            unselectedScale = this.SCALE_DEFLATED_MIN;
            selectedScale = this.SCALE_DEFLATED_MAX;
        } else {
            unselectedScale = this.SCALE_INFLATED_MIN;
            selectedScale = this.SCALE_INFLATED_MAX;
        }
        GroupBarModel childCollectionInfo = getGroupBarModel();
        GroupBoxModel selectedGroupBoxModel = childCollectionInfo.getSelectedGroupBoxModel();
        if (isEqual(pageState, selectedGroupBoxModel)) {
            scrollableView.setScale(selectedScale);
        } else {
            scrollableView.setScale(unselectedScale);
        }
        if (seq < getChildCount() && seq >= 0) {
            addView(scrollableView, seq);
        } else {
            addView(scrollableView);
        }
        if (this.mDragController != null) {
            scrollableView.setDragController(this.mDragController);
            if (pageState == null || pageState.isEditable()) {
                this.mDragController.addDropTarget(scrollableView);
            }
        }
        // Keeps the current horizontal bounds and takes the top from the last full layout pass.
        scrollableView.setPreTransformedLayout(scrollableView.getLeft(), this.mChildTop, scrollableView.getRight(), this.mChildTop + scrollableView.getHeight());
        getHorizontalScrollView();
        repaint();
        return scrollableView;
    }

    public void addScrollable(AbsScrollableView absScrollableView) {
        int newSeqNo = getScrollableCount();
        addScrollable(absScrollableView, newSeqNo);
    }

    /**
     * Like addGroupBox for any scrollable, but with no drag wiring; selection comes from the
     * subclass's isSelected.
     */
    public void addScrollable(AbsScrollableView absScrollableView, int seq) {
        double unselectedScale;
        double selectedScale;
        if (this.mState == State.STATE_DEFLATED_ICONS) {
            unselectedScale = this.SCALE_DEFLATED_MIN;
            selectedScale = this.SCALE_DEFLATED_MAX;
        } else {
            unselectedScale = this.SCALE_INFLATED_MIN;
            selectedScale = this.SCALE_INFLATED_MAX;
        }
        if (isSelected(absScrollableView)) {
            absScrollableView.setScale(selectedScale);
        } else {
            absScrollableView.setScale(unselectedScale);
        }
        if (seq < getChildCount() && seq >= 0) {
            addView(absScrollableView, seq);
        } else {
            addView(absScrollableView);
        }
        absScrollableView.setPreTransformedLayout(absScrollableView.getLeft(), this.mChildTop, absScrollableView.getRight(), this.mChildTop + absScrollableView.getHeight());
        repaint();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Passes the controller to the existing scrollables; boxes added later get it in addGroupBox.
     * Only later boxes are registered as drop targets here.
     */
    public void setDragController(DragController dragController) {
        this.mDragController = dragController;
        for (AbsScrollableView absScrollableView : getAllScrollableViews()) {
            absScrollableView.setDragController(this.mDragController);
        }
    }

    /**
     * Keeps only group boxes among the scrollables, leaving out place holders and any box marked
     * not scrollable, such as the plus box while it floats.
     */
    public ArrayList<ScrollableView> getAllGroupBoxViews() {
        ArrayList<ScrollableView> list = new ArrayList<>();
        int childCount = getScrollableCount();
        for (int i = 0; i < childCount; i++) {
            View v = getScrollableAt(i);
            if (v instanceof ScrollableView) {
                ScrollableView scrollableView = (ScrollableView) v;
                list.add(scrollableView);
            }
        }
        return list;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        }
        return false;
    }

    /**
     * Inflated: the scrollable with the largest scale, the first one winning ties, which may be a
     * place holder. Otherwise: the box bound to the selected model. It returns null when there are
     * no scrollables or no box matches, so callers check the type.
     */
    private AbsScrollableView findLargestInSize() {
        AbsScrollableView boxLargest = null;
        GroupBarModel childCollectionInfo = getGroupBarModel();
        GroupBoxModel selectedGroupBoxModel = childCollectionInfo.getSelectedGroupBoxModel();
        for (AbsScrollableView box : getAllScrollableViews()) {
            if (this.mState == State.STATE_INFLATED_ICONS) {
                if (boxLargest == null) {
                    boxLargest = box;
                } else if (boxLargest.getScale() < box.getScale()) {
                    boxLargest = box;
                }
            } else if (box instanceof ScrollableView) {
                ScrollableView gBox = (ScrollableView) box;
                if (isEqual(gBox.getModel(), selectedGroupBoxModel)) {
                    boxLargest = box;
                    break;
                }
            }
        }
        return boxLargest;
    }

    public void selectTheLargestGroup(boolean smoothScrolling) {
        selectTheLargestGroup(smoothScrolling, true);
    }

    /**
     * Does nothing when the largest scrollable is not a group box.
     */
    public void selectTheLargestGroup(boolean smoothScrolling, boolean canMakeSelection) {
        AbsScrollableView absScrollableView = findLargestInSize();
        if (absScrollableView instanceof ScrollableView) {
            ScrollableView gBox = (ScrollableView) absScrollableView;
            selectGroup(gBox, smoothScrolling, canMakeSelection);
        }
    }

    public void selectGroup(ScrollableView groupBox, boolean smoothScrolling) {
        selectGroup(groupBox, smoothScrolling, true);
    }

    /**
     * mLastCenteredView acts as a token: a pending runnable for an older selection stops at once.
     * The target scroll centers the box, for example pre-transformed left 1200, screen 1080 and
     * width 120 give 1200 - 540 + 60 = 720. Nothing scrolls when the view is already there.
     */
    public void selectGroup(final ScrollableView groupBox, final boolean smoothScrolling, boolean canMakeSelection) {
        GroupBoxModel pageState = groupBox.getModel();
        this.mLastCenteredView = groupBox;
        GroupBarModel childCollectionInfo = getGroupBarModel();
        GroupBoxModel selectedGroupBoxModel = childCollectionInfo.getSelectedGroupBoxModel();
        if (!isEqual(selectedGroupBoxModel, pageState) && canMakeSelection) {
            childCollectionInfo.selectGroupBox(pageState);
        }
        final GroupBarHorizontalScrollView hsView = getHorizontalScrollView();
        final int hsViewWidth = getResources().getDisplayMetrics().widthPixels;
        final int boxLargestWidth = groupBox.getPreTransformedRight() - groupBox.getPreTransformedLeft();
        int newScrollX = (groupBox.getPreTransformedLeft() - (hsViewWidth / 2)) + (boxLargestWidth / 2);
        int oldScrollX = hsView.getScrollX();
        if (oldScrollX != newScrollX) {
            int SCALE_ANIM_LEN = 650;
            final Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    if (ScrollableViewGroup.this.mLastCenteredView == groupBox) {
                        int scrollX;
                        // Smooth mode scrolls only when more than 2 pixels off. It runs once now
                        // and again after 650 ms, so it also lands once the scale animation has
                        // settled.
                        if (smoothScrolling) {
                            scrollX = (groupBox.getPreTransformedLeft() - (hsViewWidth / 2)) + (boxLargestWidth / 2);
                            if (Math.abs((ScrollableViewGroup.this.getLeft() + scrollX) - hsView.getScrollX()) > 2) {
                                hsView.doSmoothScrollTo(ScrollableViewGroup.this.getLeft() + scrollX, 0);
                            }
                            return;
                        }
                        // Instant mode uses the box's current left and re-posts itself until the
                        // scroll view reports the target, clamped between 0 and the scrollable
                        // range.
                        scrollX = (groupBox.getLeft() - (hsViewWidth / 2)) + (boxLargestWidth / 2);
                        hsView.doScrollTo(ScrollableViewGroup.this.getLeft() + scrollX, 0);
                        // If the scroll view did not take the position, clamped to what it can
                        // scroll as its scrollTo clamps, this tries again on the next message.
                        if (hsView.getScrollX() != Math.max(0, Math.min(ScrollableViewGroup.this.getLeft() + scrollX, ScrollableViewGroup.this.getWidth() - hsView.getWidth()))) {
                            ScrollableViewGroup.this.mH.post(this);
                        }
                    }
                }
            };
            runnable.run();
            if (smoothScrolling) {
                postDelayed(runnable, SCALE_ANIM_LEN);
            }
        }
        invalidate();
    }

    /**
     * Looked up once in the hosting Activity, so the context must be an Activity; a null result is
     * looked up again on the next call.
     */
    private TextView getSelectedBoxLabelOverlay() {
        if (this.mSelectedBoxLabelOverlay != null) {
            return this.mSelectedBoxLabelOverlay;
        }
        this.mSelectedBoxLabelOverlay = (TextView) ((Activity) this.mContext).findViewById(GroupBarResources.R.id.group_bar_selected_label_text);
        return this.mSelectedBoxLabelOverlay;
    }

    /**
     * Returns early when visibility, color and text all match the last call. Showing fades in only
     * on a hidden-to-visible change; hiding sets INVISIBLE and plays the fade-out whenever any
     * value changed. The stored state is updated even when no label view exists.
     */
    private void showSelectedBoxLabelOverlay(boolean visible, String newLabel, int color) {
        TextView textView = getSelectedBoxLabelOverlay();
        if (textView != null) {
            if (this.mSelectedBoxLabelOverlay_state_visible == visible && this.mSelectedBoxLabelOverlay_state_color == color && this.mSelectedBoxLabelOverlay_state_label.equals(newLabel)) {
                return;
            }
            Animation animation = null;
            if (this.mSelectedBoxLabelOverlay_state_color != color) {
                textView.setTextColor(color);
            }
            if (newLabel != null) {
                textView.setText(newLabel);
            }
            if (visible) {
                if (!this.mSelectedBoxLabelOverlay_state_visible) {
                    textView.setVisibility(View.VISIBLE);
                    animation = AnimationUtils.loadAnimation(this.mContext, GroupBarResources.R.anim.fade_in);
                }
            } else {
                textView.setVisibility(View.INVISIBLE);
                animation = AnimationUtils.loadAnimation(this.mContext, GroupBarResources.R.anim.fade_out);
            }
            if (animation != null) {
                textView.setAnimation(animation);
                animation.startNow();
            }
        }
        this.mSelectedBoxLabelOverlay_state_visible = visible;
        this.mSelectedBoxLabelOverlay_state_label = newLabel;
        this.mSelectedBoxLabelOverlay_state_color = color;
    }

    /**
     * Hooks read by the move-timeout runnable; returning false leaves the scroll where the user
     * released it.
     */
    protected boolean autoAlignGroupsAfterScroll() {
        return true;
    }

    protected boolean autoAlignGroupsAfterSpringEffect() {
        return true;
    }

    /**
     * Model index to child index, for example 2 + 5 leading place holders = 7; it uses the count
     * for the current orientation.
     */
    private int convert_AppPageSeq_to_childViewSeq(int appPageSequence) {
        return this.mPlaceHolderConfiguration == PlaceHolderConfiguration.PLACE_HOLDER_DASHES_ENABLED ? appPageSequence + this.EMPTY_PLACE_HOLDERS : appPageSequence;
    }

    /**
     * Walks slots from the scroll position: with W = 120, 10 scrollables and scrollX 250, the
     * first slot is child 2 at left 240, the next child 3 at 360. Without rotation, ptr wraps at W
     * × count, so every child ends up at seq × W. With rotation, the child indexes wrap while ptr
     * keeps growing, so children follow the scroll.
     */
    private void rotateItemsOnScrolling(double scrollX) {
        int count = getScrollableCount();
        int ptr = (int) scrollX;
        for (int i = 0; i < count; i++) {
            int W = getChildWidth();
            int seqNo = ((ptr - this.mScrollXBase) / W) % count;
            int left = ptr - ((ptr - this.mScrollXBase) % W);
            ptr += getChildWidth();
            if (this.mScrollRotationConfig == ScrollRotationConfiguration.SCROLL_ROTATION_DISABLED) {
                ptr %= W * count;
            }
            if (seqNo >= 0 && seqNo < count) {
                AbsScrollableView child = getScrollableAt(seqNo);
                if (child != null) {
                    int childWidth = getChildWidth();
                    int childHeight = getChildHeight();
                    int childLeft = left;
                    int childTop = child.getPreTransformedTop();
                    child.setPreTransformedLayout(childLeft, childTop, childLeft + childWidth, childTop + childHeight, true);
                }
            }
        }
    }

    /**
     * Every redraw request in this class goes through invalidate.
     */
    private void repaint() {
        invalidate();
    }

    public NewGroupBoxCreationState getNewGroupBoxCreationState() {
        return this.mNewGroupBoxCreationState;
    }

    public void setNewGroupBoxCreationState(NewGroupBoxCreationState newState) {
        this.mNewGroupBoxCreationState = newState;
    }

    /**
     * The plus box is offered only while the selected group is non-editable; a selected model must
     * exist.
     */
    protected boolean canDisplayPlusIcon() {
        GroupBoxModel selectedGroupBoxModel = getGroupBarModel().getSelectedGroupBoxModel();
        return !selectedGroupBoxModel.isEditable();
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        this.mTouchState = TouchState.DOWN;
        setIconInflationStateChanged(false);
        GroupBoxTitlesView groupBoxTitlesView = (GroupBoxTitlesView) ((Activity) this.mContext).findViewById(GroupBarResources.R.id.group_box_titles_view);
        if (groupBoxTitlesView != null) {
            if (source instanceof ScrollableView) {
                groupBoxTitlesView.setVisibility(View.INVISIBLE);
            } else {
                for (ScrollableView view : getAllGroupBoxViews()) {
                    view.setTitleVisible(true);
                }
                repaint();
                groupBoxTitlesView.setVisibility(View.VISIBLE);
            }
        }
        GroupBarModel childCollectionInfo = getGroupBarModel();
        GroupBoxModel selectedGroupBoxModel = childCollectionInfo.getSelectedGroupBoxModel();
        if (getNewGroupBoxCreationState() == NewGroupBoxCreationState.STATE_IDLE && !(source instanceof ScrollableView) && canDisplayPlusIcon()) {
            ScrollableView groupBoxAllApps = findGroupBoxView(selectedGroupBoxModel);
            groupBoxAllApps.setVisibility(View.INVISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this.mContext, GroupBarResources.R.anim.fade_out);
            groupBoxAllApps.setAnimation(animation);
            animation.startNow();
            this.mGroupBoxPlus = addGroupBox(null);
            this.mGroupBoxPlus.setScrollable(false);
            this.mGroupBoxPlus.layout(groupBoxAllApps.getLeft(), groupBoxAllApps.getTop(), groupBoxAllApps.getRight(), groupBoxAllApps.getBottom());
            this.mGroupBoxPlus.setScale(this.SCALE_DEFLATED_MAX);
            this.mGroupBoxPlus.setVisibility(View.VISIBLE);
            animation = AnimationUtils.loadAnimation(this.mContext, GroupBarResources.R.anim.plus_icon_in);
            this.mGroupBoxPlus.setAnimation(animation);
            animation.startNow();
            this.mNewGroupBoxCreationState = NewGroupBoxCreationState.STATE_PLUS_ICON_VISIBLE;
        }
        // Dragging a group box starts the repositioning animation; if one still exists while the
        // state reads idle, this throws.
        if (getItemRepositioningState() == ItemRepositioningState.STATE_IDLE && (source instanceof ScrollableView)) {
            if (this.mItemRepositioningAnimation == null) {
                this.mItemRepositioningAnimation = new ItemRepositioningAnimation((ScrollableView) source);
                this.mItemRepositioningAnimation.startAnimation();
                return;
            }
            throw new RuntimeException("Can't create another mItemRepositioningAnimation, which another also exists");
        }
    }

    /**
     * Throws IllegalArgumentException when no group box holds a model equal to pageState.
     */
    private ScrollableView findGroupBoxView(GroupBoxModel pageState) {
        for (ScrollableView groupBox : getAllGroupBoxViews()) {
            if (isEqual(groupBox.getModel(), pageState)) {
                return groupBox;
            }
        }
        throw new IllegalArgumentException("can't find pageState in available group boxes");
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, DragView dragView, Object dragInfo) {
        float HOT_ZONE_WIDTH = 96.0f;
        float HOT_ZONE_HEIGHT = 128.0f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int h = metrics.heightPixels;
        int w = metrics.widthPixels;
        int hotwidth = (int) (HOT_ZONE_WIDTH * metrics.density);
        int hotheight = (int) (HOT_ZONE_HEIGHT * metrics.density);
        boolean inHotCorner = y >= h - hotheight && y < h && x > 0 && x < hotwidth;
        boolean isScrollViewLeftCorner = inHotCorner;
        inHotCorner = y >= h - hotheight && y < h && x > w - hotwidth && x < w;
        boolean isScrollViewRightCorner = inHotCorner;
        if (isScrollViewLeftCorner | isScrollViewRightCorner) {
            if (this.mTouchState != TouchState.MOVE_AT_HOTSTOP) {
                this.mHotSpotBeginTime = System.currentTimeMillis();
                this.mH.removeCallbacks(this.mRunnableDragTimeout);
                this.mH.postDelayed(this.mRunnableDragTimeout, 800);
            }
            this.mTouchState = TouchState.MOVE_AT_HOTSTOP;
            this.mIsScrollViewLeftCorner = isScrollViewLeftCorner;
            this.mIsScrollViewRightCorner = isScrollViewRightCorner;
            return;
        }
        // Leaving the corners stops the repeating drag-timeout runnable at its next run.
        this.mTouchState = TouchState.MOVE_OUTSIDE_HOTSTOP;
    }

    @Override
    public void onDragEnd(boolean droppedOnTarget) {
        Log.w("ScrollableViewGroup", "GroupBarView.onDragEnd()");
        this.mTouchState = TouchState.UP;
        for (ScrollableView view : getAllGroupBoxViews()) {
            view.setTitleVisible(false);
        }
        GroupBoxTitlesView groupBoxTitlesView = (GroupBoxTitlesView) ((Activity) this.mContext).findViewById(GroupBarResources.R.id.group_box_titles_view);
        if (groupBoxTitlesView != null) {
            groupBoxTitlesView.setVisibility(View.INVISIBLE);
        }
        if (this.mNewGroupBoxCreationState == NewGroupBoxCreationState.STATE_PLUS_ICON_VISIBLE) {
            this.mGroupBoxPlus.setVisibility(View.GONE);
            removeView(this.mGroupBoxPlus);
            Animation animation = AnimationUtils.loadAnimation(this.mContext, GroupBarResources.R.anim.fade_out);
            this.mGroupBoxPlus.setAnimation(animation);
            animation.startNow();
            GroupBarModel childCollectionInfo = getGroupBarModel();
            GroupBoxModel selectedGroupBoxModel = childCollectionInfo.getSelectedGroupBoxModel();
            View groupBoxAllApps = findGroupBoxView(selectedGroupBoxModel);
            groupBoxAllApps.setVisibility(View.VISIBLE);
            animation = AnimationUtils.loadAnimation(this.mContext, GroupBarResources.R.anim.fade_in);
            groupBoxAllApps.setAnimation(animation);
            animation.startNow();
            this.mGroupBoxPlus = null;
            this.mNewGroupBoxCreationState = NewGroupBoxCreationState.STATE_IDLE;
        }
        if (getItemRepositioningState() == ItemRepositioningState.STATE_ANIMATING) {
            this.mItemRepositioningAnimation.handleDragEnd();
        }
        selectTheLargestGroup(true);
    }

    /**
     * The time stamp stops the scroll listener and the move timeout from realigning for 300 ms
     * after a drop.
     */
    public GroupBoxModel notifyOnDrop(ScrollableView view, GroupBoxItemModel appInfo) {
        this.mLastPageSeletionTime = System.currentTimeMillis();
        return view.getModel();
    }

    /**
     * Rebuilds the cached list from the children on every call; getScrollableAt reads only this
     * cache, so after children change, getScrollableCount or getAllScrollableViews must run first.
     */
    public ArrayList<AbsScrollableView> updateScrollableCount() {
        this.mScrollableViews = new ArrayList<>();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v instanceof AbsScrollableView) {
                AbsScrollableView absScrollableView = (AbsScrollableView) v;
                if (absScrollableView.isScrollable()) {
                    this.mScrollableViews.add(absScrollableView);
                }
            }
        }
        return this.mScrollableViews;
    }

    public int getScrollableCount() {
        updateScrollableCount();
        return this.mScrollableViews.size();
    }

    /**
     * Returns null for an index outside the cached list.
     */
    public AbsScrollableView getScrollableAt(int idx) {
        return (idx < 0 || idx >= this.mScrollableViews.size()) ? null : this.mScrollableViews.get(idx);
    }

    public ArrayList<AbsScrollableView> getAllScrollableViews() {
        return updateScrollableCount();
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        if (!(child instanceof AbsScrollableView)) {
            return false;
        }
        int dX = 0;
        int dY = 0;
        double dScale = 0.0d;
        for (AbsScrollableAnimation animation : this.mAnimations) {
            if (animation instanceof ScrollableAnimation) {
                AnimInfo ai = ((ScrollableAnimation) animation).getAnimInfo(child);
                if (ai != null) {
                    dX -= (int) (ai.mToX - ai.mCurrentX);
                    dY -= (int) (ai.mToY - ai.mCurrentY);
                    dScale -= (int) (ai.mToScale - ai.mCurrentScale);
                }
            } else if (animation instanceof ItemRepositioningAnimation) {
                dX += ((ItemRepositioningAnimation) animation).getTransformX(child);
                dY += 0;
                dScale += 0.0d;
            }
        }
        if (dX == 0 && dY == 0 && dScale == 0.0d) {
            return false;
        }
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        Matrix matrix = t.getMatrix();
        matrix.postTranslate(dX, dY);
        Log.w("ScrollableViewGroup", "GroupBarView.getChildStaticTransformation() (left,top)=(" + child.getLeft() + "," + child.getTop() + ")");
        return true;
    }

    /**
     * Requires the SLIDING state. It moves the plus box to its final child index, gives it a slot
     * at the minimum deflated scale, and slides every scrollable from the shift start right by one
     * pitch over 500 ms. Inserting on the left needs two scrollables before the new index, and
     * inserting on the right needs one after it.
     */
    public void setNewGroupSeq(int appPageSequence, final boolean isLeftNotRight) {
        if (this.mNewGroupBoxCreationState != NewGroupBoxCreationState.STATE_NEW_GROUP_BOX_SLIDING) {
            throw new IllegalStateException("state is expected to be STATE_NEW_GROUP_BOX_SLIDING");
        }
        int groupBarSequence = convert_AppPageSeq_to_childViewSeq(appPageSequence);
        removeView(this.mGroupBoxPlus);
        addView(this.mGroupBoxPlus, groupBarSequence);
        this.mGroupBoxPlus.setScrollable(true);
        this.mGroupBoxPlus.setScale(this.SCALE_DEFLATED_MIN);
        final ArrayList<AbsScrollableView> views = getAllScrollableViews();
        this.mAnimGroupBoxes = views;
        int newViewSeq = groupBarSequence;
        // On the left, the pitch is taken from the two boxes before the new one; on the right,
        // from the new box and the next one.
        int dx = isLeftNotRight ? views.get(newViewSeq - 1).getLeft() - views.get(newViewSeq - 2).getLeft() : views.get(newViewSeq + 1).getLeft() - views.get(newViewSeq).getLeft();
        int seqBeginShiftRight = isLeftNotRight ? newViewSeq + 1 : newViewSeq;
        if (views.get(newViewSeq) != this.mGroupBoxPlus) {
            throw new RuntimeException("ASSERTION FAILED - 1");
        }
        ScrollableAnimation scrollableAnimation = new ScrollableAnimation();
        scrollableAnimation.setLength(500);
        for (int i = seqBeginShiftRight; i < views.size(); i++) {
            scrollableAnimation.transformView(views.get(i), dx, 0, 0.0f);
        }
        final GroupBarHorizontalScrollView hsView = getHorizontalScrollView();
        final int initialScrollX = hsView.getCurrentScrollX();
        // Index of the first box that shifts, which the frame listener tracks.
        final int allAppsViewSeq = seqBeginShiftRight;
        ScrollableAnimationListener animationListener = new ScrollableAnimationListener() {
            @Override
            public void animationFrameChanged(AbsScrollableAnimation scrollableAnimation) {
                // keep the all-apps box at the same screen position while the boxes slide right
                ScrollableAnimation animation = (ScrollableAnimation) scrollableAnimation;
                // Scrolls by exactly how far that box has moved so far; with dx 120, the scroll
                // goes from initialScrollX to initialScrollX + 120 while the box stays still on
                // screen.
                if (isLeftNotRight) {
                    View allAppsGroupBox = views.get(allAppsViewSeq);
                    AnimInfo animInfo = animation.getAnimInfo(allAppsGroupBox);
                    hsView.doScrollTo(initialScrollX + ((int) (animInfo.mCurrentX - animInfo.mFromX)), 0);
                }
            }

            @Override
            public void animationFinished(AbsScrollableAnimation scrollableAnimation) {
                GroupBarModel childCollectionInfo = ScrollableViewGroup.this.getGroupBarModel();
                GroupBoxModel selectedGroupBoxModel = childCollectionInfo.getSelectedGroupBoxModel();
                ScrollableView groupBoxAllApps = ScrollableViewGroup.this.findGroupBoxView(selectedGroupBoxModel);
                groupBoxAllApps.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(ScrollableViewGroup.this.mContext, GroupBarResources.R.anim.fade_in);
                groupBoxAllApps.setAnimation(animation);
                animation.startNow();
                ScrollableViewGroup.this.mNewGroupBoxCreationState = NewGroupBoxCreationState.STATE_IDLE;
            }
        };
        scrollableAnimation.setAnimationListener(animationListener);
        scrollableAnimation.startAnimation();
        // Jumps to the final scroll at once; the first frame callback overrides it with the
        // interpolated value.
        if (isLeftNotRight) {
            hsView.doScrollTo(hsView.getCurrentScrollX() + dx, 0);
        }
        repaint();
    }

    public ItemRepositioningState getItemRepositioningState() {
        return this.mItemRepositioningState;
    }

    public void setItemRepositioningState(ItemRepositioningState newState) {
        this.mItemRepositioningState = newState;
    }

    public GroupBarHorizontalScrollView.OnScrollListener getOnScrollListener() {
        return this.mOnScrollListener;
    }

    /**
     * Flings the scroll view back when it was released inside the place holder zone at either end.
     */
    private boolean applySpringEffect() {
        boolean applied = true;
        if (this.mSpringEffectConfiguration == SpringEffectConfiguration.SPRING_EFFECT_SCROLL_BACK) {
            GroupBarHorizontalScrollView hsView = getHorizontalScrollView();
            int scrollX = hsView.getCurrentScrollX();
            int SPRING_SCROLL_BACK_ZONE_LENGTH = (int) (2.5f * getChildWidth());
            float SCALING_FACTOR = 3.1f;
            if (scrollX < SPRING_SCROLL_BACK_ZONE_LENGTH) {
                int toBeRecovered = SPRING_SCROLL_BACK_ZONE_LENGTH - scrollX;
                hsView.doFling((int) (toBeRecovered * SCALING_FACTOR), false);
            } else if (getWidth() - (hsView.getWidth() + scrollX) < SPRING_SCROLL_BACK_ZONE_LENGTH) {
                int toBeRecovered = SPRING_SCROLL_BACK_ZONE_LENGTH - (getWidth() - (hsView.getWidth() + scrollX));
                hsView.doFling(0 - ((int) (toBeRecovered * SCALING_FACTOR)), false);
            } else {
                applied = false;
            }
        } else {
            applied = false;
        }
        return applied;
    }

    /**
     * Forwards the box under the drag only while a repositioning animation runs.
     */
    public void handleOnDragEnter(ScrollableView dragSource) {
        if (getItemRepositioningState() == ItemRepositioningState.STATE_ANIMATING) {
            this.mItemRepositioningAnimation.handleDragEnter(dragSource);
        }
    }

    /**
     * Returns the last group box at or before the target in scrollable order. For a leading place
     * holder with no box before it, it returns the first box after it, and it returns null when
     * the target is absent or no box follows.
     */
    public ScrollableView findNearestScrollableView(EmptyPlaceHolderView target) {
        ScrollableView lastBox = null;
        boolean isTargetFound = false;
        for (AbsScrollableView view : getAllScrollableViews()) {
            if (view == target) {
                isTargetFound = true;
            }
            if (view instanceof ScrollableView) {
                lastBox = (ScrollableView) view;
            }
            if (isTargetFound && lastBox != null) {
                return lastBox;
            }
        }
        return null;
    }

    /**
     * Redraws every box's icons; the dirty mark is offered to each box in turn until one's
     * setKiteDirty returns true, and later boxes are not marked.
     */
    public void redrawGroupBoxIcons(boolean setKiteDirty) {
        boolean setKiteDirtyPending = setKiteDirty;
        for (ScrollableView scrollableView : getAllGroupBoxViews()) {
            scrollableView.drawGroupIcons();
            if (setKiteDirtyPending) {
                if (scrollableView.setKiteDirty()) {
                    setKiteDirtyPending = false;
                } else {
                    setKiteDirtyPending = true;
                }
            }
        }
        invalidate();
    }

    /**
     * Subclasses build the view for a model; a null model is passed for the plus box.
     */
    protected abstract ScrollableView createFromGroupBoxModel(GroupBoxModel groupBoxModel);

    protected abstract int getChildDrawingAreaWidth();

    protected abstract int getChildHeight();

    protected abstract int getChildWidth();

    protected abstract GroupBarModel getGroupBarModel();

    /**
     * Called from draw, layout and the callbacks, so it must return the scroll view hosting this
     * group.
     */
    protected abstract GroupBarHorizontalScrollView getHorizontalScrollView();

    protected abstract double getScaleDeflatedMax();

    protected abstract double getScaleDeflatedMin();

    protected abstract double getScaleInflatedMax();

    protected abstract double getScaleInflatedMin();

    protected abstract int getTouchTimeoutToDeflate();

    /**
     * Chooses the deflated target scale and the starting scale of added scrollables.
     */
    protected abstract boolean isSelected(AbsScrollableView absScrollableView);

    /**
     * Called once from postConstructionInitialize with the model callback built in the
     * constructor.
     */
    protected abstract void registerCallback(GroupBarStateCallback groupBarStateCallback);
}
