/*
 * A Gallery that passes key events, touch interception, touch events and unhandled focus moves to
 * a DragController. setDragController must be called before any event arrives, because each
 * override uses the controller without a null check. Key events fall back to Gallery handling when
 * the controller returns false. Touch and move results come from the controller alone, so
 * Gallery's own touch handling is bypassed.
 */
package com.samsung.smcl.spbcommon.dnd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class GalleryDragLayer extends Gallery {
    DragController mDragController;

    public GalleryDragLayer(Context context) {
        super(context);
    }

    public GalleryDragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryDragLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragController(DragController controller) {
        mDragController = controller;
    }

    public DragController getDragController() {
        return mDragController;
    }

    /*
     * Intercept any key events during a drag; unhandled ones fall back to the
     * default Gallery handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mDragController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragController.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return mDragController.onTouchEvent(ev);
    }

    public boolean dispatchUnhandledMove(View focused, int direction) {
        return mDragController.dispatchUnhandledMove(focused, direction);
    }
}
