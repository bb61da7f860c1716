package com.samsung.smcl.spbcommon.dnd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drags driven through a DragLayer with MotionEvents as a user makes them: down, long press (the
 * item starts the drag and hides itself, as the app's sources do), move, up or cancel. The calls
 * the targets, the source and a listener get are recorded in order.
 */
@RunWith(RobolectricTestRunner.class)
public class DragControllerTest {
	private final List<String> mCalls = new ArrayList<String>();
	private Activity mActivity;
	private DragController mController;
	private View mItem;
	private long mDownTime;

	private class Target extends View implements DropTarget {
		private final String mName;
		private final boolean mAccept;

		Target(String name, boolean accept) {
			super(mActivity);
			mName = name;
			mAccept = accept;
		}

		public boolean acceptDrop(DragSource s, int x, int y, int xo, int yo, DragView v, Object info) {
			mCalls.add(mName + ".accept");
			return mAccept;
		}

		public Rect estimateDropLocation(DragSource s, int x, int y, int xo, int yo, DragView v, Object info, Rect r) {
			return null;
		}

		public void onDragEnter(DragSource s, int x, int y, int xo, int yo, DragView v, Object info) {
			mCalls.add(mName + ".enter");
		}

		public void onDragOver(DragSource s, int x, int y, int xo, int yo, DragView v, Object info) {
			mCalls.add(mName + ".over");
		}

		public void onDragExit(DragSource s, int x, int y, int xo, int yo, DragView v, Object info) {
			mCalls.add(mName + ".exit");
		}

		public void onDrop(DragSource s, int x, int y, int xo, int yo, DragView v, Object info) {
			mCalls.add(mName + ".drop " + info);
		}

		@Override
		public String toString() {
			return mName;
		}
	}

	private final DragSource mSource = new DragSource() {
		public void onDropCompleted(DropTarget target, boolean success) {
			mCalls.add("completed " + target + " " + success);
		}

		public void setDragController(DragController c) {
		}
	};

	private final DragController.DragListener mListener = new DragController.DragListener() {
		public void onDragStart(DragSource source, Object info, int dragAction) {
			mCalls.add("start " + info);
		}

		public void onDragOver(DragSource source, int x, int y, DragView dragView, Object dragInfo) {
		}

		public void onDragEnd(boolean success) {
			mCalls.add("end " + success);
		}
	};

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		DragLayer layer = new DragLayer(mActivity, null);
		mController = new DragController(mActivity);
		layer.setDragController(mController);
		mController.addDragListener(mListener);
		mItem = new View(mActivity);
		mItem.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				mController.startDrag(v, 1.0f, mSource, "item", DragController.DRAG_ACTION_MOVE);
				v.setVisibility(View.INVISIBLE);
				return true;
			}
		});
		layer.addView(mItem, new FrameLayout.LayoutParams(100, 100, Gravity.TOP | Gravity.LEFT));
		mActivity.setContentView(layer);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// An accepted drop: the topmost target under the finger gets it, in the order the app relies on.
	@Test
	public void dropGoesToTopmostTargetInOrder() {
		Target bin = add(new Target("bin", true), Gravity.BOTTOM | Gravity.RIGHT, 100);
		mController.addDropTarget(bin);
		mController.addDropTargetAt(add(new Target("area", true), Gravity.TOP | Gravity.LEFT, 2000), 0);
		touch(MotionEvent.ACTION_DOWN, mItem);
		touch(MotionEvent.ACTION_UP, bin);
		assertEquals("[start item, bin.enter, bin.over, bin.exit, bin.accept, bin.drop item, completed bin true, end true]",
				mCalls.toString());
		assertEquals(View.VISIBLE, mItem.getVisibility());
	}

	// A refused drop: no onDrop, and the source still hears which target refused it.
	@Test
	public void refusedDropIsNotDropped() {
		Target box = add(new Target("box", false), Gravity.BOTTOM | Gravity.RIGHT, 100);
		mController.addDropTarget(box);
		touch(MotionEvent.ACTION_DOWN, mItem);
		touch(MotionEvent.ACTION_UP, box);
		assertEquals("[start item, box.enter, box.over, box.exit, box.accept, completed box false, end false]",
				mCalls.toString());
	}

	// A cancelled drag: the target is left, nothing is dropped, and the rest of the gesture is not taken.
	@Test
	public void cancelledDragDropsNothing() {
		Target bin = add(new Target("bin", true), Gravity.BOTTOM | Gravity.RIGHT, 100);
		mController.addDropTarget(bin);
		mController.cancelDrag();
		touch(MotionEvent.ACTION_DOWN, mItem);
		touch(MotionEvent.ACTION_MOVE, bin);
		touch(MotionEvent.ACTION_CANCEL, bin);
		touch(MotionEvent.ACTION_UP, bin);
		mController.cancelDrag();
		assertEquals("[start item, bin.enter, bin.over, bin.exit, completed null false, end false]",
				mCalls.toString());
		assertEquals(View.VISIBLE, mItem.getVisibility());
	}

	private Target add(Target t, int gravity, int size) {
		((FrameLayout) mItem.getParent()).addView(t, new FrameLayout.LayoutParams(size, size, gravity));
		shadowOf(Looper.getMainLooper()).idle();
		return t;
	}

	/** Sends the event to the window at v's centre; a down is held until the long press. */
	private void touch(int action, View v) {
		int[] l = new int[2];
		v.getLocationOnScreen(l);
		if (action == MotionEvent.ACTION_DOWN)
			mDownTime = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action,
				l[0] + v.getWidth() / 2, l[1] + v.getHeight() / 2, 0);
		mActivity.getWindow().getDecorView().dispatchTouchEvent(ev);
		ev.recycle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(action == MotionEvent.ACTION_DOWN ? 1000 : 50));
	}
}
