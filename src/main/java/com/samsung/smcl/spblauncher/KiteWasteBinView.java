package com.samsung.smcl.spblauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.spbcommon.dnd.DragSource;
import com.samsung.smcl.spbcommon.dnd.DragView;
import com.samsung.smcl.utility.SoundPlayer;

/**
 * The Kite's waste bin: a tile dropped on it is removed from the Kite. It is shown only while a
 * drag is in progress.
 */
public class KiteWasteBinView extends WasteBinViewBase {

	public KiteWasteBinView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setDragContoller(DragController dragController) {
		dragController.addDragListener(new DragController.DragListener() {
			@Override
			public void onDragStart(DragSource source, Object info, int dragAction) {
				show(true);
			}

			@Override
			public void onDragOver(DragSource source, int x, int y, DragView dragView, Object dragInfo) {
			}

			@Override
			public void onDragEnd(boolean success) {
				show(false);
			}
		});
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		return dragInfo instanceof TileInfo;
	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		super.onDrop(source, x, y, xOffset, yOffset, dragView, dragInfo);

		KiteApp app = (KiteApp) getContext().getApplicationContext();
		if (app.isSoundEffectEnabled()) {
			SoundPlayer.getInstance().play(getContext(), R.raw.trash_sound);
		}

		KiteState state = KiteState.getInstance();
		// The other tiles go back to where they were before the drag, then the removal closes the
		// gap the tile leaves.
		state.getLayout().dragCompleted(false);
		state.removeTile((TileInfo) dragInfo);
		app.setDirty(true);
	}

	private void show(boolean show) {
		Animation animation;
		if (show) {
			setVisibility(View.VISIBLE);
			animation = AnimationUtils.loadAnimation(getContext(), R.anim.waste_bin_in);
		} else {
			setVisibility(View.INVISIBLE);
			animation = AnimationUtils.loadAnimation(getContext(), R.anim.waste_bin_out);
		}
		setAnimation(animation);
		animation.startNow();
	}
}
