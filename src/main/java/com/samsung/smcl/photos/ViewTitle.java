/*
 * Shows a photo page's title as a label and, for group pages, lets a long press switch to editing
 * in an edit field owned by a separate ColorPicker. setColorPicker must run before setModel,
 * startEditing or stopEditing, since those use mTitleEdit and mColorPicker, and setModel itself
 * calls stopEditing. Picker callbacks write the title and color back to the PhotoPageState, and
 * the view registers on that state to update its label in titleChanged and colorChanged. Show and
 * hide animations of the picker play a sound on start, and the picker becomes GONE only when the
 * hide animation ends.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.smcl.spblauncher.PhotoInfo;
import com.samsung.smcl.spblauncher.R;
import com.samsung.smcl.utility.SoundPlayer;
import com.samsung.smcl.widget.ColorPicker;

/**
 * View for displaying the title of an individual photo set.
 *
 */
public class ViewTitle extends RelativeLayout implements PhotoPageStateCallback {
	
	private static final String LOG_TAG = "TitleView";	
	Context mContext;
	PhotoPageState mPageState;
	TextView mTitleLabel;
	EditText mTitleEdit;
	ColorPicker mColorPicker;
	
	Animation mShowColorPickerAnim;
	Animation mHideColorPickerAnim;
	
	/**
	 * Toggles the picker: when visible it stays VISIBLE and runs the hide animation, which sets it
	 * GONE on end; otherwise it is shown with the show animation.
	 */
	OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			mColorPicker.bringToFront();
			if (mColorPicker.getVisibility() == View.VISIBLE) {
				mColorPicker.setVisibility(View.VISIBLE);			
				mColorPicker.setAnimation(mHideColorPickerAnim);
				mHideColorPickerAnim.startNow();
			} else {
				mColorPicker.setVisibility(View.VISIBLE);			
				mColorPicker.setAnimation(mShowColorPickerAnim);
				mShowColorPickerAnim.startNow();
			}
			ViewTitle.this.invalidate();
		}		
	};
	
	OnLongClickListener mLongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View x) {
			
			// Only group pages can be renamed; returning false reports the long click as not
			// consumed.
			if (mPageState.isGroup())
				startEditing();
			return false;
		}
	};
	
	Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			// The sound depends on which animation started: hiding plays flag_sound_out, anything
			// else flag_sound_in.
			if (animation == mHideColorPickerAnim) {
				SoundPlayer.getInstance().play(ViewTitle.this.getContext(), R.raw.flag_sound_out);			
			} else {
				SoundPlayer.getInstance().play(ViewTitle.this.getContext(), R.raw.flag_sound_in);
			}
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// The picker is set GONE only after hiding finishes, so the hide animation stays
			// visible while it runs.
			if (animation == mHideColorPickerAnim) {
				mColorPicker.setVisibility(View.GONE);			
			}		
		}
	};
	
	ColorPicker.ColorPickerCallBack mOnColorChangeListner = new ColorPicker.ColorPickerCallBack() {
		@Override
		public void onTextChanged(String text) {
			// A title committed from the picker is stored on the page state, and editing ends.
			mPageState.setTitle(text);
			stopEditing();
		}
		
		@Override
		public void onColorChanged(int id) {
			mPageState.setColor(id);
		}
	};
	
	public ViewTitle(Context context) {
		super(context);
		init(context);
	}
	
	public ViewTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	inflater.inflate(R.layout.title_view, this, true);
        	// The application context is kept for looking up system services.
        	mContext = context.getApplicationContext();
        
        	mTitleLabel = (TextView) findViewById(R.id.title_view_text);
        	mTitleLabel.setOnLongClickListener(mLongClickListener);
		
        mShowColorPickerAnim = AnimationUtils.loadAnimation(context, R.anim.color_picker_show);
        mShowColorPickerAnim.setAnimationListener(mAnimationListener);
        
        mHideColorPickerAnim = AnimationUtils.loadAnimation(context, R.anim.color_picker_hide);
        mHideColorPickerAnim.setAnimationListener(mAnimationListener);
	}
	
	public void setModel(PhotoPageState pageState) {
		trace("setModel: " + pageState.getTitle());
        mPageState = pageState;
        // Registers this view for title and color callbacks; a view given several models in turn
        // registers on each of them.
        mPageState.addCallback(this);
		stopEditing();
		
		// Only group titles are clickable and use the page color; all other titles are white.
		mTitleLabel.setClickable(mPageState.isGroup());
		mTitleLabel.setText(mPageState.getTitle());
		
		if (mPageState.isGroup()) {
			mTitleLabel.setTextColor(mPageState.getColor());
		} else {
			mTitleLabel.setTextColor(Color.WHITE);	
		}
		
		if (mColorPicker != null)
			mColorPicker.setVisibility(View.GONE);
    }
	
	void showColorPicker() {
	    // Showing is skipped when the picker is already visible, so the show animation and its
	    // sound do not restart.
	    if (mColorPicker.getVisibility() != View.VISIBLE) {
		mColorPicker.setVisibility(View.VISIBLE);			
		mColorPicker.bringToFront();
		mColorPicker.setAnimation(mShowColorPickerAnim);
		mShowColorPickerAnim.startNow();
	    }
	}
	
	void hideColorPicker() {
	    if (mColorPicker.getVisibility() == View.VISIBLE) {
	        // Visibility stays VISIBLE so the hide animation can play; onAnimationEnd then sets
	        // GONE.
	        mColorPicker.setVisibility(View.VISIBLE);
		mColorPicker.setAnimation(mHideColorPickerAnim);
		mHideColorPickerAnim.startNow();
	    }
	}

	void startEditing() {
		mTitleEdit.setVisibility(View.VISIBLE);
		mTitleLabel.setVisibility(View.INVISIBLE);
		mTitleEdit.requestFocus();		
		// The edit field starts from the label text, fully selected, so typing replaces the whole
		// title.
		mTitleEdit.setText(mTitleLabel.getText());
		mTitleEdit.setTextColor(mPageState.getColor());
		mTitleEdit.selectAll();
		
		InputMethodManager im = (InputMethodManager)mContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is requested for the edit field; stopEditing hides it again using the
		// field's window token.
		im.showSoftInput(mTitleEdit, 0);
		
		showColorPicker();
	}
	
	void stopEditing() {
		InputMethodManager im = (InputMethodManager)mContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(mTitleEdit.getWindowToken(), 0);
	    
		mTitleEdit.setVisibility(View.GONE);
		mTitleLabel.setVisibility(View.VISIBLE);
		hideColorPicker();
	}
	
	public void setColorPicker(ColorPicker colorPicker) {
		mColorPicker = colorPicker;
		// the title is edited in the picker's own edit field, whose done key calls onTextChanged
		mTitleEdit = (EditText) mColorPicker.findViewById(R.id.ColorPicker_TitleEditText);
		mColorPicker.setOnColorPickerCallBack(mOnColorChangeListner);
	}
	
	private void trace(String message) {
		Log.d(LOG_TAG, "[" + this.hashCode() + "] " + message);
	}
	
	@Override
	public void titleChanged(PhotoPageState photoPageState) {
		trace("titleChanged: " + photoPageState.getTitle());
		// Only the label is updated; the edit field is refilled from the label the next time
		// editing starts.
		mTitleLabel.setText(photoPageState.getTitle());
	}

	@Override
	public void colorChanged(PhotoPageState photoPageState, int color) {
		// The color goes to both the label and the edit field so an edit in progress shows the new
		// color.
		mTitleLabel.setTextColor(color);
		mTitleEdit.setTextColor(color);
	}
	
	@Override
	public void photoAdded(PhotoPageState photoPageState, PhotoInfo Photo) {
	}

	@Override
	public void photoRemoved(PhotoPageState photoPageState) {
	}

	@Override
	public void photoUpdated(PhotoPageState photoPageState, PhotoInfo Photo) {
	}
}
