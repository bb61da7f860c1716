package com.samsung.smcl.spbcommon.groupbar;

import com.samsung.smcl.spbcommon.dnd.DragSource;
import com.samsung.smcl.spbcommon.dnd.DragView;
import com.samsung.smcl.spbcommon.dnd.DropTarget;

/**
 * Listener interface that allows the group bar to communicate its events with
 * the rest of the platform.
 */
public interface GroupBarDragEventListener {
    void onDragStart(DragSource source, Object info, int dragAction);
    void onDragOver(DragSource source, int x, int y, DragView dragView, Object dragInfo);
    void onDragEnd(boolean success);
    void onDropCompleted(DropTarget target, boolean success);
    
    /**
     * These two report when the drag view has finished showing or closing, separately from the
     * drag progress callbacks above.
     */
    void onDragViewShowComplete();
    void onDragViewCloseComplete();
}
