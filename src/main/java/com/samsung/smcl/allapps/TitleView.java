/*
 * Shows a page's title and, as an AppPageStateCallback, keeps the label text and color in step
 * with the model. Editable pages show the title in the page color and open the ColorPicker on long
 * press. The picker callbacks write the color and title back to the model, and saving a title
 * marks the app dirty. setColorPicker must come before startEditing, stopEditing, saveTitle or
 * isInEditingMode, which use the picker; setModel must come before any long press.
 */
package com.samsung.smcl.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.smcl.spbcommon.groupbar.GroupBoxModel;
import com.samsung.smcl.spblauncher.AppInfo;
import com.samsung.smcl.spblauncher.KiteApp;
import com.samsung.smcl.spblauncher.R;
import com.samsung.smcl.widget.ColorPicker;

/*
 * Title bar of a group page; a long press on an editable title opens the color picker.
 */
public class TitleView extends RelativeLayout implements AppPageStateCallback {

    private static final String LOG_TAG = "TitleView";
      
    AppPageState mPageState;
    TextView mTitleLabel;
    ColorPicker mColorPicker;

    View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
                if (mPageState.isEditable()) {
                    startEditing();
                }
                // Returning false leaves the long press reported as unhandled.
                return false;
        }
    };

    ColorPicker.ColorPickerCallBack mOnColorChangeListner = new ColorPicker.ColorPickerCallBack() {

        @Override
        public void onColorChanged(int color) {
            mPageState.setColor(color);
        }

        @Override
        public void onTextChanged(String text) {
            // persist the edited title
            saveTitle();
        }

    };

    public TitleView(Context context) {
        super(context);
        init(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the layout's views become children of this view, so
        // findViewById below can locate the label.
        inflater.inflate(R.layout.title_view, this, true);
        
        mTitleLabel = (TextView) findViewById(R.id.title_view_text);
        mTitleLabel.setOnLongClickListener(mLongClickListener);
    }

    @Override
    public void appAdded(AppPageState aState, AppInfo aPageElement) {
            
    }

    @Override
    public void appRemoved(AppPageState aState, AppInfo aPageElement) {
            
    }

    @Override
    public void appUpdated(AppPageState aState, AppInfo aPageElement) {
            
    }

    /**
     * This returns the page's editable flag, not the state object.
     */
    public boolean getPageState() {
        return mPageState.isEditable();
    }
    @Override
    public void titleChanged(AppPageState aState) {
        trace("titleChanged: " + aState.getTitle());
        mTitleLabel.setText(aState.getTitle());
    }
    
    @Override
    public void colorChanged(AppPageState aState, int newColor) {
        mTitleLabel.setTextColor(newColor);
    }
    
    public void setModel (GroupBoxModel aState) {
        trace("setModel: " + aState.getName());
        mPageState = (AppPageState) aState;
        // Registering here lets titleChanged and colorChanged refresh the label when the model
        // changes.
        mPageState.addCallback(this);
        if (mPageState.isEditable()) {
            mTitleLabel.setClickable(true);
            mTitleLabel.setText(mPageState.getTitle());
            mTitleLabel.setTextColor(mPageState.getColor());
        } else {
            mTitleLabel.setClickable(false);
            mTitleLabel.setText(mPageState.getTitle());
            // Non-editable titles are always shown in opaque white, whatever the page color.
            mTitleLabel.setTextColor(0xffffffff);
        }
        // The picker may not be set yet. When it is, it starts hidden and holds the current title
        // for the next edit.
        if (mColorPicker != null) {
            mColorPicker.setVisibility(GONE);
            mColorPicker.setEditTextString(mPageState.getTitle());
        }
    }
    
    void startEditing () {
        mColorPicker.showColorPicker((String)mTitleLabel.getText(), mPageState.getColor());
    }

    public void stopEditing() {
        mColorPicker.removeColorPicker(false);
    }
        
    public void setColorPicker(ColorPicker aPicker) {
        mColorPicker = aPicker;
        mColorPicker.setOnColorPickerCallBack(mOnColorChangeListner);
    }

    public void saveTitle() {
        // The title comes from the picker's edit field. The dirty flag marks app state as changed.
        mPageState.setTitle(mColorPicker.getEditTextString());
        ((KiteApp) getContext().getApplicationContext()).setDirty(true);
    }
    
    public boolean isInEditingMode () {
        return mColorPicker.isEditTextActive();
    }

    private void trace (String aStr) {
        // The hashCode prefix tells apart log lines from different TitleView instances.
        Log.d(LOG_TAG, "[" + this.hashCode() + "] " + aStr);
    }
}
