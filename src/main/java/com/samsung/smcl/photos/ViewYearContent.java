/*
 * Hosts the year list with its title and color picker, and fills them for one page. initialize
 * wires the list to the drag controller and waste bin before any drag. setupContent then picks the
 * data: a group page gets its own PhotoSets built from the page's photos, while any other page
 * uses PhotoManager's shared time-ordered sets. photoDataChanged and photoRemoved reach the
 * adapter through getYearListAdapter and do nothing while no adapter is set.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.WrapperListAdapter;

import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.widget.ColorPicker;

public class ViewYearContent extends RelativeLayout {

	private Context mContext;
	
    public ViewYearContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ViewYearContent(Context context) {
        super(context);
        mContext = context;
    }
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();	
	}
	
	public void initialize(DragController dragController, ViewWasteBin wasteBinView) {
		ViewYearList yearImageListView = (ViewYearList)findViewById(R.id.lvYearList);
		yearImageListView.setDragController(dragController);
		yearImageListView.setWasteBinView(wasteBinView);
	}
	
	public void setupContent(PhotoPageState page, PhotoSetCallback callback, int position) {
		ViewTitle titleView = (ViewTitle)findViewById(R.id.tv_title);	
		titleView.setColorPicker((ColorPicker) findViewById(R.id.color_picker));
		titleView.setModel(page);
		ViewYearList vyl = (ViewYearList)findViewById(R.id.lvYearList);
		AdapterYearList adp;
		if (page.isGroup()) {
			// A group page gets fresh PhotoSets over just its photos, so the callback is attached
			// to sets built for this view.
			PhotoCollection c = new PhotoGroupGallery(page.getPhotos());
			PhotoSets ps = new PhotoSets(c);
			ps.addCallback(callback);
			adp = new AdapterYearList(mContext, ps, c, false);
			vyl.setAdapter(adp);
		} else {
			// Other pages read PhotoManager's shared time-ordered sets and its whole media
			// collection.
			PhotoManager mgr = PhotoManager.getInstance(mContext.getContentResolver());
			PhotoSets sets = mgr.getPhotoSetsByTime();
			sets.addCallback(callback);
			adp = new AdapterYearList(mContext, sets, mgr.getMedia(), true);
			vyl.setAdapter(adp);
		}
		int pixelOffset = this.getResources().getDimensionPixelOffset(R.dimen.vertical_list_header_left_margin);
		// Scrolls so list row position+1 sits pixelOffset pixels below the top; a position of 0
		// selects row 1.
		vyl.setSelectionFromTop(position+1, pixelOffset);		
	}

	@SuppressWarnings("unused")
	protected AdapterYearList getYearListAdapter() {
		ViewYearList vyl = (ViewYearList)findViewById(R.id.lvYearList);
		ListAdapter adp = vyl.getAdapter();
		// ListView wraps the adapter in a WrapperListAdapter when headers or footers exist, so it
		// is unwrapped here; a wrapped adapter that is not an AdapterYearList throws
		// ClassCastException, and any other adapter or none gives null.
		if (adp instanceof WrapperListAdapter) {
			adp = (AdapterYearList)((WrapperListAdapter) adp).getWrappedAdapter();
		} else if (adp instanceof AdapterYearList) {
			adp = (AdapterYearList)adp;
		} else {
			adp = null;
		}
		return (AdapterYearList)adp;
	}
	
	public void photoDataChanged() {
		AdapterYearList adapter = getYearListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	public void photoRemoved() {
		AdapterYearList adapter = getYearListAdapter();
		if (adapter != null) {
			// A removal revalidates the adapter's PhotoSets instead of calling
			// notifyDataSetChanged.
			adapter.getPhotoSets().validate(true);
		}
	}
}
