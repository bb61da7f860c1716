/*
 * Re-anchors the launcher's main views for the current screen orientation by rewriting their
 * RelativeLayout rules, sizes and padding in place. transform works out the orientation once from
 * the display metrics and passes the same flag to every helper, so all views switch together. Each
 * helper turns a rule on in one branch and clears its counterpart with 0 in the other, so the
 * views can be flipped back and forth without stale rules. The content view reloads its dimensions
 * only after all the views are updated. Every view looked up must exist in the activity's layout
 * and sit in a RelativeLayout, or the lookup or cast fails.
 */
package com.samsung.smcl.spblauncher;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Kite Orientation Transformer.
 */
public class KiteOrientationTransformer {
    /**
     * TRUE matches RelativeLayout.TRUE (-1), which turns a verb rule on; NULL is 0, which removes
     * a rule or an anchor when passed to addRule.
     */
    private final static int FALSE = 0;
    private final static int NULL = 0;
    private final static int TRUE = -1;

    /**
     * Repeated calls give the same result for the same orientation, because each helper writes
     * both the rule it needs and the one it must drop.
     */
    public static void transform(final Activity context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The comparison is strict, so a square display such as 800x800 counts as landscape.
        final boolean isPortraitMode = displayMetrics.heightPixels > displayMetrics.widthPixels;

        KiteOrientationTransformer.transform_commandBarView(context, isPortraitMode);
        KiteOrientationTransformer.transform_kiteScrollView(context, isPortraitMode);
        KiteOrientationTransformer.transform_kiteBackgroundView(context, isPortraitMode);
        KiteOrientationTransformer.transform_phoneDialerButton(context, isPortraitMode);
        KiteOrientationTransformer.transform_tileBox(context, isPortraitMode);

        // This runs last, so the content view reloads its dimensions only after every layout
        // parameter above has changed.
        KiteContentView kiteContentView = (KiteContentView)context.findViewById(R.id.content_view);
        kiteContentView.reloadDimensions();
    }

    private static void transform_commandBarView(final Activity context, final boolean isPortraitMode) {
        final Resources resources = context.getResources();
        final View commandBarView = context.findViewById(R.id.command_bar);
        // The params are changed in place and assigned back below, so the view lays itself out
        // again.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commandBarView.getLayoutParams();
        if (isPortraitMode) {
            // In portrait the bar spans the bottom edge and kite_commandbar_width becomes its
            // height, so that one dimension gives the bar's thickness in both orientations.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, KiteOrientationTransformer.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, KiteOrientationTransformer.NULL);
            params.width  = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = resources.getDimensionPixelSize(R.dimen.kite_commandbar_width);
        } else {
            // In landscape the bar is docked to the right edge at full height, and the same
            // dimension becomes its width.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, KiteOrientationTransformer.NULL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, KiteOrientationTransformer.TRUE);
            params.width  = resources.getDimensionPixelSize(R.dimen.kite_commandbar_width);
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        commandBarView.setLayoutParams(params);
    }
    
    private static void transform_kiteScrollView(final Activity context, final boolean isPortraitMode) {
        final View kiteScrollView = context.findViewById(R.id.kite_scroll_view);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) kiteScrollView.getLayoutParams();
        // The scroll view sits above the bar in portrait and left of it in landscape; passing 0
        // drops the other anchor so the two rules never apply together.
        if (isPortraitMode) {
            params.addRule(RelativeLayout.LEFT_OF, 0);
            params.addRule(RelativeLayout.ABOVE, R.id.command_bar);
        } else {
            params.addRule(RelativeLayout.LEFT_OF, R.id.command_bar);
            params.addRule(RelativeLayout.ABOVE, 0);
        }
        kiteScrollView.setLayoutParams(params);
    }

    /**
     * This uses the same anchors as the scroll view, so the background and the scroll view always
     * sit on the same side of the command bar.
     */
    private static void transform_kiteBackgroundView(final Activity context, final boolean isPortraitMode) {
        final View kiteBackgroundView = context.findViewById(R.id.kite_frame_bg);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) kiteBackgroundView.getLayoutParams();
        if (isPortraitMode) {
            params.addRule(RelativeLayout.LEFT_OF, 0);
            params.addRule(RelativeLayout.ABOVE, R.id.command_bar);
        } else {
            params.addRule(RelativeLayout.LEFT_OF, R.id.command_bar);
            params.addRule(RelativeLayout.ABOVE, 0);
        }
        kiteBackgroundView.setLayoutParams(params);
    }

    private static void transform_phoneDialerButton(final Activity context, final boolean isPortraitMode) {
        final View   view   = context.findViewById(R.id.phone_dialer_button);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // getDimensionPixelSize converts the padding to pixels.
        final int PADDING = context.getResources().getDimensionPixelSize(R.dimen.kite_commandbar_padding);

        // In portrait the button is vertically centred at the parent's right edge and padded on
        // the right; in landscape it is horizontally centred at the top and padded on top. The
        // padding always faces the edge the button is pinned to.
        if (isPortraitMode) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, KiteOrientationTransformer.NULL);
            params.addRule(RelativeLayout.CENTER_VERTICAL  , KiteOrientationTransformer.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP   , KiteOrientationTransformer.NULL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT , KiteOrientationTransformer.TRUE);

            view.setPadding(0, 0, PADDING, 0);
        } else {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, KiteOrientationTransformer.TRUE);
            params.addRule(RelativeLayout.CENTER_VERTICAL  , KiteOrientationTransformer.NULL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP   , KiteOrientationTransformer.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT , KiteOrientationTransformer.NULL);

            view.setPadding(0, PADDING, 0, 0);
        }
        view.setLayoutParams(params);
    }

    private static void transform_tileBox(final Activity context, final boolean isPortraitMode) {
        final View view = context.findViewById(R.id.tile_box);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        final int PADDING = context.getResources().getDimensionPixelSize(R.dimen.kite_commandbar_padding);

        // This mirrors the dialer button: the tile box goes to the left edge in portrait and the
        // bottom edge in landscape, with its padding on that same side.
        if (isPortraitMode) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, KiteOrientationTransformer.NULL);
            params.addRule(RelativeLayout.CENTER_VERTICAL  , KiteOrientationTransformer.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, KiteOrientationTransformer.NULL);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,   KiteOrientationTransformer.TRUE);

            view.setPadding(PADDING, 0, 0, 0);
        } else {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, KiteOrientationTransformer.TRUE);
            params.addRule(RelativeLayout.CENTER_VERTICAL  , KiteOrientationTransformer.NULL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, KiteOrientationTransformer.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,   KiteOrientationTransformer.NULL);

            view.setPadding(0, 0, 0, PADDING);
        }

        view.setLayoutParams(params);
    }
}
