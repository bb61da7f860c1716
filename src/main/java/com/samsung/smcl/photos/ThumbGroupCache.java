/*
 * Caches one bitmap per set of media ids, keyed by the hash of the ids as a set, so order and
 * duplicates don't change the key: {3,1,3} and {1,3} match. A put that pushes the map past 32
 * entries drops the eldest inserted one.
 */
package com.samsung.smcl.photos;

import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class ThumbGroupCache extends LinkedHashMap {
	private static final long serialVersionUID = 1L;

	private static final int MAX_ENTRIES = 32;

	static int genCacheKey(long[] array) {
		HashSet<Long> hs = new HashSet<Long>();
		for (long i : array) {
			hs.add(i);
		}
		return hs.hashCode();
	}
		
	/**
	 * Returns true only when the key had no bitmap before.
	 */
	public boolean addThumbGroup(long[] array, Bitmap b) {
		if (array.length == 0) {
			return false;
		}
		int key = genCacheKey(array);
		Object o = put(key, b);
		if (o == null) {
			return true;
		}
		return false;
	}

	public boolean containsThumbs(long []array) {
		int key = genCacheKey(array);
		return containsKey(key);
	}
	
	@Override
    public boolean removeEldestEntry(Map.Entry eldest) {
        return size() > MAX_ENTRIES;
    }
	
	public Bitmap getThumbs(long[] array) {
		int key = genCacheKey(array);
		return (Bitmap) get(key);
	}
}
