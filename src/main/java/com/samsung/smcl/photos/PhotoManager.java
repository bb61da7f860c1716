package com.samsung.smcl.photos;

import android.content.ContentResolver;
import android.content.Context;

/**
 * The photo manager uses a MediaStore-backed {@link MediaGallery} and the {@link PhotoSets}
 * interface to provide photo access. It has the following responsibilities:
 * <ul>
 * <li>Interface to get and manipulate media items in store
 * <li>Interface to get and sort these items into groups
 * </ul>
 * You can think of the data management in the following structure:
 * 	<ul>
 * 	<li><b>Photo Manager</b>. Defines the complete data scope
 * 	<li><b>Entries</b>. Represent an item: PhotoEntryByTime
 * 	<li><b>Photo Groups ("Sets")</b>. Organizes the entries based on a criteria
 * 	<li><b>Photo Sets</b>. Is a list of all groups focused by a grouping strategie
 * 	</ul>
 * <b>Architecture</b>:<br>
 * <ul>
 * <li>Layer 1: Photo Manager. Main interface to the application: 
 * 		<ul><li>Photo Manager creates the Media Gallery and the PhotoSets.</ul>
 * <li>Layer 2: Photo Sets, Media Gallery. Groups logically the photos:
 * 		<ul>
 *		<li>Photo Sets is given the Media Gallery and keeps the PhotoSet for each group.</ul>
 * <li>Layer 2.1: PhotoSet By Time. Group data by the time factor:
 * 		<ul><li>Photo Sets creates multiple PhotoSet By Time instances, so that all items
 * 		in a date group can be easily identified.</ul>
 * <li>Layer 3: Photo Entry By Time:
 * 		<ul><li>Each PhotoEntryByTime holds an item in a dedicated group. All information to
 * 		identify and allocate the item in a linear list is stored here.</ul>
 * </ul>
 * <b>Note</b>: Re-synchronization of the data is done on demand on selected methods.<br>
 * <b>ListView</b>: PhotoSets is able to support ListViews / ListAdapters with sequential positions. Check:<br>
 * <ul><li>getViewPositionByEntry<li>getEntryByViewPosition</ul>
 */
public class PhotoManager {

	public static final String INTENT_EXTRA_PHOTO_ID = "mediaID";
	public static final String INTENT_EXTRA_GROUP_ID = "groupID";
	public static final String INTENT_EXTRA_LISTVIEW_INDEX = "position";
	public static final String INTENT_EXTRA_GALLERY_INDEX = "index";
	public static final String INTENT_EXTRA_TIMESTAMP = "timestamp";	
	public static final String INTENT_EXTRA_VIEW = "view";
	
	/**
	 * There will be only one instance for all application
	 */
	private static PhotoManager mInstance = null;
	private static MediaCollection mCollection;
	private static PhotoSets mGroups;

	protected PhotoManager(ContentResolver resolver)
	{
		mCollection = new MediaGallery(resolver);
		mGroups = new PhotoSets(mCollection);
	}
	
	/**
	 * The method returns the instance of the PhotoManager singleton class. On first run, the data
	 * is loaded and the PhotoSets by Time are generated.
	 * <p>
	 * <b>IMPORTANT</b><br>
	 * Use context.getContentResolver() to retrieve the resolver object. 
	 * @param resolver database interface
	 * @return instance of PhotoManager
	 */
	synchronized public static PhotoManager getInstance(ContentResolver resolver)
	{
        if (mInstance == null) 
        {	mInstance = new PhotoManager(resolver);
        }
        return mInstance;
	}
	
	private static ThumbCache mCache = null;
	static synchronized public ThumbCache getCache(Context ctx)
	{
		if (mCache == null)
		{
			mCache = new ThumbCache(ctx, mCollection);
		}
		return mCache;
	}
	/**
	 * Returns the instance of the Media Gallery to get a complete interface to the current
	 * Media store.
	 */
    public MediaCollection getMedia()
    {	return mCollection;
    }
    /**
     * Returns the instance of the PhotoSets representing the collection grouped by time.
     */
    public PhotoSets getPhotoSetsByTime()
    {	return mGroups;
    }
}
