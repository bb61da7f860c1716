/*
 * Models a launcher tile that shows one photo or video, or a photo group. save and load move its
 * fields through ContentValues. setBitmap builds the thumbnail: a centred square crop for videos,
 * and a subsampled, EXIF-rotated decode for photos. Decode sizes come from resources that each
 * constructor reads into static fields. Once a file is decoded, a FileObserver watches it; events
 * are posted to a static Handler, which either re-decodes the matching tile in KiteState or
 * removes it. Both setPhotoFilePath and load decode right away, so the tile type must be set
 * before either is called.
 */
package com.samsung.smcl.spblauncher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.FileObserver;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PhotoInfo extends SizedTileInfo {
    final static public String TILE_KIND = "photo";

    public static final int TYPE_NONE = 0;
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_MULTI = 3;

    /**
     * Bound to the looper of the thread that first loads this class. FileObserver events arrive on
     * their own thread, so updateRemoveTile posts its work here.
     */
    private static Handler mH = new Handler();

    /**
     * Both sizes are static and shared by every tile. Each constructor rewrites them, and they
     * stay 0 until the first PhotoInfo is built.
     */
    private static int mDecodingPhotoTileSize = 0; //maximum size that a single tile should be decoded
    private static int mDecodingGroupTileSize = 0; //maximum size that a group tile should be decoded

    private static void loadThumbnailSizes(Context context) {
        // Resource dependent configuration settings
        final Resources resources = context.getResources();
        final int PHOTO_TILE_SIZE_PERCENT = resources.getInteger(R.integer.photo_tile_size_percent);
        final int SINGLE_PHOTO_TILE_DEFAULT_SIZE = resources.
                getDimensionPixelSize(R.dimen.single_photo_tile_default_size);
        final int PHOTO_GROUP_TILE_DEFAULT_SIZE = resources.getDimensionPixelSize(R.dimen.photo_group_tile_default_size);
        final int SINGLE_PHOTO_TILE_MAX_SIZE = resources.getInteger(R.integer.single_photo_tile_max_size);
        final int PHOTO_GROUP_TILE_MAX_SIZE = resources.getInteger(R.integer.photo_group_tile_max_size);

        // calc the decoding size as a percentage of the default tile size
        final int newMaxDecodingPhotoTileSize = SINGLE_PHOTO_TILE_DEFAULT_SIZE * PHOTO_TILE_SIZE_PERCENT / 100;
        // Example: a default size of 200 px at 60 percent gives 120; with a configured maximum of
        // 150, the min below keeps 120.
        final int newMaxDecodingGroupTileSize = PHOTO_GROUP_TILE_DEFAULT_SIZE * PHOTO_TILE_SIZE_PERCENT / 100;

        // cap it at the configured maximum
        mDecodingPhotoTileSize = Math.min(newMaxDecodingPhotoTileSize, SINGLE_PHOTO_TILE_MAX_SIZE);
        mDecodingGroupTileSize = Math.min(newMaxDecodingGroupTileSize, PHOTO_GROUP_TILE_MAX_SIZE);
    }

    // what we save to the DB via save()
    private int mTileType = TYPE_NONE; // set via setTileType
    private long mPhotoId = -1; // set via setPhotoId
    private long mGroupId = -1; // set via setGroupId
    private String mFileName = null; // set via setPhotoFilePath
    private FileObserver mFileObserver = null;
    /**
     * Used only for persistence: set through setmFilenameHashcode and written and read as fn_hash.
     */
    private int mFilenameHashcode = -1;

    /**
     * Cached thumbnail. setBitmap replaces it and recycles the previous one; recycleBitmap or
     * getBitmap free it when the file is gone.
     */
    private Bitmap mBitmap = null;

    // information about the group
    private String mGroupTitle = null;
    private int mGroupColor = 0;
    private boolean mIsVideo = false;

    public PhotoInfo(Context context) {
        super(context, TILE_KIND);
        loadThumbnailSizes(context);
    }

    public void setTileType(int type) {
        mTileType = type;
    }

    public int getTileType() {
        return mTileType;
    }

    public void setPhotoId(long id) {
        mPhotoId = id;
    }

    public long getPhotoId() {
        return mPhotoId;
    }

    /**
     * Decodes at once, and the decode size depends on mTileType, so setTileType should come first.
     */
    public void setPhotoFilePath(String fName) {
        mFileName = fName;
        setBitmap();
    }

    public String getPhotoFilePath() {
        return mFileName;
    }

    public void setGroupId(long id) {
        mGroupId = id;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public void setGroupTitle(String title) {
        mGroupTitle = title;
    }

    public String getGroupTitle() {
        return mGroupTitle;
    }

    public void setGroupColor(int color) {
        mGroupColor = color;
    }

    public int getGroupColor() {
        return mGroupColor;
    }

    public void setIsVideo(boolean isVideo) {
        mIsVideo = isVideo;
    }

    public boolean getIsVideo() {
        return mIsVideo;
    }

    @Override
    public void setSpan(int x, int y) {
        super.setSpan(x,  y);
    }

    @Override
    public Intent getIntent() {
        Intent returnValue = null;

        // Only single and group tiles open a viewer; every other type returns null before any
        // flags are set.
        switch(mTileType) {
            case TYPE_SINGLE:
                returnValue = new Intent("com.samsung.smcl.spbcommon.VIEW_PHOTO");
                returnValue.putExtra("com.samsung.smcl.spbcommon.PHOTO_ID", getPhotoId());
                returnValue.putExtra("com.samsung.smcl.spbcommon.GROUP_ID", getGroupId());
                returnValue.putExtra("com.samsung.smcl.spbcommon.IS_VIDEO", getIsVideo());
                break;
            case TYPE_GROUP:
                returnValue = new Intent("com.samsung.smcl.spbcommon.VIEW_GROUP");
                returnValue.putExtra("com.samsung.smcl.spbcommon.PHOTO_ID", getPhotoId());
                returnValue.putExtra("com.samsung.smcl.spbcommon.GROUP_ID", getGroupId());
                returnValue.putExtra("com.samsung.smcl.spbcommon.IS_VIDEO", getIsVideo());
                break;
            default:
                return returnValue;
        }

        // Applied only to the two intents built above.
        returnValue.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return returnValue;
    }

    @Override
    public void save(ContentValues values) {
        super.save(values);
        // Column names must match those read in load; is_video is stored as 1 or 0.
        values.put("subtype", mTileType);
        values.put("item_id", mPhotoId);
        values.put("group_id", mGroupId);
        values.put("color", mGroupColor);
        values.put("label", mGroupTitle);
        values.put("uri", mFileName);
        values.put("is_video", (mIsVideo ? 1 : 0));
        values.put("fn_hash", mFilenameHashcode);
    }

    @Override
    public void load(ContentValues values) {
        super.load(values);
        // Reads the same columns that save writes; group_id is read as an Integer and widened to
        // long.
        mTileType = values.getAsInteger("subtype");
        mPhotoId = values.getAsLong("item_id");
        mGroupId = values.getAsInteger("group_id");
        mGroupColor = values.getAsInteger("color");
        mGroupTitle = values.getAsString("label");
        mFileName = values.getAsString("uri");
        // Only ever sets the flag to true; a stored 0 leaves the current value as it is.
        if (1 == values.getAsInteger("is_video"))
            mIsVideo = true;
        mFilenameHashcode = values.getAsInteger("fn_hash");
        // Decodes after every field is restored, so the type and file path are both in place.
        setBitmap();
    }

    /* Provides a shallow copy of this object for duplication */
    @Override
    public PhotoInfo clone() throws CloneNotSupportedException {
        return (PhotoInfo)super.clone();
    }

    @Override
    public Bitmap getBitmap() {
        // A missing or deleted file frees the cached bitmap and returns null, even if a decode had
        // succeeded earlier.
        File check = (mFileName == null) ? null : new File(mFileName);
        if(check == null || check.exists() == false) {
            recycleBitmap();
            return null;
        }
        return mBitmap;
    }

    public void recycleBitmap() {
        if (null != mBitmap) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    public void setBitmap() {
        Resources res = getContext().getResources();
        Bitmap tempBitmap;
        Bitmap bitmap = null;
        int decodingTileSize = 0;
        Bitmap oldBitmap = mBitmap;
        // Types other than single or group leave the decode size at 0.
        if(getTileType() == TYPE_SINGLE) {
            decodingTileSize = mDecodingPhotoTileSize;
        } else if(getTileType() == TYPE_GROUP) {
            decodingTileSize = mDecodingGroupTileSize;
        }
        if(mFileName != null && new File(mFileName).exists()==true) {

            // Watch the photo file so the tile follows changes to it
            startFileObserver();

            // Videos use the platform mini thumbnail; if none can be made, the current bitmap and
            // oldBitmap are left untouched.
            if(getIsVideo()) {
                tempBitmap = ThumbnailUtils.createVideoThumbnail(mFileName,
                             MediaStore.Video.Thumbnails.MINI_KIND);
                if (tempBitmap == null) {
                    return;
                }

                final int orig_x = tempBitmap.getWidth();
                final int orig_y = tempBitmap.getHeight();

                // Example: a 640x480 frame gives edge 480, deltax 160 and deltay 0, so the crop
                // starts at x 80, y 0 and keeps the middle 480x480.
                final int edge = Math.min(orig_x, orig_y);
                final int deltax = orig_x - edge;
                final int deltay = orig_y - edge;
                // centred square crop
                final int x = deltax>>1; // >> 1 faster divide by 2
                final int y = deltay>>1; // >> 1 faster divide by 2

                // If the thumbnail is already no larger than decodingTileSize,
                // just crop it without scaling

                final float scaleFactor = (float)decodingTileSize / (float)edge;

                // A scale of 1 or more means the crop is already no larger than the target, so it
                // is kept unscaled. Example: a target of 120 on edge 480 gives 0.25, and the
                // matrix shrinks the crop to 120x120.
                if (scaleFactor >= 1f) {
                    mBitmap = Bitmap.createBitmap(tempBitmap, x, y, edge, edge);
                } else {
                    Matrix m = new Matrix();
                    m.preScale(scaleFactor, scaleFactor);
                    mBitmap = Bitmap.createBitmap(tempBitmap, x, y, edge, edge, m, false);
                }
                // createBitmap can hand back its source unchanged; recycling it in that case would
                // destroy the bitmap just stored.
                if(mBitmap != tempBitmap) {
                    tempBitmap.recycle();
                }

            } else {
                //load the small version of photos
                final int photoTileSize = decodingTileSize;

                /* Check the bounds first, then set inSampleSize to the largest
                 * power of 2 not above the ratio of the file size to the required size.
                 */
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mFileName, options);

                final int FILE_WIDTH = options.outWidth;
                final int FILE_HEIGHT = options.outHeight;

                final float multiplier = 1.0f;
                float widthRatio = multiplier * FILE_WIDTH / photoTileSize;
                float heightRatio = multiplier * FILE_HEIGHT / photoTileSize;
                // Using the smaller ratio keeps the short side at or above the tile size. Example:
                // 4000x3000 with a 300 px tile gives ratios 13.3 and 10, so the min is 10;
                // highestOneBit(10) is 8, and the decode comes out at 500x375. A ratio below 1
                // gives 0, which the decoder treats like 1.
                float scaleRatio = Math.min(widthRatio, heightRatio);

                // the inSampleSize allows the BitmapFactory to sample the decoding process instead of doing the resize on the final bitmap
                options.inSampleSize = Integer.highestOneBit((int) scaleRatio);

                // pre-allocate about 16K for the decompression
                options.inTempStorage = new byte[16*1024];

                options.inJustDecodeBounds = false;
                try {
                    bitmap = BitmapFactory.decodeFile(mFileName, options);
                } catch (OutOfMemoryError e) {
                    throw e;
                }
                options.inTempStorage = null;
                // fix the image rotation
                int rotate = 0;
                // Turns EXIF orientation into degrees. Unreadable metadata or any other
                // orientation leaves rotate at 0.
                try {
                    ExifInterface exif = new ExifInterface(mFileName);
                    int orientation = exif.getAttributeInt(
                                          ExifInterface.TAG_ORIENTATION,
                                          ExifInterface.ORIENTATION_UNDEFINED);
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        rotate = 90;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        rotate = 180;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        rotate = 270;
                    }
                } catch (IOException ex) {
                }

                // Rotates the decoded copy so the tile appears upright. If memory runs out, the
                // unrotated bitmap is kept.
                if (rotate != 0) {
                    // Getting width & height of the given image.
                    int iw = bitmap.getWidth();
                    int ih = bitmap.getHeight();

                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);
                    try {
                        Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, iw,
                                                          ih, matrix, true);
                        if(bitmap != temp) {
                            bitmap.recycle();
                            bitmap = temp;
                        }
                    } catch (OutOfMemoryError e) {
                    }
                }
                mBitmap = bitmap;

            }
            // A new bitmap marks the app as dirty before the old one is recycled. When the file is
            // missing, this whole block is skipped and mBitmap stays as it was.
            if(oldBitmap != null && oldBitmap != mBitmap) {
                ((KiteApp)getContext().getApplicationContext()).setDirty(true);
                oldBitmap.recycle();
            }
        }
    }

    /**
     * The observer is created once, with the path captured at that moment; later calls only start
     * watching again. It listens for attribute changes and deletion of the file itself.
     */
    public void startFileObserver() {
        if(null == mFileObserver) {
            final String filePath= mFileName;
            mFileObserver = new FileObserver( getPhotoFilePath(), FileObserver.ATTRIB |
                                              FileObserver.DELETE_SELF) {
                @Override
                public void onEvent( int event, String file) {
                    // DELETE_SELF is checked against the disk before the tile is removed. ATTRIB
                    // triggers a fresh decode instead.
                    if( event ==  FileObserver.DELETE_SELF ) {
                        // Double check that the file has really been deleted.
                        File check = new File(filePath);
                        if(check.exists() == false) {
                            updateRemoveTile(filePath, true);
                        }
                    } else if ( event ==  FileObserver.ATTRIB ) {
                        updateRemoveTile(filePath, false);
                    }
                }
            };
        }

        mFileObserver.startWatching();
    }

    private void stopFileObserver() {
        if(null != mFileObserver) {
            mFileObserver.stopWatching();
        }
    }

    /**
     * Runs on mH. It finds the first PhotoInfo in KiteState whose path matches, then either stops
     * its observer and removes the tile, or re-decodes its bitmap. If no tile matches, nothing
     * happens.
     */
    private static void updateRemoveTile(final String filePath, final boolean removeTileNotBitmap) {
        mH.post(new Runnable() {
            @Override
            public void run() {
                List<TileInfo> tiles = KiteState.getInstance().getTiles();
                PhotoInfo tile = null;
                for(TileInfo t : tiles) {
                    if (t instanceof PhotoInfo) {
                        if(filePath.equals(((PhotoInfo) t).getPhotoFilePath())) {
                            tile = ((PhotoInfo) t);
                            break;
                        }
                    }
                }
                if(tile != null) {
                    if(removeTileNotBitmap == true) {
                        tile.stopFileObserver();
                        KiteState.getInstance().removeTile(tile);
                    } else {
                        tile.setBitmap();
                    }
                }
            }
        });
    }

    /**
     * Maps the persisted type names to constants; an unknown name falls back to TYPE_SINGLE.
     */
    public static int MapTypeString(String type) {
        if(type.equals("single")) {
            return TYPE_SINGLE;
        } else if(type.equals("group")) {
            return TYPE_GROUP;
        } else if(type.equals("multi")) {
            return TYPE_MULTI;
        } else {
            // default to single
            return TYPE_SINGLE;
        }
    }

    /**
     * Stored value is written to the fn_hash column by save.
     */
    public void setmFilenameHashcode(int mFilenameHashcode) {
        this.mFilenameHashcode = mFilenameHashcode;
    }

    public int getmFilenameHashcode() {
        return mFilenameHashcode;
    }

}
