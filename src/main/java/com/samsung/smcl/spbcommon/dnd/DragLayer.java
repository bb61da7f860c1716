package com.samsung.smcl.spbcommon.dnd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout that hands key, touch, intercept and unhandled-move events to its DragController.
 * Until a controller is set it behaves as a plain FrameLayout.
 */
public class DragLayer extends FrameLayout {
    private DragController mDragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController controller) {
        mDragController = controller;
    }

    public DragController getDragController() {
        return mDragController;
    }

    /*
     * Intercept any key events during a drag; unhandled ones fall back to the
     * default FrameLayout handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return (mDragController != null && mDragController.dispatchKeyEvent(event)) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragController != null && mDragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mDragController != null && mDragController.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return mDragController != null && mDragController.dispatchUnhandledMove(focused, direction);
    }
}
