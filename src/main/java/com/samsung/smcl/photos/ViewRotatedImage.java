/*
 * Draws a frame bitmap and then the view's own image bitmap, both rotated by the same angle about
 * the view centre. setRotationAngle and setFrameBitmap only store their values; neither triggers a
 * redraw by itself.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * View for rendering image with rotation support.
 */
public class ViewRotatedImage extends ImageView
{
	private Bitmap mFrameBitmap;
	private Paint mPaint;
	private float mRotationAngle = 0; 
	public ViewRotatedImage(Context context)
	{
		super(context);
		init();
	}
	
	public ViewRotatedImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public ViewRotatedImage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	private void init()
	{
		mPaint =  new Paint( Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		mRotationAngle = 0;
	}
	
	public void setRotationAngle (float iAngle)
	{
		mRotationAngle = iAngle;
	}
	public void setFrameBitmap(Bitmap bitmap)
	{
		mFrameBitmap = bitmap;
	}
		
	@Override
	protected void onDraw(Canvas canvas)
	{
		Rect dst = new Rect(0, 0, getWidth(), getHeight());
		canvas.save();
		canvas.rotate(mRotationAngle, dst.centerX(), dst.centerY());
		// The frame is stretched to the full view bounds.
		canvas.drawBitmap(mFrameBitmap, null, dst, mPaint);
		// The image is inset by the left and top padding only; its right and bottom edges stay at
		// the view size.
		dst.left = getPaddingLeft();
		dst.top = getPaddingTop();
		// The drawable is cast to BitmapDrawable, so the image must be set as one.
		canvas.drawBitmap(((BitmapDrawable) getDrawable()).getBitmap(), null, dst, mPaint);
		canvas.restore();
	}
}
