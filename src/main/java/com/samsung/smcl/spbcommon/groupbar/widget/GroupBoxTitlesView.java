/*
 * Overlay that draws the names of editable group boxes along a rising diagonal above each box of
 * the group bar, and fades itself in or out when its visibility changes. On its first layout it
 * registers a listener with the bar's scroll view. Each scroll then copies the bar's offset into
 * this view and redraws it, so the titles keep pace with the boxes. The boxes come from the group
 * bar view, which is looked up once through the hosting Activity.
 */
package com.samsung.smcl.spbcommon.groupbar.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.samsung.smcl.spbcommon.groupbar.GroupBarResources;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxModel;

public class GroupBoxTitlesView extends FrameLayout {
	
	private static final String LOG_TAG = "GroupBoxTitlesView";
	private Context mContext;
	Animation mAnimFadeIn;
	Animation mAnimFadeOut;
	ScrollableViewGroup mScrollableViewGroup;
	GroupBarHorizontalScrollView.OnScrollListener mOnScrollListenerForGropupBar;

	public GroupBoxTitlesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// A layout skips onDraw unless told otherwise, and the titles are drawn there.
		setWillNotDraw(false);
		mAnimFadeIn = AnimationUtils.loadAnimation(context, GroupBarResources.R.anim.fade_in);
		mAnimFadeOut = AnimationUtils.loadAnimation(context, GroupBarResources.R.anim.fade_out);
	}
	
	ScrollableViewGroup getScrollableViewGroup(){
		if (mScrollableViewGroup == null) {
			// Requires the context to be an Activity whose layout contains the group bar view.
			mScrollableViewGroup = (ScrollableViewGroup)((Activity)mContext).findViewById(GroupBarResources.R.id.group_bar_view);
		}
		return mScrollableViewGroup;
	}

	protected void onDraw(Canvas canvas) {
		for (ScrollableView v : getScrollableViewGroup().getAllGroupBoxViews()) {
			PointF position = v.getTitlePosOnCanvas();
			// Every child is cast to GroupBoxView; a box without a model gets no title.
			GroupBoxModel pageState = ((GroupBoxView)v).getModel();
			String title = (pageState == null) ? null : pageState.getName();
			boolean titleEditable =  (pageState == null) ? false : pageState.isEditable();
			int color = (pageState == null) ? 0 : pageState.getColor();
			if ((title != null) && (titleEditable) && (v.isTitleVisible())) {
				int[] xy = new int[2];
				v.getLocationInWindow(xy);
				// Only boxes whose left edge lies strictly inside the canvas width get a title, so
				// a box at x 0 or past the right edge is skipped.
				if (xy[0] > 0 && xy[0] < canvas.getWidth()) {
					// setMatrix replaces the canvas transform instead of adding to it, so each
					// title starts from its own position; the translation stays in force for later
					// drawing in this pass.
					Matrix m = new Matrix();
					m.setTranslate(position.x, position.y);

					// Set the matrix of the canvas
					canvas.setMatrix(m);
					Paint p = new Paint();
					p.setColor(color);
			        p.setAntiAlias(true);
			        p.setTextSize(15);
			        p.setTypeface(Typeface.SERIF);
			           			        
					Path path = new Path();
				    
			        float x1 = 0f;
				    float y1 = 0f;
			    
			        float x2 = x1 + 250;
			        // The path rises 250 px to the right at 45 degrees from the title position, so
			        // the text slants upward.
			        float y2 = y1 - 250;

				    path.moveTo(x1, y1);
			        path.lineTo(x2, y2);

				    canvas.drawPath(path, p);
			           
			    	p.setTextAlign(Paint.Align.LEFT);

				    canvas.drawTextOnPath(title, path, 0, 0, p);
				}
			}
		}
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Registered only once; later layouts keep the same listener.
		if (mOnScrollListenerForGropupBar == null) {
			GroupBarHorizontalScrollView hsView = (GroupBarHorizontalScrollView)getScrollableViewGroup().getParent();
			mOnScrollListenerForGropupBar = new GroupBarHorizontalScrollView.OnScrollListener() {

				@Override
				public void onTouchActionUp(boolean isFlingInProgress) {
				}
				
				@Override
				public void onTouchActionDown() {
				}
				
				@Override
				public void onScrollChanged(int l, int t, int oldl, int oldt) {
					// Copies the bar's offset into this view's inherited scroll offset so that its
					// drawing shifts with the boxes.
					mScrollX = l;
					invalidate();
				}
				
				@Override
				public void onFlingStart(boolean causedByTouchActionUp) {
				}
				
				@Override
				public void onFlingFinish(boolean causedByTouchActionUp) {
				}
			};
			
			hsView.setOnScrollListener(mOnScrollListenerForGropupBar);
		}
	}

	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Every value other than VISIBLE, GONE included, plays the fade-out.
		Animation animation = (visibility == View.VISIBLE) ? mAnimFadeIn : mAnimFadeOut;
		setAnimation(animation);;
		animation.startNow();
	}

	private void trace(String msg) {
    	Log.d(LOG_TAG, "["+hashCode()+"] " + msg);
	}

}
