/*
 * Drop-target overlay that appears while something is dragged and hands dropped apps or editable
 * groups to the kite back end. At drag start the source is checked, and if it qualifies the show
 * animation plays; at drag end the hide animation plays, delayed by the drag view's close
 * animation when the drag entered the overlay. Entering tints the drag view and leaving clears the
 * tint. A drop plays a sound if enabled, then either shows a limit dialog in the lite version or
 * marks the application dirty and broadcasts an add-app or add-group intent.
 */
package com.samsung.smcl.allapps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.spbcommon.dnd.DragSource;
import com.samsung.smcl.spbcommon.dnd.DragView;
import com.samsung.smcl.spbcommon.dnd.DropTarget;
import com.samsung.smcl.spbcommon.groupbar.GroupBoxModel;
import com.samsung.smcl.spbcommon.groupbar.widget.GroupBoxView;
import com.samsung.smcl.spblauncher.AppInfo;
import com.samsung.smcl.spblauncher.KiteActions;
import com.samsung.smcl.spblauncher.KiteApp;
import com.samsung.smcl.spblauncher.KiteState;
import com.samsung.smcl.spblauncher.R;
import com.samsung.smcl.utility.SoundPlayer;

public class AllAppsKiteOverlayView extends FrameLayout implements DropTarget,
    DragController.DragListener {

  private static final String LOG_TAG = "AllAppsKiteOverlayView";
    
  public AllAppsKiteOverlayView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Both animations share mAnimationListener, which tells them apart by identity.
    mShowAnimation = AnimationUtils.loadAnimation(context, R.anim.all_apps_kite_overlay_in);
    mShowAnimation.setAnimationListener(mAnimationListener);

    mHideAnimation = AnimationUtils.loadAnimation(context, R.anim.all_apps_kite_overlay_out);
    mHideAnimation.setAnimationListener(mAnimationListener);
  }

  /**
   * Does nothing; the drag controller is not needed by this view.
   */
  public void setDragContoller(DragController dragController) {
  }

  /*
   * Accepts apps and editable groups.
   */

  @Override
  public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
      int yOffset, DragView dragView, Object dragInfo) {

    // Any app is accepted, but a page only if it is editable, so the all-apps page, whose
    // isEditable returns false, is refused.
    return (dragInfo instanceof AppInfo) || 
        (dragInfo instanceof AppPageState && ((AppPageState)dragInfo).isEditable());
  }

  @Override
  public Rect estimateDropLocation(DragSource source, int x, int y,
      int xOffset, int yOffset, DragView dragView, Object dragInfo,
      Rect recycle) {

    return null;
  }

  @Override
  public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
      DragView dragView, Object dragInfo) {
    // Delays the hide animation until the drag view's close animation has run, so the overlay
    // stays visible while the dropped item closes into it; onDragStart resets this delay to zero.
    mHideAnimation.setStartOffset(dragView.getCloseAnimationDuration());

    // SRC_ATOP tints only the drawn pixels of the drag view with the add-app color.
    Paint dragEnterPaint = new Paint();
    dragEnterPaint.setColorFilter(new PorterDuffColorFilter(getContext().getResources()
        .getColor(R.color.add_app_color_filter),  PorterDuff.Mode.SRC_ATOP));
    dragView.setPaint(dragEnterPaint);
  }

  @Override
  public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
      DragView dragView, Object dragInfo) {
    // Clearing the paint removes the tint set in onDragEnter.
    dragView.setPaint((Paint) null);

  }

  @Override
  public void onDragOver(DragSource source, int x, int y, int xOffset,
      int yOffset, DragView dragView, Object dragInfo) {
  }

  @Override
  public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
      DragView dragView, Object dragInfo) {

    addObjectToKite(dragInfo);

    // start animation for dropped object
    int[] coords = new int[2];
    getLocationOnScreen(coords);
    // Centers the content horizontally over the overlay: at screen x 0 with width 480 and content
    // 80 wide, x becomes 0 + 200 = 200; the compound assignment truncates the float back to int.
    coords[0] += (getWidth() - dragView.getContentWidth()) / 2.0f;
    dragView.scaleOnClose(1.1f, 0.7f);
    // The view closes toward the top edge of the overlay at that x.
    dragView.moveOnClose(coords[0], coords[1]);
  }

  /**
   * Calls application back-end to add object to Kite
   *
   * @param object object to add
   */
  private void addObjectToKite(Object object) {

    final Context ctx = getContext();

    // The application context must be a KiteApp, otherwise this cast throws ClassCastException.
    KiteApp app = (KiteApp) ctx.getApplicationContext();

    //play an sound on add to kite event if sound effect option is enabled
    boolean enableSound = app.isSoundEffectEnabled();

    if (enableSound) {
        SoundPlayer.getInstance().play(getContext(), R.raw.send_to_kite);
    }

    // In the lite version, once the kite state holds twelve or more tiles the object is not added
    // and a dialog with a download button is shown instead.
    if (KiteApp.isLiteVersion() && KiteState.getInstance().getTiles().size() >= 12) {
      // lite version: limit items

      AlertDialog.Builder warnDlg = new AlertDialog.Builder(ctx)
      .setTitle(R.string.download_home_title)
      .setCancelable(true)
      .setIcon(R.drawable.icon_kite_free)
      .setNegativeButton(ctx.getString(android.R.string.cancel), null)
      .setPositiveButton(ctx.getString(R.string.download_button), new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The positive button opens a market search URI through ACTION_VIEW.
          Uri uriMarket = Uri.parse("market://search?q=pname:com.samsung.smcl.spblauncher");
          Intent intentMarket = new Intent(Intent.ACTION_VIEW, uriMarket);
          ctx.startActivity(intentMarket);
        }

      })
      .setMessage(ctx.getString(R.string.add_kite_items_limit));
      warnDlg.create().show();
    } else {
      // Set for every object that passes the limit check, before its type is examined.
      app.setDirty(true);
      
      if(object instanceof AppInfo) {
        Intent intent = new Intent();
        intent.setAction(KiteActions.ADD_APP);
        // Apps are sent as the short flattened form of their component name.
        intent.putExtra("samsung.smcl.kite.COMPONENT_NAME", ((AppInfo) object).getComponent().flattenToShortString());
        getContext().sendBroadcast(intent);
      } else if(object instanceof AppPageState) {
        AppPageState page = (AppPageState)object;
        long groupId = page.getRepositoryId();
        // Only a page with a non-negative repository id is broadcast, together with its title and
        // color; otherwise nothing is sent.
        if(groupId >= 0) {
          Intent intent = new Intent();
          intent.setAction(KiteActions.ADD_GROUP);
          intent.putExtra("samsung.smcl.kite.GROUP_ID", groupId);
          intent.putExtra("samsung.smcl.kite.GROUP_LABEL", page.getTitle());
          intent.putExtra("samsung.smcl.kite.GROUP_COLOR", page.getColor());
          getContext().sendBroadcast(intent);
        }
      }
    }
  }

  @Override
  public void onDragOver(DragSource source, int x, int y, DragView dragView,
      Object dragInfo) {
      // nothing todo
  }

  ///////////////////////////////
  // Animation update
  ///////////////////////////////

  /** if <code>false</code> overlay should be hidden, if <code>true</code> shown */
  boolean mShowBin;

  private Animation mShowAnimation;
  private Animation mHideAnimation;

  /**
   * Animations listener: makes the overlay visible when an animation starts and
   * hides it when the hide animation has finished
   */
  private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

    @Override
    public void onAnimationStart(Animation animation) {
      AllAppsKiteOverlayView.this.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      // Only the end of the hide animation removes the view from layout, so the overlay stays
      // visible after the show animation finishes.
      if (animation == mHideAnimation) {
        AllAppsKiteOverlayView.this.setVisibility(View.GONE);
      }
    }

  };

  private void trace(String msg) {
    Log.d(LOG_TAG, "[" + hashCode() + "] " + msg);
  }

  /**
   * Returns the decision made at drag start, so the hide animation runs only for drags that showed
   * the overlay.
   */
  private boolean dragSourceActivatesKiteOverlay() {
    return mShowBin;
  }

  /**
   * Checks whether the given drag source should show the kite overlay. A group
   * box only shows it if its group is editable.
   * @param source given drag source
   * @return <code>true</code> if the overlay should be shown
   */
  private boolean dragSourceActivatesKiteOverlay(DragSource source) {
    // Starts true, so any source other than a group box with a model shows the overlay; the result
    // is kept in mShowBin for onDragEnd.
    mShowBin = true;
    GroupBoxView groupBoxView;
    
    if(source instanceof GroupBoxView) {
      groupBoxView = (GroupBoxView)source;
    } else {
      groupBoxView = null;
    }
    
    if (groupBoxView != null) {
      GroupBoxModel childInfo = groupBoxView.getModel();
      if (childInfo != null) {
        // For a group box with a model, the group's editability decides.
        mShowBin &= childInfo.isEditable();
      }
    }

    return mShowBin;
  }

  @Override
  public void onDragStart(DragSource source, Object info, int dragAction) {
    if (dragSourceActivatesKiteOverlay(source)) {
      // Clears any delay a previous onDragEnter set, so a drag that never enters the overlay hides
      // it right away at drag end.
      mHideAnimation.setStartOffset(0);
      startAnimation(mShowAnimation);
    }
  }

  @Override
  public void onDragEnd(boolean success) {
    if (dragSourceActivatesKiteOverlay()) {
      startAnimation(mHideAnimation);
    }
  }

}
