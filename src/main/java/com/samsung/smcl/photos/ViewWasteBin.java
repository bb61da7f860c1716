/*
 * Serves as a drop target that removes photo groups, id sets, single photos or whole pages dropped
 * on it. onDrop reads the selected page from AllPhotosState. On a group page, dropped photos leave
 * that page at once. On any other page, time groups, id sets and entries go through showDialog,
 * whose OK button removes the ids from AllPhotosState and passes them to deletePhotos on
 * PhotoManager's time-ordered PhotoSets. A dropped PhotoPageState is deleted as a page without
 * asking.
 */
package com.samsung.smcl.photos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;

import com.samsung.smcl.spbcommon.dnd.DragSource;
import com.samsung.smcl.spbcommon.dnd.DragView;
import com.samsung.smcl.spblauncher.PhotoInfo;
import com.samsung.smcl.spblauncher.WasteBinViewBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as a waste bin where dragged photos are dropped
 * when the user wants to delete them.
 */
public class ViewWasteBin extends WasteBinViewBase {
	/**
	 * AlertDialog.Builder uses this context, so it must be one able to host a window, normally an
	 * Activity.
	 */
	private Context mContext;
	
    @SuppressWarnings("unused")
    public ViewWasteBin(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    	trace("acceptDrop");
        // Only time groups, sets, pages and lists are accepted; any other dragInfo, including
        // null, fails every instanceof test and is refused.
        return (dragInfo instanceof PhotoSets.PhotoSetByTime) || (dragInfo instanceof Set) ||
        		(dragInfo instanceof PhotoPageState) || (dragInfo instanceof List<?>);
    } 

    private void showDialog(Object dragInfo) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    	final AlertDialog alert = builder.create();
    	Resources res = getResources();
    	alert.setMessage(
    			res.getText(com.samsung.smcl.spblauncher.R.string.alert_dialog_remove_photo_msg));
    	alert.setButton(
    			res.getText(com.samsung.smcl.spblauncher.R.string.alert_dialog_ok),
    			new DialogInterface.OnClickListener() {
    				@Override
    				public synchronized void onClick(DialogInterface dialog, int id) {
    					// Disabling OK first stops a second tap from running the removal again,
    					// and synchronized makes clicks on this listener run one at a time.
    					alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    					// Only the two types below remove anything; for any other dragInfo the tap
    					// just disables the button.
    					if (dragInfo instanceof PhotoSets.PhotoSetByTime) {
    						PhotoManager pm = PhotoManager.getInstance(null);
    						PhotoSets pgs = pm.getPhotoSetsByTime();

    						PhotoSets.PhotoSetByTime Pg = (PhotoSets.PhotoSetByTime)dragInfo;
    						// The mId of every entry in the group is gathered so AllPhotosState
    						// can drop those ids, then the group is removed from the sets by its
    						// key.
    						Set<Long> s = new HashSet<Long>();
    						ArrayList<PhotoSets.PhotoEntryByTime> l = Pg.getGroup();
    						for (PhotoSets.PhotoEntryByTime e : l) {
    							s.add(e.mId);
    						}
    						AllPhotosState.getInstance().removePhoto(s);
    						pgs.deletePhotos(Pg.getKey());
    					} else if (dragInfo instanceof Set) {
    						PhotoManager pm = PhotoManager.getInstance(null);
    						PhotoSets pgs = pm.getPhotoSetsByTime();

    						@SuppressWarnings("unchecked")
							Set<Long> s = (Set<Long>)dragInfo;
    						AllPhotosState.getInstance().removePhoto(s);
    						pgs.deletePhotos(s);
    					}
    				}
    			}
    	);
    	alert.setButton2(
    			res.getText(com.samsung.smcl.spblauncher.R.string.alert_dialog_cancel),
    			new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int id) {
    				}
    			}
    	);
    	alert.show();
    }

    @SuppressWarnings("unchecked")
	@Override
    public void onDrop(DragSource source , int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
    	trace("onDrop");
    	// The base onDrop runs before any removal below.
    	super.onDrop(source, x, y, xOffset, yOffset, dragView, dragInfo);
    	if (dragInfo instanceof PhotoSets.PhotoSetByTime) {
            PhotoPageState pageState = AllPhotosState.getInstance().getSelectedPage();
    		// On a group page the photos leave that page directly with no confirmation; other
    		// pages ask through showDialog first.
    		if (pageState.isGroup()) {
    			try {
    				List<PhotoInfo> photosList = pageState.getPhotos();
    				ArrayList<PhotoInfo> deleteList = new ArrayList<PhotoInfo>();
    				ArrayList<PhotoSets.PhotoEntryByTime> l = ((PhotoSets.PhotoSetByTime) dragInfo).getGroup();
    				for (PhotoSets.PhotoEntryByTime e: l) {
    					// Each entry's mIndex indexes the page's own photo list, so an index past
    					// its end throws IndexOutOfBoundsException, which the catch below does not
    					// handle.
    					PhotoInfo info = photosList.get(e.mIndex);
    					deleteList.add(info);
    				}
    	    		pageState.removePhotos(deleteList);
    			} catch (ClassCastException e) {
    				Log.i("Waste Bin", e.getMessage());
    			}
    		} else {
    			showDialog(dragInfo);
    		}
    	} else if (dragInfo instanceof Set<?>) {
    		Set<Long>s;
    		// An empty set returns here, skipping the requestLayout and invalidate at the end.
    		if (((Set<Long>)dragInfo).size() == 0) {
    			return;
    		}
    		s = new HashSet<Long>();
    		// Unboxing each element to long means a null element throws NullPointerException; the
    		// copy goes to the dialog, while a group page is notified with the original set.
    		for (long i: (Set<Long>)dragInfo) {
    			s.add(i);
    		}
    		PhotoPageState pageState = AllPhotosState.getInstance().getSelectedPage();
    		if (pageState.isGroup()) { 
    			pageState.notifyPhotoRemoved((Set<Long>)dragInfo);
    		} else {
    			showDialog(s);
    		}
    	} else if (dragInfo instanceof PhotoSets.PhotoEntryByTime) {
            PhotoPageState pageState = AllPhotosState.getInstance().getSelectedPage();
    		if (pageState.isGroup()) {
    			PhotoManager pm = PhotoManager.getInstance(null);
    			MediaCollection c = pm.getMedia();
    			// Here mIndex is looked up in the global media collection, not in the page's list
    			// as in the first branch.
    			PhotoInfo pInfo = c.getPhotoInfo(((PhotoSets.PhotoEntryByTime)dragInfo).mIndex);   
	    		pageState.removePhoto(pInfo, true);    
    		} else {
    			showDialog(dragInfo);
    		}
    	} else if (dragInfo instanceof PhotoInfo) {
            PhotoInfo pInfo = (PhotoInfo)dragInfo;
    		if (pInfo != null) {
	            PhotoPageState pageState = AllPhotosState.getInstance().getSelectedPage();
	    		// A single PhotoInfo is removed only from a group page; on other pages it is
	    		// ignored.
	    		if (pageState.isGroup()) {
		    		pageState.removePhoto(pInfo, true);    
	    		}
    		}
    	} else if (dragInfo instanceof PhotoPageState) {
    		PhotoPageState pageState = (PhotoPageState)dragInfo;
    		// A dropped page is deleted outright, with no dialog.
    		AllPhotosState.getInstance().deletePage(pageState);    		
    	}
    	// Relayout and redraw run after every branch except the early return for an empty set.
    	requestLayout();
        invalidate();
    }
}
