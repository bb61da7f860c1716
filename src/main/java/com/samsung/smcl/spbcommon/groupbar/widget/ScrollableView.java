/*
 * Abstract base for group bar children. It holds the title position and visibility that the titles
 * overlay reads, a callback for the end of a dropped icon's animation, and the model accessors
 * that subclasses supply.
 */
package com.samsung.smcl.spbcommon.groupbar.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.spbcommon.dnd.DragSource;
import com.samsung.smcl.spbcommon.dnd.DropTarget;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxModel;

public abstract class ScrollableView extends AbsScrollableView implements DragSource, DropTarget, DragController.DragListener {
	
	static final String LOG_TAG = "ScrollableView";
	private PointF mTitlePosOnCanvas;
	private boolean mIsTitleVisible;

	protected Runnable mOnAnimationDoneRunnable;
	
	public ScrollableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTitlePosOnCanvas = new PointF();
	}
	
	public void postDroppedIconAnimationDone(Runnable r) {
		// Keeps only the latest runnable; it is stored here, not run.
		mOnAnimationDoneRunnable = r;
	}
	
	public void setTitleVisible(boolean isVisible) {
		if(mIsTitleVisible != isVisible) {
			mIsTitleVisible = isVisible;
		}
	}

	public boolean isTitleVisible() {
		return mIsTitleVisible;
	}

	public PointF getTitlePosOnCanvas() {
		// Returns the stored point itself; setTitlePosOnCanvas updates it in place, so a caller
		// holding it sees later moves.
		return mTitlePosOnCanvas;
	}

	public void setTitlePosOnCanvas(float x, float y) {
		mTitlePosOnCanvas.x = x;
		mTitlePosOnCanvas.y = y;
	}
	
	public void updateGroupIcons() {
		// Both steps do nothing here unless a subclass overrides them, and the result of
		// setKiteDirty is ignored.
		drawGroupIcons();
		setKiteDirty();
		repaint();
	}
	
	public void drawGroupIcons() {
	}
	
	public boolean setKiteDirty() {
		return false;
	}


	protected abstract void setModel(GroupBoxModel model);
	public abstract GroupBoxModel getModel();

}
