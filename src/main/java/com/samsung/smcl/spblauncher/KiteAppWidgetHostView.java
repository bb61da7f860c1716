/*
 * A hosted widget view that watches touches going to its child widget and fires its own long click
 * after the system long-press timeout. onInterceptTouchEvent posts a CheckForLongPress on
 * ACTION_DOWN and removes it on up or cancel. When the check performs a long click it sets
 * mHasPerformedLongPress, and the next intercepted event is kept from the child. cancelLongPress
 * also clears the flag and the pending check.
 */
package com.samsung.smcl.spblauncher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Wrapper class for {@link android.appwidget.AppWidgetHostView} which allows
 * long clicks to propagate correctly to Kite.
 */
public class KiteAppWidgetHostView extends AppWidgetHostView 
{
   private final static boolean DEBUG_TRACE = false;
   private static final String LOG_TAG = "KiteAppWidgetHostView";  
  
   /**
    * Shared by the posted runnable, which sets it, and the touch handlers, which clear it.
    */
   private boolean mHasPerformedLongPress;
   private CheckForLongPress mPendingCheckForLongPress;
   
   public KiteAppWidgetHostView(Context context) 
   {
      super(context);
   }

   /**
    * Intercepts the event that follows a performed long press; otherwise
    * schedules or cancels the long press check.
    */
   @Override
   public boolean onInterceptTouchEvent(MotionEvent ev) 
   {
      // After a performed long press, the next event is intercepted (true) so the child does not
      // also act on it, and the flag is reset.
      if (mHasPerformedLongPress)
      {
         mHasPerformedLongPress = false;
      }
      else 
      {
         switch (ev.getAction()) 
         {
         case MotionEvent.ACTION_DOWN:
            postCheckForLongClick();
            break;

         case MotionEvent.ACTION_CANCEL:
         case MotionEvent.ACTION_UP:
            mHasPerformedLongPress = false;
            if (mPendingCheckForLongPress != null) 
            {
               removeCallbacks(mPendingCheckForLongPress);
            }
            break;
         }
         // False lets events pass to the hosted widget while the check waits.
         return false;
      }
      return true;
   }

   /**
    * Schedules a check for long press.
    */
   private void postCheckForLongClick() 
   {
      mHasPerformedLongPress = false;
      // One runnable is reused, so removeCallbacks with the same object cancels any pending check.
      if (mPendingCheckForLongPress == null) 
      {
         mPendingCheckForLongPress = new CheckForLongPress();
      }
      // Recording the attach count lets run() skip the click if the view was detached and
      // reattached meanwhile.
      mPendingCheckForLongPress.rememberWindowAttachCount();
      postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void cancelLongPress()
   {
      trace("cancelLongPress"); 
      super.cancelLongPress();
      
      mHasPerformedLongPress = false;
      if (mPendingCheckForLongPress != null)
      {
         removeCallbacks(mPendingCheckForLongPress);
      }
   }
   
   /**
    * Runnable which checks for long clicks and performs them as necessary.
    */
   class CheckForLongPress implements Runnable 
   {
      private int mOriginalWindowAttachCount;

      public void run() 
      {
         // Fires only if the view is still attached to the same window, has focus, and no long
         // press has fired yet.
         if (getParent() != null &&
             hasWindowFocus() &&
             mOriginalWindowAttachCount == getWindowAttachCount() &&
             !mHasPerformedLongPress) 
         {
            // The flag is set only when performLongClick reports that a listener handled it.
            if (performLongClick())
            {
               mHasPerformedLongPress = true;
            }
         }
      }
      
      public void rememberWindowAttachCount() 
      {
         mOriginalWindowAttachCount = getWindowAttachCount();
      }
   }
   
   private void trace(String msg)
   {
      if (DEBUG_TRACE)
      {
         Log.i(LOG_TAG,msg);
      }
   }
}
