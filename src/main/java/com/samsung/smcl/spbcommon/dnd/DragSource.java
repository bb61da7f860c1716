package com.samsung.smcl.spbcommon.dnd;

/**
 * Implemented by views that start drags. The controller reports the end of each drag through
 * onDropCompleted.
 */
public interface DragSource {

    /**
     * Inform the drag source that the drag operation has finished, for
     * example by clearing state associated with the drag.
     */
    public void onDropCompleted(DropTarget target, boolean success);

    /**
     * Sets the drag controller.
     * 
     * @param dragController The drag controller that manages drags into and out
     *            of this view.
     */
    public void setDragController(DragController dragController);
}
