/*
 * Shows a color picker dialog with its title and description hidden and returns the chosen color
 * to the caller. OK puts the selected color's drawable, as an android.resource URI, in the result
 * data with RESULT_OK; Cancel returns RESULT_CANCELED with no data. Both buttons finish the
 * activity.
 */
package com.samsung.smcl.spblauncher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.smcl.spblauncher.settings.KiteColorSettingView;

public class ColorChooserActivity extends Activity {

	private KiteColorSettingView mKiteColorView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color_chooser_dialog);
		
		mKiteColorView = (KiteColorSettingView) this.findViewById(R.id.color_chooser);
		
		TextView title = (TextView) findViewById(R.id.pb_setting_label);
		title.setVisibility(View.GONE);
		TextView desc = (TextView) findViewById(R.id.pb_setting_text);
		desc.setVisibility(View.GONE);
		LinearLayout desc_layout = (LinearLayout) findViewById(R.id.pb_setting_desc_layout);
		// Padding is cleared after the texts are hidden, so the picker is not inset by an empty
		// description area.
		desc_layout.setPadding(0,0,0,0);
		Button okButton = (Button) findViewById(R.id.positiveButton);
		okButton.setOnClickListener(okClickListener);
		Button cancelButton = (Button) findViewById(R.id.negativeButton);
		cancelButton.setOnClickListener(cancelClickListener);
	}
		
	/**
	 * Field initializers run before onCreate, so both listeners already exist when they are
	 * attached to the buttons.
	 */
	private View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
	        String packageName = getApplicationContext().getPackageName();
	        Uri uri = Uri.parse("android.resource://"+packageName+"/drawable/" + getResources().getResourceEntryName(mKiteColorView.getSelectedColor().getBitmapDrawableId()));
			intent.setData(uri);
	        setResult(RESULT_OK, intent);
			finish();
				
		}
	};
	
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};
}
