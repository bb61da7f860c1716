/*
 * Tests PhotosProvider against real photo state. Before each test, setUp clears the two
 * singletons, registers the fake media provider and creates one group holding photo 7. It then
 * shuts the state down and looks up that group's id through the provider. The tests read groups
 * and a group's photos through the provider's URIs, check the MIME types and the refusal of a
 * non-numeric id, and show that insert and delete leave the groups unchanged.
 */
package com.samsung.smcl.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.smcl.spblauncher.PhotoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * PhotosProvider, the read-only view other apps have of the photo groups in all_photos.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosProviderTest {
	private ContentResolver mResolver;
	private long mGroupId;

	@Before
	public void setUp() throws Exception {
		// Static singletons outlive a test in the same JVM, so both mInstance fields are nulled to
		// start each test from fresh state.
		for (Class<?> c : new Class<?>[] {AllPhotosState.class, PhotoManager.class}) {
			Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(PhotosTest.FakeMedia.class, "media");
		AllPhotosState.setContext(RuntimeEnvironment.getApplication());
		PhotoGroupPageState group = AllPhotosState.getInstance().createGroupPage(1);
		PhotoInfo pi = new PhotoInfo(RuntimeEnvironment.getApplication());
		pi.setPhotoId(7);
		group.addPhoto(pi);
		// The provider is queried only after the state is shut down, so the query below sees the
		// stored group.
		AllPhotosState.getInstance().shutdown();
		mResolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Only the created group has is_all_photos = 0, so the first row is its id; the All Photos
		// row is filtered out.
		Cursor c = mResolver.query(Uri.parse("content://com.samsung.smcl.provider.photos/groups"), new String[] {"_id"},
				"is_all_photos = 0", null, null);
		c.moveToFirst();
		mGroupId = c.getLong(0);
	}

	// groups and a group's photos are read through the provider's URIs
	@Test
	public void readsGroupsAndTheirPhotos() {
		Cursor c = mResolver.query(PhotosProvider.GROUPS_URI, new String[] {"title", "is_all_photos"}, null, null, "sequence");
		// Two rows: the All Photos row and the one created group. Sorting by sequence puts All
		// Photos first, with is_all_photos 1.
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("All Photos", c.getString(0));
		assertEquals(1, c.getInt(1));
		c = mResolver.query(Uri.withAppendedPath(PhotosProvider.PHOTOS_URI, String.valueOf(mGroupId)),
				new String[] {"item_id"}, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(7, c.getLong(0));
		// A group URI ending in a row id yields just that one group.
		c = mResolver.query(Uri.withAppendedPath(PhotosProvider.GROUPS_URI, String.valueOf(mGroupId)),
				new String[] {"is_all_photos"}, null, null, null);
		assertEquals(1, c.getCount());
	}

	// the URI decides the type; an unknown URI is refused; writes change nothing
	@Test
	public void matchesUrisAndRefusesOthers() {
		assertEquals("vnd.android.cursor.item/vnd.samsung.smcl.groups",
				mResolver.getType(Uri.withAppendedPath(PhotosProvider.GROUPS_URI, "1")));
		assertEquals("vnd.android.cursor.dir/vnd.samsung.smcl.photos",
				mResolver.getType(Uri.withAppendedPath(PhotosProvider.PHOTOS_URI, "1")));
		try {
			// The segment "x" is not a number, so the URI matches no pattern.
			mResolver.query(Uri.parse("content://com.samsung.smcl.provider.photos/groups/x"), null, null, null, null);
			fail("a group id that is not a number must be refused");
		} catch (IllegalArgumentException expected) {
		}
		ContentValues v = new ContentValues();
		v.put("title", "X");
		// Writes are ignored: insert gives null, delete gives 0, and the count stays 2.
		assertNull(mResolver.insert(PhotosProvider.GROUPS_URI, v));
		assertEquals(0, mResolver.delete(PhotosProvider.GROUPS_URI, null, null));
		assertEquals(2, mResolver.query(PhotosProvider.GROUPS_URI, null, null, null, null).getCount());
	}
}
