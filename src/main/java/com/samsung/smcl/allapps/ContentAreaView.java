/*
 * Shows one app page as a grid of tile views, one child per AppInfo, with each child tagged with
 * its AppInfo and placed by that info's X position, read as a linear cell index. It follows the
 * page model (apps added, removed, updated) and its layout (tiles moved), animating moves with a
 * single shared 250 ms tween whose interpolated value is applied to each child at draw time. It is
 * also a drag source and drop target: a long click starts a drag, drag-over feeds fractional cell
 * coordinates to the layout, and drop or failed completion tells the layout whether to keep the
 * rearrangement. setModel must run before the first measure, because onMeasure reads the model's
 * cell count.
 */
package com.samsung.smcl.allapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.spbcommon.dnd.DragSource;
import com.samsung.smcl.spbcommon.dnd.DragView;
import com.samsung.smcl.spbcommon.dnd.DropTarget;
import com.samsung.smcl.spbcommon.dnd.LinearTween;
import com.samsung.smcl.spbcommon.dnd.TweenCallback;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxModel;
import com.samsung.smcl.spbcommon.groupbar.widget.GroupBoxView;
import com.samsung.smcl.spblauncher.AppInfo;
import com.samsung.smcl.spblauncher.R;
import com.samsung.smcl.spblauncher.TileViewFactory;

import java.util.List;

public class ContentAreaView extends ViewGroup
{
    private static final String LOG_TAG = "ContentAreaView";

    private Context mContext;

    /**
     * Pixel size of one tile's content, read once in the constructor; the width is the minimum
     * cell width, and the height is the row height used by measuring, layout, animation targets
     * and drag coordinates.
     */
    private int APP_ICON_CONTENT_HEIGHT;
    private int APP_ICON_CONTENT_WIDTH;
    /**
     * Set in onMeasure to at least 1, and kept at its previous value when the width fits no whole
     * icon, so the modulo and division in onLayout and getAppInfoRect have a nonzero divisor once
     * measured.
     */
    private int mCellsPerRow;
    private int mCellPadding = 0;      // space in between cells
    private int mCellWidth;            // cell width (icon width + padding)

    private AppPageState mPageState;
    private TitleView mTitleView;
    private WasteBinView mWasteBinView;
    /**
     * One tween serves every animating tile; its interpolated value, from 0 to 1, is read by both
     * tilesMoved and getChildStaticTransformation.
     */
    private LinearTween mTween;
    private View mGrabbedView;          // the tile view that starts the drag operation
    private View mDimmedView;           // the tile view to dimmed out
    private boolean mDimmedEnabled = false;

    private DragController mDragController;

    private Handler mH = new Handler ( );

    AppPageLayout.Callback mAppPageLayoutCallback = new AppPageLayout.Callback()
    {
        // Called after the layout has already changed AppInfo X positions, but before this view is
        // laid out again, so child.getLeft/getTop still give the old cells. Step 1 freezes each
        // tile already in flight at its current point, e.g. at t=0.5 going from 0 to 200 its new
        // fromX is 100, then retargets it to its new cell so the restarted tween does not make it
        // jump. Step 2 gives moved tiles that were not in flight a path from the old cell to the
        // new one.
        @Override
        public void tilesMoved(final List<AppInfo> movedInfos) 
        {
            float t = mTween.getInterpolatedValue ();
            int numChild = getChildCount ();
            // 1. retarget the children that are already animating
            for (int i=0; i<numChild; ++i)
            {
                View child = getChildAt (i);
                AnimationInfo anim = getTileViewAnimation (child);
                if (anim != null)
                {
                    // adjust source position with current interpolation value
                    AppInfo tileInfo = (AppInfo) child.getTag ();
                    anim.fromX = anim.fromX * (1.0f - t) + anim.toX * t;
                    anim.fromY = anim.fromY * (1.0f - t) + anim.toY * t;
                    // set the destination to the tile's layout position
                    RectF rect = getAppInfoRect (tileInfo);
                    anim.toX = rect.left;
                    anim.toY = rect.top;
                }
            }
            // 2. add destination for moved children
            for (AppInfo tileInfo : movedInfos)
            {
                View child = findViewWithTag (tileInfo);
                AnimationInfo anim = getTileViewAnimation (child);
                RectF rect = getAppInfoRect (tileInfo);
                // Moved tiles that already had AnimationInfo were retargeted in step 1, so only
                // tiles at rest get a new path here.
                if (anim == null)
                {
                    // create animation from current view position to destination
                    anim = new AnimationInfo (child.getLeft(), child.getTop(),
                                              rect.left, rect.top);
                    setTileViewAnimation (child, anim);
                }
            }
            // All animating children share this tween, which is why step 1 re-bases their start
            // points before it runs again.
            mTween.start ();
        }

        @Override
        public void cancelTilesMoved() 
        {
        }
    };

    TweenCallback mTweenCallback = new TweenCallback ()
    {
        @Override
        public void onTweenStarted ()
        {
            // ViewGroup only consults getChildStaticTransformation for children while this flag is
            // on.
            setStaticTransformationsEnabled (true);
        }

        @Override
        public void onTweenValueChanged (float time, float value)
        {
            // Positions are applied as draw-time transforms, so each step needs only a redraw, not
            // a layout pass.
            invalidate ();
        }

        @Override
        public void onTweenFinished ()
        {
            // it is safe to remove animation info of all children views.
            // we will add new animation info when layout changes
            int numChild = getChildCount();
            for (int i=0; i<numChild; ++i)
            {
                View child = getChildAt (i);
                setTileViewAnimation (child, null);
            }
            // disable custom view transformation
            setStaticTransformationsEnabled (false);
            // With transforms off, the new layout pass places every child in the cell given by its
            // AppInfo, which is where the animation ended.
            requestLayout ();
        }
    };

    public ContentAreaView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mContext = context;

        Resources r = context.getResources ();
        APP_ICON_CONTENT_WIDTH = r.getDimensionPixelSize (R.dimen.app_icon_content_width);
        APP_ICON_CONTENT_HEIGHT = r.getDimensionPixelSize (R.dimen.app_icon_content_height);

        // 250 ms with a decelerating curve, so tiles slow down as they reach their target cells.
        mTween = new LinearTween (250L, mTweenCallback);
        mTween.setInterpolator (new DecelerateInterpolator ());
    }

    public AppPageState getModel() {
        return mPageState;
    }

    public void setTitleView(TitleView tv) {
        mTitleView = tv;
    }

    /**
     * The argument is read for its name before the comparison, so it must not be null, and it is
     * cast to AppPageState. Passing the current page again changes nothing. Otherwise both
     * callbacks move from the old page and layout to the new ones, and all tile views are rebuilt.
     */
    public void setModel(GroupBoxModel appPageState)
    {
        trace("setModel: page=" + appPageState.getName());

        if (appPageState != mPageState)
        {
            if (mPageState != null)
            {
                mPageState.getLayout().removeCallback(mAppPageLayoutCallback);
                mPageState.removeCallback(mPageStateCallback);
            }
            mPageState = (AppPageState) appPageState;
            mPageState.getLayout().addCallback(mAppPageLayoutCallback);
            mPageState.addCallback(mPageStateCallback);
            initializeIconViews();
        }
    }

    /**
     * Unregisters the listener and drop target from the previous controller before registering
     * them with the new one, so no controller keeps a stale registration; null only detaches. The
     * drop target is inserted at index 0 of the controller's list.
     */
    public void setDragController (DragController dragger)
    {
        if (mDragController != null) {
            mDragController.removeDragListener(mDragListener);
            mDragController.removeDropTarget(mDropTarget);
        }
        if (dragger != null) {
            dragger.addDragListener(mDragListener);
            dragger.addDropTargetAt(mDropTarget, 0);
        }

        mDragController = dragger;
    }

    public void setWasteBinView(WasteBinView v) {
        mWasteBinView = v;
    }

    /**
     * Rebuilds the children from scratch in model order; when a view for one app throws, that app
     * is logged and skipped so the rest still appear.
     */
    public void initializeIconViews ()
    {
        trace("initializeIconViews");
        removeAllViews ();
        if (mPageState != null)
        {
            List<AppInfo> tiles = mPageState.getApps();
            for (AppInfo tileInfo : tiles)
            {
                try
                {
                    addAppIconView (tileInfo);
                }
                catch (Exception ex)
                {
                    Log.e(LOG_TAG, "[onFinishInflate] Failed to create view from AppInfo", ex);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) 
    {
        int containerWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 1000 and icon width 180 give 5 cells per row; width 100 gives 0, so the
        // previous count is kept, or 1 on the first measure.
        int cellsPerRow = containerWidth / APP_ICON_CONTENT_WIDTH;
        if (cellsPerRow != 0 || mCellsPerRow == 0) {
            mCellsPerRow = Math.max(1, cellsPerRow);
        }

        mCellWidth = APP_ICON_CONTENT_WIDTH;
        // Spare width is shared out per cell: (1000 - 5*180) / 5 = 20, so cells are 200 wide. When
        // the kept count does not fit, padding goes negative, e.g. width 100 with 1 cell gives -80
        // and a 100-wide cell.
        mCellPadding = (containerWidth - mCellsPerRow * mCellWidth) / mCellsPerRow;
        mCellWidth += mCellPadding;

        // Height follows the layout's cell count, not the number of children, rounded up to whole
        // rows: 11 cells at 5 per row give 3 rows.
        int totalCells = mPageState.getLayout ().getCellCount ();
        int totalRows = (totalCells + mCellsPerRow - 1) / mCellsPerRow;
        int totalHeight = totalRows * APP_ICON_CONTENT_HEIGHT;
        setMeasuredDimension (containerWidth, totalHeight);

        trace (String.format ("w=%d h=%d cells=%d", containerWidth, totalHeight, totalCells));
    }

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b)
    {
        int numChildren = getChildCount ();
        for (int i=0; i < numChildren; i++)
        {
            View child = getChildAt (i);
            if (child.getVisibility () != View.GONE)
            {
                AppInfo tileInfo = (AppInfo) child.getTag ();
                // Example with 5 cells per row and 200-wide cells: index 7 is column 2, row 1, so
                // left 400 and top one row height. Children are laid out at the full cell width,
                // padding included.
                int childX = tileInfo.getXPosition () % mCellsPerRow;
                int childY = tileInfo.getXPosition () / mCellsPerRow;
                int left = childX * mCellWidth;
                int top = childY * APP_ICON_CONTENT_HEIGHT;
                child.layout (left, top,
                        left + mCellWidth, top + APP_ICON_CONTENT_HEIGHT);
            }
        }
    }

    /**
     * For a child with AnimationInfo, it removes the child's layout offset with preTranslate and
     * then moves the child to the interpolated point: from 0 to 200 at p=0.25 draws at 50. The
     * dimmed child gets alpha 0.4, combined with the matrix when both apply. It returns false for
     * other children so they draw untouched.
     */
    @Override
    protected boolean getChildStaticTransformation (View child, Transformation t)
    {
        boolean transformed = false;
        AnimationInfo anim = getTileViewAnimation (child);
        if (anim != null)
        {
            float p = mTween.getInterpolatedValue ();
            float left = anim.fromX * (1.0f - p) + anim.toX * p;
            float top = anim.fromY * (1.0f - p) + anim.toY * p;
            // The Transformation object is reused across children, so values left over from the
            // previous child are cleared first.
            t.clear();
            t.setTransformationType(Transformation.TYPE_MATRIX);
            Matrix m = t.getMatrix ();
            m.preTranslate(-child.getLeft(), -child.getTop());
            m.postTranslate(left, top);
            transformed = true;
        }

        if (mDimmedEnabled && child == mDimmedView)
        {
            t.setTransformationType(transformed ? Transformation.TYPE_BOTH : Transformation.TYPE_ALPHA);
            t.setAlpha(0.4f);
            transformed = true;
        }

        return transformed;
    }

    /**
     * Uses the same cell arithmetic as onLayout so animation targets match where the next layout
     * pass puts the view.
     */
    private RectF getAppInfoRect (AppInfo tileInfo)
    {
        int childX = tileInfo.getXPosition () % mCellsPerRow;
        int childY = tileInfo.getXPosition () / mCellsPerRow;
        int left = childX * mCellWidth;
        int top = childY * APP_ICON_CONTENT_HEIGHT;
        int right = left + mCellWidth;
        int bottom = top + APP_ICON_CONTENT_HEIGHT;
        return new RectF (left, top, right, bottom);
    }

    /**
     * Kept under a keyed tag so the plain tag stays free for the AppInfo that findViewWithTag and
     * onLayout rely on.
     */
    private AnimationInfo getTileViewAnimation (View view)
    {
        return (AnimationInfo) view.getTag (R.key.animation_info);
    }

    private void setTileViewAnimation (View view, AnimationInfo animInfo)
    {
        view.setTag (R.key.animation_info, animInfo);
    }

    /**
     * Start and end top-left positions of one child, in this view's coordinates, interpolated
     * linearly by the shared tween.
     */
    private class AnimationInfo
    {
        public float fromX;
        public float fromY;
        public float toX;
        public float toY;

        public AnimationInfo (float fromX, float fromY, float toX, float toY) 
        {
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }

    private final AppPageStateCallback mPageStateCallback = new AppPageStateCallback() {
        @Override
        public void appAdded(AppPageState page, AppInfo app) {
            // The new view is added and measured, but no layout is requested here.
            addAppIconView(app);
        }

        @Override
        public void appRemoved(AppPageState page, AppInfo app) {
            // The view is found by its AppInfo tag; if no view matches, only the relayout and
            // trace run.
            View view = findViewWithTag(app);
            if (view != null) {
                removeView(view);
            }
            requestLayout();

            trace(String.format("appRemoved - %s", app.getLabel()));
        }

        @Override
        public void appUpdated(AppPageState page, AppInfo app) {
            View view = findViewWithTag(app);
            if (view != null) {
                TileViewFactory.getInstance().updateView(view, app);
            }
        }

        @Override
        public void titleChanged(AppPageState page) {
        }

        @Override
        public void colorChanged(AppPageState page, int newColor) {
        }
    };

    /**
     * Ignored while the title is being edited. Otherwise the launch animation is notified at once,
     * and the activity is started 367 ms later through mH, which posts to the thread that built
     * this view. mContext must be an Activity that contains all_apps_view.
     */
    private final View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Disable click action if it is in editing mode.
            if (mTitleView != null && mTitleView.isInEditingMode()) {
                return;
            }

            final Object tag = v.getTag();
            if (tag instanceof AppInfo) {
                final AppInfo appInfo = (AppInfo) tag;
                final Intent intent = appInfo.getIntent();
                final Activity activity = (Activity) mContext;
                AllAppsView allAppsView = (AllAppsView) activity.findViewById(R.id.all_apps_view);
                allAppsView.getAppLaunchListener().notifyAppLaunched(v);

                // Launch the app after the launch animation has run
                mH.postDelayed(new Runnable() {
                    public void run() {
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.app_launch_scale_new_app_from_middle, R.anim.app_launch_no_animation);
                    }
                }, 367L);
            }
        }
    };

    private final View.OnLongClickListener mOnItemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            boolean handled = false;

            // Recorded even when there is no drag controller, in which case the long click is not
            // consumed.
            mGrabbedView = v;

            if (mDragController != null) {
                final AppInfo appInfo = (AppInfo) v.getTag();

                // Editable pages move the tile. Other pages copy it and dim the original until
                // onDropCompleted restores it.
                if (mPageState.isEditable()) {
                    mDragController.startDrag (v, 1.3833333f, 
                            mDragSource, appInfo, DragController.DRAG_ACTION_MOVE);
                } else {
                    mDragController.startDrag (v, 1.3833333f, 
                            mDragSource, appInfo, DragController.DRAG_ACTION_COPY);
                    setDimmed (mGrabbedView, true);
                }
                handled = true;
            }

            return handled;
        }
    };

    /**
     * Completion callback for drags started here; setDragController is empty because the enclosing
     * view holds the controller.
     */
    public class AppIconsDragSource implements DragSource 
    {
        public void setDragController (DragController dragger) {
        }

        public void onDropCompleted (DropTarget target, boolean success) 
        {
            trace("onDropCompleted = " + success);
            // Any drag that did not succeed on this view's own target makes the layout discard the
            // rearrangement, and a relayout puts tiles back. Successful drops here were committed
            // in onDrop.
            if (!success || target != mDropTarget) {
                mPageState.getLayout().dragCompleted(false);
                requestLayout();
            }

            if (mGrabbedView != null) {
                if (!mPageState.isEditable()) {
                    setDimmed (mGrabbedView, false);
                }

                mGrabbedView = null;
            }
        }
    }

    private final DragController.DragListener mDragListener = new DragController.DragListener() {
        // Set when a drag starts and read when it ends, so onDragEnd hides the bin only if
        // onDragStart showed it.
        boolean mShowBin = false;

        private boolean dragSourceActivateWasteBin() {
            return mShowBin;
        }

        // The bin shows for any source except a GroupBoxView whose model is not editable; a
        // GroupBoxView with no model still shows it.
        private boolean dragSourceActivateWasteBin(DragSource dragSource) {
            mShowBin = true;

            if (dragSource instanceof GroupBoxView) {
                GroupBoxView gbv = (GroupBoxView) dragSource;
                GroupBoxModel gb = gbv.getModel();

                if (gb != null) {
                    mShowBin &= gb.isEditable();
                }
            }

            return mShowBin;
        }

        public void onDragStart(DragSource source, Object info, int dragAction)
        {
            trace("onDragStart");

            if (dragSourceActivateWasteBin(source)) {
                showWasteBin(true);
            }
        }

        @Override
        public void onDragOver(DragSource source, int x, int y, DragView dragView,
                               Object dragInfo) {
        }

        public void onDragEnd(boolean dropped)
        {
            trace("onDragEnd");

            if (dragSourceActivateWasteBin()) {
                showWasteBin(false);
            }
        }
    };

    private final AppIconsDragSource mDragSource = new AppIconsDragSource ();
    /**
     * Accepts only AppInfo payloads, and only while this page is editable; other payloads pass
     * through every callback untouched.
     */
    private final DropTarget mDropTarget = new DropTarget ()
    {
        @Override
        public void onDrop (DragSource source, int x, int y, 
                int xOffset, int yOffset, 
                DragView dragView, Object dragInfo)
        {
            if (isDroppable (dragInfo)) 
            {
                trace("onDrop");
                mPageState.getLayout ().dragCompleted (true);
            }
        }

        @Override
        public void onDragEnter (DragSource source, int x, int y, 
                int xOffset, int yOffset, 
                DragView dragView, Object dragInfo)
        {
            if (isDroppable (dragInfo))
            {
                trace("onDragEnter");
                requestLayout ();
            }
        }

        @Override
        public void onDragOver (DragSource source, int x, int y,
                int xOffset, int yOffset, 
                DragView dragView, Object dragInfo)
        {
            if (isDroppable (dragInfo))
            {
                AppPageLayout layout = mPageState.getLayout ();
                // Converts the dragged view's top-left, pointer minus grab offset, into fractional
                // cells clamped at 0: x=450 with xOffset=50 and 200-wide cells gives 2.0.
                float left = Math.max (0.0f, (float) (x - xOffset) / mCellWidth);
                float top = Math.max (0.0f, (float) (y - yOffset) / APP_ICON_CONTENT_HEIGHT);
                layout.dragTile ((AppInfo) dragInfo, mCellsPerRow, left, top);
                requestLayout ();
            }
        }

        @Override
        public void onDragExit (DragSource source, int x, int y, 
                int xOffset, int yOffset, 
                DragView dragView, Object dragInfo)
        {
            if (isDroppable (dragInfo))
            {
                trace("onDragExit");
            }
        }

        @Override
        public boolean acceptDrop (DragSource source, int x, int y, 
                int xOffset, int yOffset, 
                DragView dragView, Object dragInfo)
        {
            return isDroppable (dragInfo);
        }

        @Override
        public Rect estimateDropLocation (DragSource source, int x, int y, 
                int xOffset, int yOffset,
                DragView dragView, Object dragInfo, Rect recycle)
        {
            // No drop location estimate is offered.
            return null;
        }

        // These delegate to the enclosing view so the controller hit-tests and locates the drop
        // target by this view's bounds.
        public void getHitRect (Rect outRect)
        {
            ContentAreaView.this.getHitRect (outRect);
        }

        public void getLocationOnScreen (int [] loc)
        {
            ContentAreaView.this.getLocationOnScreen (loc);
        }

        public int getLeft ()
        {
            return ContentAreaView.this.getLeft ();
        }

        public int getTop ()
        {
            return ContentAreaView.this.getTop ();
        }
    };

    /**
     * The AppInfo tag is what findViewWithTag, onLayout and the click handlers rely on. The view
     * is measured once here at the exact content size, since onMeasure does not remeasure
     * children.
     */
    private void addAppIconView (AppInfo appInfo)
    {
        View iconView = TileViewFactory.getInstance ().createView (appInfo);
        iconView.setTag (appInfo);
        iconView.setOnClickListener (mOnItemClickListener);
        iconView.setOnLongClickListener (mOnItemLongClickListener);

        int iconContentWidthSpec = MeasureSpec.makeMeasureSpec(APP_ICON_CONTENT_WIDTH, MeasureSpec.EXACTLY);
        int iconContentHeightSpec = MeasureSpec.makeMeasureSpec(APP_ICON_CONTENT_HEIGHT, MeasureSpec.EXACTLY);
        iconView.measure(iconContentWidthSpec, iconContentHeightSpec);
        addView(iconView);
    }

    private void trace(String msg) {
        Log.d(LOG_TAG, "[" + hashCode() + "] " + msg);
    }

    private boolean isDroppable(Object obj) {
        return mPageState.isEditable() && obj instanceof AppInfo;
    }

    /**
     * mWasteBinView must be set before a drag starts. The view is made visible or invisible before
     * its in or out animation starts.
     */
    private void showWasteBin(boolean show) {
        Animation animation = null;
        if (show) {
            mWasteBinView.setVisibility(View.VISIBLE);
            animation = AnimationUtils.loadAnimation(mContext, R.anim.waste_bin_in);
        } else {
            mWasteBinView.setVisibility(View.INVISIBLE);
            animation = AnimationUtils.loadAnimation(mContext, R.anim.waste_bin_out);
        }

        mWasteBinView.setAnimation(animation);
        animation.startNow();
    }

    /**
     * Static transformations must be on for the alpha set in getChildStaticTransformation to
     * apply; invalidate redraws with or without the dimming.
     */
    private void setDimmed (View tileView, boolean on) {
        mDimmedView = tileView;
        mDimmedEnabled = on;
        setStaticTransformationsEnabled (on);
        invalidate ();
    }
}
