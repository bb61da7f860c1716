/*
 * Setting row for the kite background. The preview shows KiteApp's stored background bitmap, or
 * the bitmap of the current kite color when there is none. Add opens a chooser for
 * KiteActions.SET_KITE_BG under request code 1011, and reset restores black and clears the stored
 * URI. setBackgroundImage takes the chosen URI. An android.resource URI naming one of this
 * package's drawables that matches a KiteColor bitmap is stored as that color, with the URI
 * cleared. Any other URI is stored as a URI.
 */
package com.samsung.smcl.spblauncher.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.samsung.smcl.spblauncher.KiteActions;
import com.samsung.smcl.spblauncher.KiteApp;
import com.samsung.smcl.spblauncher.R;
import com.samsung.smcl.spblauncher.settings.KiteColorSettingView.KiteColor;

public class KiteBkSettingView extends PureBreezeSettingBgView {
    public KiteBkSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void updateBackgroundImage(boolean b) {
		KiteApp appContext = (KiteApp)getContext().getApplicationContext();
		ImageView img = (ImageView) findViewById(R.id.pb_setting_bg_image);
		Bitmap selectedImage = appContext.getKiteBackgroundImage();
		if (selectedImage != null) {
			img.setImageDrawable(new BitmapDrawable(selectedImage));
		} else {
			int default_id = appContext.getKiteColor().getBitmapDrawableId();
			img.setImageResource(default_id);
		}
	}

	@Override
	protected int getBgLabelResourceId() {
		return R.string.pb_settings_kite_bg_label;
	}

	@Override
	protected OnClickListener getAddClickListener() {
		return mKiteAddClickListener;
	}

	@Override
	protected OnClickListener getResetClickListener() {
		return mKiteResetClickListener;
	}

	private View.OnClickListener mKiteAddClickListener = new View.OnClickListener() {
        @Override
		public void onClick(View view) {
			String title = ((PureBreezeSettingsActivity) getContext()).getResources().getString(R.string.pb_settings_kite_bg_chooser_title);
			Intent intent = new Intent(KiteActions.SET_KITE_BG);
			((PureBreezeSettingsActivity) getContext()).startActivityForResult(Intent.createChooser(intent, title),
					1011);
		}
	};


	private View.OnClickListener mKiteResetClickListener = new View.OnClickListener() {
        @Override
		public void onClick(View view) {
        	KiteApp kiteApp = (KiteApp)getContext().getApplicationContext();
        	kiteApp.setKiteColor(KiteColor.KITE_COLOR_BLACK);
        	// Color and URI are reset together, and the redraw then previews whatever KiteApp now
        	// reports.
        	kiteApp.setKiteBackgroundUri(null);
			updateBackgroundImage(true);
		}
	};

	/**
	 * newBgUri must not be null, since its string form is read before any check.
	 */
	public void setBackgroundImage(Uri newBgUri) {
		KiteApp kiteApp = (KiteApp)getContext().getApplicationContext();
		String pkgName = kiteApp.getPackageName();
		String pbPkgDrawable = new String("android.resource://" + pkgName + "/drawable/");
		// A built-in color bitmap is stored as a color rather than as a URI
		if (newBgUri.toString().startsWith(pbPkgDrawable)) {
			// Worked case: a URI ending in "/drawable/settings_color_blue" leaves
			// "settings_color_blue", and that resource id matches KITE_COLOR_BLUE's bitmap.
			String resString = newBgUri.toString().substring(pbPkgDrawable.length());
			int resId = getContext().getResources().getIdentifier(resString, "drawable", pkgName);
			KiteColor selectedColor = KiteColorSettingView.KiteColor.findKiteColorByBitmapId(resId);
			// getIdentifier returns 0 for an unknown name, and no resource id is 0, so an unknown
			// name also falls through and the URI is stored as is.
			if (selectedColor != null) {
				kiteApp.setKiteColor(selectedColor);
				kiteApp.setKiteBackgroundUri(null);
				return;
			}
		}
		kiteApp.setKiteBackgroundUri(newBgUri);
	}
}
