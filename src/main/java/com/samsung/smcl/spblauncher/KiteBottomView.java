/*
 * A ViewGroup whose onLayout positions no children, so any child views it holds get no bounds from
 * it.
 */
package com.samsung.smcl.spblauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class KiteBottomView extends ViewGroup
{
   public KiteBottomView(Context context,AttributeSet attrs)
   {
      super(context,attrs);
   }
   
   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b)
   {
     
   }
}
