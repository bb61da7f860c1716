/*
 * A ListView that draws three lines over its rows, at the top edge and at the left and right
 * padding edges, using the timeline colour and width from resources.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ListView;

import com.samsung.smcl.spblauncher.R;

public class MenuBaseList extends ListView {

  private Paint mTimeLinePaint;
  private float mTimeLineWidth;
  
  /**
   * Shared by both constructors; the stroke width sets the thickness of each line.
   */
  private void init(){
    final Resources resources = getResources();    
    mTimeLineWidth = resources.getDimension(R.dimen.timeline_width);
    mTimeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mTimeLinePaint.setColor(resources.getColor(R.color.photos_timeline));
    mTimeLinePaint.setStrokeWidth(mTimeLineWidth);
  }
  
  public MenuBaseList(Context context) {
    super(context);
    init();
  }
  
  public MenuBaseList(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();    
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // The lines are drawn after the children so they appear on top of the rows rather than beneath
    // them.
    super.dispatchDraw(canvas);
    
    //Draw lines
    canvas.drawLine(getPaddingLeft(), 0, getWidth()-getPaddingLeft(), 0, mTimeLinePaint); //top
    canvas.drawLine(getPaddingLeft(), 0, getPaddingLeft(), getHeight(), mTimeLinePaint); //left
    canvas.drawLine(getWidth()-getPaddingRight(), 0, getWidth()-getPaddingRight(), getHeight(), mTimeLinePaint); //right   
  }

}
