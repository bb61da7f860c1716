package com.samsung.smcl.spbcommon.dnd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.smcl.utility.Utility;

import java.util.ArrayList;

/**
 * Runs one drag at a time. startDrag shows a DragView under the finger; the touch events its
 * DragLayer hands over move it and carry the drag to the drop target under the finger, and the
 * release drops it there. All touch positions are raw screen coordinates.
 */
public class DragController {
    /** The item leaves its editable origin. */
    public static final int DRAG_ACTION_MOVE = 0;
    /** The origin is not editable and keeps the item. */
    public static final int DRAG_ACTION_COPY = 1;
    public static final int DRAG_ACTION_HIDDEN = 2;

    /** Time between two scroll steps while the finger stays in a DragScroller zone. */
    private static final int SCROLL_DELAY = 50;

    /**
     * Told of every drag: onDragStart from startDrag, onDragOver on each move (raw screen
     * coordinates) and onDragEnd once the drop has been handled or the drag was cancelled.
     */
    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragOver(DragSource source, int x, int y, DragView dragView, Object dragInfo);

        void onDragEnd(boolean success);
    }

    private Context mContext;
    private Handler mHandler;

    private boolean mDragging;
    /** Last touch position seen, in screen coordinates. */
    private int mLastX;
    private int mLastY;
    /** Touch point inside the dragged image. */
    private int mOffsetX;
    private int mOffsetY;

    private DragSource mDragSource;
    private Object mDragInfo;
    private DragView mDragView;
    private DropTarget mLastDropTarget;

    private ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
    private ArrayList<DragListener> mListeners = new ArrayList<DragListener>();
    private View mMoveTarget;
    private DragScroller mDragScroller;
    private int mScrollZone = DragScroller.ZONE_NONE;

    private final Rect mRectTemp = new Rect();
    private final int[] mCoordinatesTemp = new int[2];

    private final Runnable mScrollRunnable = new Runnable() {
        public void run() {
            if (!mDragging || mDragScroller == null) {
                return;
            }
            if (mScrollZone == DragScroller.ZONE_TOP) {
                mDragScroller.scrollUp();
            } else if (mScrollZone == DragScroller.ZONE_BOTTOM) {
                mDragScroller.scrollDown();
            } else {
                return;
            }
            // The content moved under the finger, so the target and its coordinates are looked up
            // again.
            updateDropTarget(mLastX, mLastY);
            mHandler.postDelayed(this, SCROLL_DELAY);
        }
    };

    public DragController(Context context) {
        mContext = context;
        mHandler = new Handler();
    }

    /**
     * Starts a drag with a snapshot of v, drawn where v is on screen. A view that is not attached
     * is taken to be laid out in screen coordinates.
     */
    public void startDrag(View v, float scale, DragSource source, Object dragInfo, int dragAction) {
        final Bitmap b = Utility.getViewBitmap(v);
        final IBinder token = v.getWindowToken();
        final int[] loc = mCoordinatesTemp;

        if (token != null) {
            v.getLocationOnScreen(loc);
        } else {
            loc[0] = v.getLeft();
            loc[1] = v.getTop();
        }

        startDrag(b, loc[0], loc[1], token, scale, 0, 0, b.getWidth(), b.getHeight(), source, dragInfo, dragAction, v);
    }

    /**
     * Starts a drag with the given bitmap, which the DragView then owns, drawn at (screenX,
     * screenY).
     */
    public void startDrag(Bitmap b, int screenX, int screenY, float scale, int texLeft, int texTop, int texWidth,
            int texHeight, DragSource source, Object dragInfo, int dragAction) {
        startDrag(b, screenX, screenY, null, scale, texLeft, texTop, texWidth, texHeight, source, dragInfo, dragAction, null);
    }

    private void startDrag(Bitmap b, int screenX, int screenY, IBinder token, float scale, int texLeft, int texTop,
            int texWidth, int texHeight, DragSource source, Object dragInfo, int dragAction, final View originator) {
        if (token == null && mContext instanceof Activity) {
            token = ((Activity) mContext).getWindow().getDecorView().getWindowToken();
        }

        mDragging = true;
        mDragSource = source;
        mDragInfo = dragInfo;
        mLastDropTarget = null;
        mScrollZone = DragScroller.ZONE_NONE;

        // The touched pixel of the image stays under the finger, so the image starts exactly over
        // its origin.
        mOffsetX = mLastX - screenX;
        mOffsetY = mLastY - screenY;

        mDragView = new DragView(mContext, b, mOffsetX, mOffsetY, texLeft, texTop, texWidth, texHeight);
        mDragView.setListener(new DragViewListener() {
            public void onShowComplete() {
            }

            public void onCloseComplete() {
                // Sources hide the dragged view while its image is dragged; it shows again once
                // the image is gone.
                if (originator != null) {
                    originator.setVisibility(View.VISIBLE);
                }
            }
        });
        mDragView.show(token, mLastX, mLastY, scale);

        for (DragListener l : new ArrayList<DragListener>(mListeners)) {
            l.onDragStart(source, dragInfo, dragAction);
        }
    }

    /**
     * Ends a drag in progress as if nothing had been dropped: the target under the finger is left,
     * the source hears onDropCompleted(null, false) and the listeners onDragEnd(false). Does
     * nothing when no drag is in progress.
     */
    public void cancelDrag() {
        if (!mDragging) {
            return;
        }
        if (mLastDropTarget != null) {
            final int[] loc = toLocal(mLastDropTarget, mLastX, mLastY);
            mLastDropTarget.onDragExit(mDragSource, loc[0], loc[1], mOffsetX, mOffsetY, mDragView, mDragInfo);
        }
        endDrag(null, false);
    }

    public void addDragListener(DragListener l) {
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public void removeDragListener(DragListener l) {
        mListeners.remove(l);
    }

    public void addDropTarget(DropTarget target) {
        if (!mDropTargets.contains(target)) {
            mDropTargets.add(target);
        }
    }

    /**
     * Targets are searched from the last to the first, so one at index 0 is found only where no
     * other target is.
     */
    public void addDropTargetAt(DropTarget target, int index) {
        if (!mDropTargets.contains(target)) {
            mDropTargets.add(index, target);
        }
    }

    public void removeDropTarget(DropTarget target) {
        mDropTargets.remove(target);
    }

    /**
     * The view that gets the unhandled focus moves.
     */
    public void setMoveTarget(View view) {
        mMoveTarget = view;
    }

    public void setDragScoller(DragScroller scroller) {
        mDragScroller = scroller;
    }

    /**
     * Keys are swallowed while dragging.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mDragging;
    }

    /**
     * Records the touch position, and takes the rest of the gesture once a drag has started.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragging) {
            // The intercepted event does not reach onTouchEvent, so it is handled here.
            onTouchEvent(ev);
            return true;
        }
        mLastX = (int) ev.getRawX();
        mLastY = (int) ev.getRawY();
        return false;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return false;
        }

        final int x = (int) ev.getRawX();
        final int y = (int) ev.getRawY();

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                mLastX = x;
                mLastY = y;
                moveDrag(x, y);
                break;
            case MotionEvent.ACTION_UP:
                mLastX = x;
                mLastY = y;
                moveDrag(x, y);
                drop(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        return true;
    }

    public boolean dispatchUnhandledMove(View focused, int direction) {
        return mMoveTarget != null && mMoveTarget.dispatchUnhandledMove(focused, direction);
    }

    private void moveDrag(int x, int y) {
        mDragView.move(x, y);

        for (DragListener l : new ArrayList<DragListener>(mListeners)) {
            l.onDragOver(mDragSource, x, y, mDragView, mDragInfo);
        }

        updateDropTarget(x, y);

        if (mDragScroller != null) {
            final int zone = mDragScroller.zoneHitTest(x, y);
            if (zone != mScrollZone) {
                mScrollZone = zone;
                mHandler.removeCallbacks(mScrollRunnable);
                if (zone != DragScroller.ZONE_NONE) {
                    mHandler.post(mScrollRunnable);
                }
            }
        }
    }

    /**
     * Sends exit to the target the finger left, enter to the one it reached, and over to the one
     * under it. Whether a target accepts the item is asked only on the drop.
     */
    private void updateDropTarget(int x, int y) {
        final DropTarget target = findDropTarget(x, y);

        if (target != mLastDropTarget && mLastDropTarget != null) {
            final int[] loc = toLocal(mLastDropTarget, x, y);
            mLastDropTarget.onDragExit(mDragSource, loc[0], loc[1], mOffsetX, mOffsetY, mDragView, mDragInfo);
        }
        if (target != null) {
            final int[] loc = toLocal(target, x, y);
            if (target != mLastDropTarget) {
                target.onDragEnter(mDragSource, loc[0], loc[1], mOffsetX, mOffsetY, mDragView, mDragInfo);
            }
            target.onDragOver(mDragSource, loc[0], loc[1], mOffsetX, mOffsetY, mDragView, mDragInfo);
        }
        mLastDropTarget = target;
    }

    private void drop(int x, int y) {
        final DropTarget target = mLastDropTarget;
        boolean accepted = false;

        if (target != null) {
            final int[] loc = toLocal(target, x, y);
            target.onDragExit(mDragSource, loc[0], loc[1], mOffsetX, mOffsetY, mDragView, mDragInfo);
            if (target.acceptDrop(mDragSource, loc[0], loc[1], mOffsetX, mOffsetY, mDragView, mDragInfo)) {
                // onDrop may arm the drag view's close animation, which close() then runs.
                target.onDrop(mDragSource, loc[0], loc[1], mOffsetX, mOffsetY, mDragView, mDragInfo);
                accepted = true;
            }
        }
        endDrag(target, accepted);
    }

    /**
     * The source gets the target even when it refused the drop. The drag is over at once; the
     * drag view may still be animating its close.
     */
    private void endDrag(DropTarget target, boolean success) {
        final DragSource source = mDragSource;
        final DragView dragView = mDragView;

        mDragging = false;
        mHandler.removeCallbacks(mScrollRunnable);
        mScrollZone = DragScroller.ZONE_NONE;
        mDragSource = null;
        mDragInfo = null;
        mDragView = null;
        mLastDropTarget = null;

        source.onDropCompleted(target, success);

        for (DragListener l : new ArrayList<DragListener>(mListeners)) {
            l.onDragEnd(success);
        }

        dragView.close();
    }

    /**
     * The topmost target whose rectangle on screen holds (x, y); views that are gone or not
     * attached are skipped, invisible ones are not.
     */
    private DropTarget findDropTarget(int x, int y) {
        final Rect r = mRectTemp;
        final int[] loc = mCoordinatesTemp;
        final ArrayList<DropTarget> targets = mDropTargets;

        for (int i = targets.size() - 1; i >= 0; i--) {
            final DropTarget target = targets.get(i);
            if (target instanceof View) {
                final View v = (View) target;
                if (v.getVisibility() == View.GONE || v.getWindowToken() == null) {
                    continue;
                }
            }
            target.getHitRect(r);
            target.getLocationOnScreen(loc);
            r.offset(loc[0] - target.getLeft(), loc[1] - target.getTop());
            if (r.contains(x, y)) {
                return target;
            }
        }
        return null;
    }

    /**
     * Converts a screen position to the target's own coordinates.
     */
    private int[] toLocal(DropTarget target, int x, int y) {
        final int[] loc = mCoordinatesTemp;
        target.getLocationOnScreen(loc);
        loc[0] = x - loc[0];
        loc[1] = y - loc[1];
        return loc;
    }
}
