package com.samsung.smcl.spbcommon.dnd;

import android.graphics.Rect;

/**
 * Implemented by views that take drops. (x, y) is the touch point in the target's own coordinates
 * and (xOffset, yOffset) the touch point inside the dragged image.
 */
public interface DropTarget {

    /**
     * Asked once when the drag is released over this target; onDrop follows only if it returns
     * true.
     */
    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo,
            Rect recycle);

    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    /*
     * The same as the View methods, so a view inherits them; the controller uses them to find the
     * target's rectangle on screen.
     */
    void getHitRect(Rect outRect);

    void getLocationOnScreen(int[] loc);

    int getLeft();

    int getTop();
}
