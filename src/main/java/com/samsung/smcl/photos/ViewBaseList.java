/*
 * A ListView that, from each constructor, loads the timeline margin, width and paint settings from
 * resources and adds a blank, non-selectable header of fixed height. Drawing and layout go
 * straight to ListView.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ViewBaseList extends ListView {
	
	private float mTimeLineMargin;
	private float mTimeLineWidth;
	private Paint mTimeLinePaint;
	
	
	public ViewBaseList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ViewBaseList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ViewBaseList(Context context) {
		super(context);
		init();
	}

	/**
	 * The header is added during construction, before any adapter can be set, which older ListView
	 * versions require for addHeaderView.
	 */
	private void init() {
		Resources res = getResources();
		mTimeLineMargin = res.getDimension(com.samsung.smcl.spblauncher.R.dimen.timeline_margin);
		mTimeLineWidth = res.getDimension(com.samsung.smcl.spblauncher.R.dimen.timeline_width);
		mTimeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTimeLinePaint.setColor(res.getColor(com.samsung.smcl.spblauncher.R.color.photos_timeline));
		mTimeLinePaint.setStrokeWidth(mTimeLineWidth);
		
		final int headerHeight = (int)res.getDimension(com.samsung.smcl.spblauncher.R.dimen.photo_list_header_height);
		final View headerFooter = new View(getContext());
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight);
		headerFooter.setLayoutParams(lp);
		// Null data and false selectability keep the spacer out of item clicks and selection.
		this.addHeaderView(headerFooter, null, false);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
	}
	
}
