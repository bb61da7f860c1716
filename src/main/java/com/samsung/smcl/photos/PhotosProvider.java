/*
 * Serves read-only queries over a groups table and an images table held in a PhotosRepository.
 * Each incoming URI is matched to one of four codes, which picks the table and, for the "/#"
 * forms, an extra where-clause built from the numeric path segment. query hands the request to
 * queryImageTable or queryGroupTable and registers the request URI for change notifications on the
 * returned cursor. Insert returns null and update and delete return 0 without touching data. query
 * relies on mRepo, which is only set in onCreate.
 */
package com.samsung.smcl.photos;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class PhotosProvider extends ContentProvider {

    private static final String mGroupsURI = "content://com.samsung.smcl.provider.photos/groups";
    private static final String mPhotosURI = "content://com.samsung.smcl.provider.photos/photos";

    public static final Uri GROUPS_URI = Uri.parse(mGroupsURI);
    public static final Uri PHOTOS_URI = Uri.parse(mPhotosURI);

    private static final int ALL_PHOTOS = 1;
    private static final int GROUP_PHOTOS = 2;
    private static final int ALL_GROUPS = 3;
    private static final int SINGLE_GROUP = 4;

    /**
     * The "#" patterns match only a run of digits, so for GROUP_PHOTOS and SINGLE_GROUP the second
     * path segment read in query is numeric.
     */
    private static final UriMatcher mURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    static {
        mURIMatcher.addURI("com.samsung.smcl.provider.photos", "photos",
                ALL_PHOTOS);
        mURIMatcher.addURI("com.samsung.smcl.provider.photos", "photos/#",
                GROUP_PHOTOS);
        mURIMatcher.addURI("com.samsung.smcl.provider.photos", "groups",
                ALL_GROUPS);
        mURIMatcher.addURI("com.samsung.smcl.provider.photos", "groups/#",
                SINGLE_GROUP);
    }

    PhotosRepository mRepo;

    @Override
    public boolean onCreate() {
        // build our database
        Context ctx = this.getContext();
        mRepo = new PhotosRepository(ctx);
        return (mRepo != null);
    }

    @Override
    public String getType(Uri uri) {
        switch (mURIMatcher.match(uri)) {
        // A group's photos are a list, so this reports the same dir type as ALL_PHOTOS; only
        // SINGLE_GROUP reports an item type.
        case GROUP_PHOTOS:
            return "vnd.android.cursor.dir/vnd.samsung.smcl.photos";
        case ALL_PHOTOS:
            return "vnd.android.cursor.dir/vnd.samsung.smcl.photos";
        case SINGLE_GROUP:
            return "vnd.android.cursor.item/vnd.samsung.smcl.groups";
        case ALL_GROUPS:
            return "vnd.android.cursor.dir/vnd.samsung.smcl.groups";
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection,
            String[] args, String sort) {
        Cursor c = null;
        switch (mURIMatcher.match(url)) {
        case ALL_PHOTOS:
            c = mRepo.queryImageTable(projection, selection, args, sort, null);
            break;

        case GROUP_PHOTOS:
            String photo_where = PhotosRepository.GROUP_ID_FIELD
                    + "=" + url.getPathSegments().get(1);
            c = mRepo.queryImageTable(projection, selection, args, sort,
                    photo_where);
            break;

        case ALL_GROUPS:
            c = mRepo.queryGroupTable(projection, selection, args, sort, null);
            break;

        case SINGLE_GROUP:
            // For groups/3 this yields "_id=3", narrowing the group table to the row with that id.
            String group_where = "_id"
                    + "=" + url.getPathSegments().get(1);
            c = mRepo.queryGroupTable(projection, selection, args, sort, group_where);
            break;

        default:
            throw new IllegalArgumentException("Unsupported URI: " + url);
        }

        // tell the cursor to inform our interested end points if it's modified
        c.setNotificationUri(getContext().getContentResolver(), url);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // not supported by our provider
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
            String[] whereArgs) {
        // not supported by our provider
        return 0;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // not supported by our provider
        return 0;
    }

}
