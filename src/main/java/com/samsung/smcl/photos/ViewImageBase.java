/*
 * Image view for a photo that can be dragged and can act as a drop target, with a waste bin shown
 * during drags. setData stores either the photo entry or the shared selection state, depending on
 * the type passed in. Once a drag controller is set, its listener shows the waste bin view with an
 * in animation when any drag starts and hides it with an out animation when the drag ends. The
 * drop target accepts every payload and relayouts while a drag is over it. The drag source
 * restores the grabbed view's opacity when the drop completes.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.spbcommon.dnd.DragSource;
import com.samsung.smcl.spbcommon.dnd.DragView;
import com.samsung.smcl.spbcommon.dnd.DropTarget;
import com.samsung.smcl.spblauncher.R;

public class ViewImageBase extends ImageView {

    protected PhotoSets.PhotoEntryByTime mEntry ;
    protected DragController mDragController;
    protected AdapterMonthList.SelectionState mSelectionState;
    protected final ImageDragSource mDragSource;
    /**
     * Whichever view is held here, onDropCompleted restores it to full opacity and then clears it.
     */
    protected ViewImageBase mGrabbedView;
    protected ViewWasteBin mWasteBinView;

    private Context mContext;

    /**
     * Fires for every drag the controller runs, not only drags of this view.
     */
    private final DragController.DragListener mDragListener = new DragController.DragListener() {

        public void onDragStart(DragSource source, Object dragInfo,
                int dragAction) {
            showWasteBin(true);
        }

        public void onDragEnd(boolean success) {
            showWasteBin(false);
        }

        public void onDragOver(DragSource source, int x, int y,
                DragView dragView, Object dragInfo) {

        }
    };

    /**
     * Accepts any payload, because isDroppable returns true; entering and moving over the view
     * both force a relayout and a redraw.
     */
    private final DropTarget mDropTarget = new DropTarget() {

        public void onDrop(DragSource source, int x, int y, int xOffset,
                int yOffset, DragView dragView, Object dragInfo) {
            if (isDroppable(dragInfo)) {
            }
        }

        public void onDragEnter(DragSource source, int x, int y, int xOffset,
                int yOffset, DragView dragView, Object dragInfo) {
            if (isDroppable(dragInfo)) {
                requestLayout();
                invalidate();
            }
        }

        public void onDragOver(DragSource source, int x, int y, int xOffset,
                int yOffset, DragView dragView, Object dragInfo) {
            if (isDroppable(dragInfo)) {
                requestLayout();
                invalidate();
            }
        }

        public void onDragExit(DragSource source, int x, int y, int xOffset,
                int yOffset, DragView dragView, Object dragInfo) {
            if (isDroppable(dragInfo)) {
                invalidate();
            }
        }

        public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
                int yOffset, DragView dragView, Object dragInfo) {
            return isDroppable(dragInfo);
        }

        // Returns null, so no estimated drop rectangle is offered.
        public Rect estimateDropLocation(DragSource source, int x, int y,
                int xOffset, int yOffset, DragView dragView, Object dragInfo,
                Rect recycle) {
            return null;
        }

        // Position queries go to the enclosing view, so hit tests use its bounds.
        public void getHitRect(Rect outRect) {
            ViewImageBase.this.getHitRect(outRect);
        }

        public void getLocationOnScreen(int[] loc) {
            ViewImageBase.this.getLocationOnScreen(loc);
        }

        public int getLeft() {
            return ViewImageBase.this.getLeft();
        }

        public int getTop() {
            return ViewImageBase.this.getTop();
        }
    };

    class ImageDragSource implements DragSource {

        public ImageDragSource() {
        }

        public void setDragController(DragController dragger) {

        }

        public void onDropCompleted(DropTarget target, boolean success) {
            // Relayouts this view when the drop failed or ended on another target.
            if (!success || target != ViewImageBase.this.mDropTarget) {
                ViewImageBase.this.requestLayout();
            }

            if (ViewImageBase.this.mGrabbedView != null) {
                ViewImageBase.this.mGrabbedView.setAlpha(255);
                ViewImageBase.this.mGrabbedView = null;
            }
        }

    }

    public ViewImageBase(Context context) {
        super(context);

        mContext = context;
        mDragSource = new ImageDragSource();
    }

    public ViewImageBase(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mDragSource = new ImageDragSource();
    }

    public ViewImageBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        mDragSource = new ImageDragSource();
    }

    /**
     * A null argument clears only the entry and leaves the selection state as it was; objects of
     * any other type are ignored.
     */
    public void setData(Object data) {
        if( data == null ) {
            mEntry = null ;
        }
        else if ( data instanceof PhotoSets.PhotoEntryByTime ) {
            mEntry = (PhotoSets.PhotoEntryByTime) data;
        }
        else if ( data instanceof AdapterMonthList.SelectionState ) {
            mSelectionState = (AdapterMonthList.SelectionState) data ;
        }
    }

    /**
     * dragger must be non-null, since the listener is registered on it right away.
     */
    public void setDragController(DragController dragger) {
        mDragController = dragger;
        mDragController.addDragListener(mDragListener);
    }

    /**
     * Must be set before the first drag starts, because showWasteBin uses it without a null check.
     */
    public void setWasteBinView(ViewWasteBin v) {
        mWasteBinView = v;
    }

    private boolean isDroppable(Object dragInfo) {
        return true;
    }

    private void showWasteBin(boolean isDragging) {

        Animation ani;

        // The visibility changes at once, and the chosen animation is then attached and started
        // immediately.
        if (isDragging) {
            mWasteBinView.setVisibility(View.VISIBLE);

            ani = AnimationUtils.loadAnimation(mContext,
                    R.anim.waste_bin_in);
        } else {
            mWasteBinView.setVisibility(View.INVISIBLE);

            ani = AnimationUtils.loadAnimation(mContext,
                    R.anim.waste_bin_out);
        }

        mWasteBinView.setAnimation(ani);

        ani.startNow();
    }
}
