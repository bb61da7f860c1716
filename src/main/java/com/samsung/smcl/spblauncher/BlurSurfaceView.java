/*
 * Paints a translucent black rectangle over its whole canvas on every draw, dimming whatever lies
 * beneath.
 */
package com.samsung.smcl.spblauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

class BlurSurfaceView extends View {

	public BlurSurfaceView(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		ShapeDrawable blueSquare = new ShapeDrawable(new RectShape());
		// An alpha of 0x55 is 85 of 255, about one third opacity.
		blueSquare.getPaint().setColor(0x55000000);
		// The bounds end one pixel short of the canvas width and height.
		blueSquare.setBounds(0,0, canvas.getWidth()-1, canvas.getHeight()-1);
		blueSquare.draw(canvas);
	}

}
