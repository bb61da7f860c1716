/*
 * Abstract contract for a collection of videos addressed by position, extending MediaCollection
 * with video-specific queries. Callers pass positions from zero up to the count and ask for ids,
 * thumbnails, URIs and metadata. Subclasses decide where the rows come from and how rows are
 * refreshed, deleted and reported to registered observers.
 */
package com.samsung.smcl.photos;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.Time;

import com.samsung.smcl.spblauncher.PhotoInfo;

import java.util.ArrayList;

public abstract class VideoCollection implements MediaCollection {
	public abstract boolean validate();
	public abstract int getCount();
	public abstract int findId(long id);
	public abstract long getId(int idx);
	public abstract Bitmap getMicroThumbnail(int idx);
	public abstract Bitmap getMiniThumbnail(int idx);
	public abstract float getAspectRatio(int idx);
	public abstract Uri getUri(int idx);
	public abstract String getMimeType(int idx);
	public abstract MediaCollection.GpsLocation getGpsLocation(int idx);
	public abstract Time getTimestamp(int idx);
	public abstract void registerDataObserver(DataSetObserver obs);
	public abstract void delete(ArrayList<Integer> set);
	public abstract void delete(int idx);
	public abstract PhotoInfo getVideoInfo(int idx);
	public abstract String getFileName(int idx);
	public abstract int getDuration(int idx);
	public abstract String getResolution(int idx);
}
