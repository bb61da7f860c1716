/*
 * Base activity that creates one DragController per activity. Once a subclass calls
 * setupDragAndDrop with its inflated root, the layout's drag layer, waste bin and overlay views
 * are wired to that controller, and long presses on image views start drags through it.
 */
package com.samsung.smcl.photos;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.spbcommon.dnd.DragLayer;
import com.samsung.smcl.spblauncher.R;

public class ActivityBase extends Activity implements View.OnLongClickListener {

    protected ViewWasteBin mWasteBinView;
    protected ViewKiteOverlay mKiteOverlayView;
    protected DragController mDragController; // Object that handles a drag-drop sequence.
                                             // It intercepts touch
                                             // events and sends them to the needed drop
                                             // target.

    protected boolean mFirstTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDragController = new DragController(this);
        // Subclasses read this to skip the transition on the first view they display.
        mFirstTime = true;
    }

    /**
     * Valid only after setupDragAndDrop; before that, both fields are null.
     */
    public void bringKiteAndWasteBinToTop() {
        mKiteOverlayView.bringToFront();
        mWasteBinView.bringToFront();
    }

    protected void setupDragAndDrop(View rootView) {
        DragLayer dragLayer = (DragLayer)rootView.findViewById(R.id.drag_layer);
        dragLayer.setDragController(mDragController);

        mWasteBinView = (ViewWasteBin)dragLayer.findViewById(R.id.waste_bin_view);
        mWasteBinView.setDragContoller(mDragController);

        mKiteOverlayView = (ViewKiteOverlay)dragLayer.findViewById(R.id.kite_overlay_view);
        mKiteOverlayView.setDragContoller(mDragController);

        // The overlay is registered as both a drag listener and a drop target, while the bin is
        // only a drop target.
        mDragController.addDragListener(mKiteOverlayView);
        mDragController.addDropTarget(mWasteBinView);
        mDragController.addDropTarget(mKiteOverlayView);
    }

    public boolean onLongClick(View view) {

        ViewImageBase vib = (ViewImageBase)view;

        if (vib != null) {
            vib.mGrabbedView = vib;

            final Object info = view.getTag();
            // The view's tag becomes the drag payload, drawn at 0.25 and copied rather than moved.
            // Returning true consumes the long press.
            vib.mDragController.startDrag(view, 0.25f, vib.mDragSource, info,
                    DragController.DRAG_ACTION_COPY);
        }

        return true;

    }

}
