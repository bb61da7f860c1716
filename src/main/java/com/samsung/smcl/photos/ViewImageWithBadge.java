/*
 * Draws a photo thumbnail with extra marks on top, chosen by the shared selection state. In
 * selection mode it adds a frame when this thumbnail is selected, a checked or unchecked box, and
 * a translucent mask over a selected thumbnail while a drag is under way. Outside selection mode,
 * a thumbnail that is the first of its day gets a translucent badge with the day of the month.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.smcl.spblauncher.R;
import com.samsung.smcl.utility.Utility;

public class ViewImageWithBadge extends ViewImageBase {
    
    private Context mContext;
    
    private boolean mSelected = false;
    
    /**
     * Returns the photo entry held by the base class; the badge drawing reads it.
     */
    public PhotoSets.PhotoEntryByTime getData() {
        return mEntry;
    }
    
    
    public ViewImageWithBadge(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ViewImageWithBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ViewImageWithBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }
    
    protected void init() {
    }
    
    /**
     * The flag is kept only in this class, not in View's own selected state; invalidate() makes
     * onDraw repaint the frame and checkbox.
     */
    @Override
    public void setSelected(boolean select) {
        mSelected = select;
        invalidate();
    }

    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // The image alpha is reset to fully opaque on every draw, before the overlays.
        setAlpha(255);

        if (mSelectionState.isSelectionStateOn()) {
            Resources res =  mContext.getResources();
            
            Bitmap checkBitmap;
            
            // The frame is stretched over the whole view; the checkbox is drawn at its natural
            // size at the top-left corner.
            if (mSelected) {
                Bitmap frameBitmap = BitmapFactory.decodeResource(res, 
                        R.drawable.photo_month_thumb_frame);
                Rect dst = new Rect(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(frameBitmap, null, dst, null);
             
                // draw checkbox icon
                checkBitmap = BitmapFactory.decodeResource(res, 
                        R.drawable.photo_month_checkbox_selected);
            }
            else {
                checkBitmap = BitmapFactory.decodeResource(res, 
                        R.drawable.photo_month_checkbox_unselected);
            }
            
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawBitmap(checkBitmap, 0, 0, paint);
                
                
            // draw drag mask over the selected thumbnail while dragging
            if (mSelected && mSelectionState.isDragging()) {
                // The mask is a square whose sides both use month_thumbnail_width, laid out by
                // hand because it is never attached to a window.
                ImageView thumbnail = new ImageView(mContext);
                thumbnail.setBackgroundColor(0x80000000); // translucent back
                thumbnail.layout(0, 0, 
                        (int)res.getDimension(R.dimen.month_thumbnail_width), 
                        (int)res.getDimension(R.dimen.month_thumbnail_width));
                Bitmap thumbnailBitmap = Utility.getViewBitmap(thumbnail);
                
                Paint paint2 = new Paint();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawBitmap(thumbnailBitmap, 0, 0, paint2);
            }
            
            
        } else {
    
            // draw badge if month day is available
            if (mEntry != null && mEntry.isFirstOfDay && mEntry.mTime != null) {
                Resources res =  mContext.getResources();
                // The badge is a square of month_thumbnail_badge_height on each side, with its
                // text centered, drawn at the top-left corner.
                TextView badge = new TextView(mContext);
                badge.setBackgroundColor(0x80000000); // translucent back
                badge.layout(0, 0, 
                        (int)res.getDimension(R.dimen.month_thumbnail_badge_height), 
                        (int)res.getDimension(R.dimen.month_thumbnail_badge_height));
                badge.setGravity(Gravity.CENTER);
                badge.setText(Integer.toString(mEntry.mTime.monthDay));
                Bitmap monthDayBitmap = Utility.getViewBitmap(badge);
                
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawBitmap(monthDayBitmap, 0, 0, paint);
            }
            
        }
    }
    
}
