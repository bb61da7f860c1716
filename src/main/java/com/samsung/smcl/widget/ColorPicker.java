/*
 * Provides a pop-up panel for editing a group's title and choosing its color from seven swatches,
 * along with the GroupColor enum that maps swatch view ids and stored names to icons, highlight
 * colors and text colors. A caller registers a ColorPickerCallBack, then calls showColorPicker to
 * fill the title field, animate the panel in and force the soft keyboard up. Each swatch click
 * reports that swatch's text color at once. The Done action, the Back key or a direct
 * removeColorPicker call closes the panel, and the edited title is reported only when it is
 * non-empty and changed. GroupColor reads its text colors through the static context the
 * constructors set, so a ColorPicker must exist before the enum is first used.
 */
package com.samsung.smcl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.smcl.spblauncher.R;

import java.util.HashMap;
import java.util.Map;

public class ColorPicker extends RelativeLayout implements TextView.OnEditorActionListener,
        View.OnClickListener, Animation.AnimationListener {
    /**
     * Swatch view ids that get this view as their click listener in onFinishInflate; the same
     * seven ids are the keys of GroupColor's id map.
     */
    private static final int[] COLOR_PICKER_COLOR_IDS = new int[] {
            R.id.ColorPicker_Blue,
            R.id.ColorPicker_Emerald,
            R.id.ColorPicker_Green,
            R.id.ColorPicker_Pink,
            R.id.ColorPicker_Red,
            R.id.ColorPicker_Violet,
            R.id.ColorPicker_Yellow
    };

    /**
     * Static, so it holds the application context of the most recently constructed instance, and
     * GroupColor reads its text colors through it.
     */
    private static Context mContext;
    private ColorPickerCallBack mColorPickerCallBack;
    /**
     * True from showColorPicker until removeColorPicker; it gates Back key handling so that one
     * press closes the panel only once.
     */
    private boolean mIsEditTextActive;

    /**
     * Each constructor overwrites the shared static context, so GroupColor's text colors come from
     * whichever instance was built last before the enum was first loaded.
     */
    public ColorPicker(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context.getApplicationContext();
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context.getApplicationContext();
    }

    private EditText mTitleEditText;
    private View mColorSelecter;
    private Animation mColorPickerShow;
    private Animation mColorPickerHide;
    /**
     * Title as it stood when the panel opened; removeColorPicker compares against it and restores
     * it when the edit is empty or unchanged.
     */
    String mOldTitle;

    /**
     * Resolves child views and animations once the layout is inflated; every other method relies
     * on these fields, so the layout must contain all these ids.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleEditText = (EditText) findViewById(R.id.ColorPicker_TitleEditText);
        // Done makes onEditorAction close the panel; the no-extract flag keeps this field in place
        // rather than opening a full-screen editor.
        mTitleEditText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mTitleEditText.setOnEditorActionListener(this);

        mColorSelecter = findViewById(R.id.ColorPicker_Picker_Root);
        mColorPickerShow = AnimationUtils.loadAnimation(mContext, R.anim.color_picker_show);
        mColorPickerHide = AnimationUtils.loadAnimation(mContext, R.anim.color_picker_hide);
        // Only the hide animation has a listener, so onAnimationEnd runs after hiding and sets the
        // view GONE; the show animation ends without callbacks.
        mColorPickerHide.setAnimationListener(this);

        for (int n = 0, colorCount = COLOR_PICKER_COLOR_IDS.length; n < colorCount; n++) {
            setUpColorPickerClick(COLOR_PICKER_COLOR_IDS[n]);
        }
    }

    private void setUpColorPickerClick(final int id){
        findViewById(id).setOnClickListener(this);
    }

    /*Add color picker*/
    public void showColorPicker(String text, int color){
        // Remembers the starting title for the change test in removeColorPicker; selecting all
        // lets the first keystroke replace the whole title.
        mOldTitle = text;
        mTitleEditText.setText(text);
        mTitleEditText.setTextColor(color);
        mTitleEditText.requestFocus();
        mTitleEditText.selectAll();

        setVisibility(View.VISIBLE);
        mColorSelecter.startAnimation(mColorPickerShow);
        // Marks the panel open so that dispatchKeyEventPreIme closes it on Back.
        mIsEditTextActive = true;
        ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }

    public void setEditTextColor(int color){
        mTitleEditText.setTextColor(color);
    }

    public void setEditTextString(String str) {
        mTitleEditText.setText(str);
    }

    public String getEditTextString() {
        return mTitleEditText.getText().toString();
    }

    public boolean isEditTextActive() {
        return mIsEditTextActive;
    }

    /**
     * Maps the clicked swatch to a GroupColor and sends its text color to the callback and the
     * title field; an id with no mapping yields white. With no callback set, a click changes
     * nothing, not even the field's color.
     */
    @Override
    public void onClick(View v) {
        if (mColorPickerCallBack != null){
            GroupColor color = GroupColor.convertResourceIdToColor(v.getId());
            mColorPickerCallBack.onColorChanged(color.toTextColor());
            setEditTextColor(color.toTextColor());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the action unconsumed, so the editor's own handling still runs
        // after the panel starts closing.
        if (actionId == EditorInfo.IME_ACTION_DONE){
            removeColorPicker(true);
        }
        return false;
    }

    /**
     * Example: opened with "Work" and edited to "Home", the callback gets "Home". If the field is
     * cleared to "" or left as "Work", or no callback is set, it goes back to "Work" and nothing
     * is reported.
     */
    public void removeColorPicker(boolean animation){
        if (mTitleEditText.getText().length() > 0 && !mTitleEditText.getText().toString().equals(mOldTitle)
                && mColorPickerCallBack != null){
            String text = mTitleEditText.getText().toString();
            mColorPickerCallBack.onTextChanged(text);
        } else {
            mTitleEditText.setText(mOldTitle);
        }
        if (animation){
            // The view becomes GONE later, in onAnimationEnd.
            mColorSelecter.startAnimation(mColorPickerHide);
        } else {
            // Without animation the keyboard is hidden and the view leaves the layout at once.
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
            setVisibility(View.GONE);
        }

        mIsEditTextActive = false;
    }

    /**
     * Each constant holds a stored name, a group box drawable, a highlight color int and a text
     * color resolved once from resources.
     */
    public static enum GroupColor {
        GROUP_COLOR_WHITE("white", R.drawable.group_box_big_allapps_full, 0xa5ffffff, R.color.text_white),
        GROUP_COLOR_BLUE("blue", R.drawable.photos_group_box_blue, -1523735829, R.color.text_blue),
        GROUP_COLOR_RED("red", R.drawable.photos_group_box_red, -1510196480, R.color.text_red),
        GROUP_COLOR_VIOLET("violet", R.drawable.photos_group_box_violet, -1515958554, R.color.text_violet),
        GROUP_COLOR_EMERALD("emerald", R.drawable.photos_group_box_emerald, -1526670169, R.color.text_emerald),
        GROUP_COLOR_GREEN("green", R.drawable.photos_group_box_green, -1522944694, R.color.text_green),
        GROUP_COLOR_YELLOW("yellow", R.drawable.photos_group_box_yellow, -1510232005, R.color.text_yellow),
        GROUP_COLOR_PINK("pink", R.drawable.photos_group_box_pink, -1511186732, R.color.text_pink);

        private final String asString;
        private final int iconResourceId;
        private final int groupHighlightColor;
        private final int textColor;

        private GroupColor(final String asString, final int iconResourceId, final int groupHighlightColor, final int rColorId){
            this.asString = asString;
            this.iconResourceId = iconResourceId;
            this.groupHighlightColor = groupHighlightColor;
            // Reads the static context, so the enum must not be first loaded before any
            // ColorPicker is constructed; the resolved color then stays fixed for the process.
            textColor = mContext.getResources().getColor(rColorId);
        }

        /**
         * No key maps to white, so convertResourceIdToColor returns white for any id not listed.
         */
        private static final Map<Integer, GroupColor> mapResourceIdToColor;
        static {
            mapResourceIdToColor = new HashMap<Integer, GroupColor>(GroupColor.values().length);
            mapResourceIdToColor.put(R.id.ColorPicker_Blue, GROUP_COLOR_BLUE);
            mapResourceIdToColor.put(R.id.ColorPicker_Emerald, GROUP_COLOR_EMERALD);
            mapResourceIdToColor.put(R.id.ColorPicker_Green, GROUP_COLOR_GREEN);
            mapResourceIdToColor.put(R.id.ColorPicker_Pink, GROUP_COLOR_PINK);
            mapResourceIdToColor.put(R.id.ColorPicker_Red, GROUP_COLOR_RED);
            mapResourceIdToColor.put(R.id.ColorPicker_Violet, GROUP_COLOR_VIOLET);
            mapResourceIdToColor.put(R.id.ColorPicker_Yellow, GROUP_COLOR_YELLOW);
        }

        private static final Map<String, GroupColor> mapStringToColor;
        static {
            mapStringToColor = new HashMap<String, GroupColor>(GroupColor.values().length);
            // Keyed by the lowercase names, so lookups are case-sensitive: "blue" finds
            // GROUP_COLOR_BLUE, while "Blue" falls back to white.
            for (GroupColor color : GroupColor.values()) {
                mapStringToColor.put(color.asString, color);
            }
        }

        public static final GroupColor convertResourceIdToColor(final int id) {
            GroupColor result = mapResourceIdToColor.get(id);
            if (result == null) {
                result = GROUP_COLOR_WHITE;
            }
            return result;
        }

        /**
         * Null, unknown or differently cased names all fall back to white, so callers always get a
         * non-null color.
         */
        public static final GroupColor convertStringToColor(final String color) {
            GroupColor result;
            if (color == null) { // Give default value
                result = GROUP_COLOR_WHITE;
            } else {
                result = mapStringToColor.get(color);
                if (result == null) {
                    result = GROUP_COLOR_WHITE;
                }
            }
            return result;
        }

        public int toIconResourceId() {
            return iconResourceId;
        }

        @Override
        public String toString() {
            return asString;
        }

        public int toGroupHighlightColor() {
            return groupHighlightColor;
        }

        public int toTextColor() {
            return textColor;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        //leave empty
    }

    @Override
    public void onAnimationStart(Animation animation) {
        //leave empty
    }

    public void setOnColorPickerCallBack(ColorPickerCallBack colorPickerCallBack){
        mColorPickerCallBack = colorPickerCallBack;
    }

    /**
     * Receives the chosen swatch's text color on each click, and the edited title on close only
     * when it is non-empty and changed.
     */
    public interface ColorPickerCallBack{
        public void onColorChanged(int textColor);
        public void onTextChanged(String textEdited);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event){
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && mIsEditTextActive){
            removeColorPicker(true);
        }
        return false;
    }
}
