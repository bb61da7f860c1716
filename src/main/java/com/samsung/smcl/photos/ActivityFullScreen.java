/*
 * Full-screen photo viewer. onCreate shows either one group's photos or all media ordered by time,
 * picks the starting position from the intent extras, and wires drag and drop into a two-child
 * view switcher. A swipe that begins at the image's edge moves the position, and UpdateImageView
 * fills the hidden child and slides it in. The activity is registered as a callback on its
 * PhotoSets and, for a group, on the page: removals and data changes step back one place and
 * redraw, and onDestroy unregisters both. Tapping or pressing back closes the viewer and returns
 * the current index.
 */
package com.samsung.smcl.photos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

import com.samsung.smcl.spbcommon.PhotoTileActions;
import com.samsung.smcl.spblauncher.PhotoInfo;
import com.samsung.smcl.spblauncher.R;

import java.util.HashSet;
import java.util.Set;

public class ActivityFullScreen extends ActivityBase implements ViewSwitcher.ViewFactory, PhotoPageStateCallback,
        PhotoSetCallback {

    private int mPosition;
    private int mLastPosition;
    private PhotoSets mPg;
    private LayoutInflater mInflater;
    private MediaCollection mCollection = null;
    private PhotoPageState mPage = null;
    PhotoManager mPhotoMan = null;

    private Animation mAnimSlideOutLeft;
    private Animation mAnimSlideOutRight;
    private Animation mAnimSlideInLeft;
    private Animation mAnimSlideInRight;

    private ViewContentSwitcher mViewSwitcher = null;

    // Finger Gesture detection
    View.OnTouchListener mGestureListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.gc();

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Remove notification bar
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mPhotoMan = PhotoManager.getInstance(getApplicationContext().getContentResolver());

        Bundle extras = getIntent().getExtras();
        AllPhotosState allPhotos = AllPhotosState.getInstance();
        // The nested getLong reads "groupID" first, then falls back to the GROUP_ID key, then to
        // -1; a negative id means all media are shown.
        long groupId = extras.getLong("groupID", extras.getLong(PhotoTileActions.GROUP_ID, -1));
        if (groupId >= 0) {
            PhotoPageState page = allPhotos.findPageById(groupId);
            // Shows only this group's photos and registers for page callbacks, so photoRemoved can
            // rebuild the list when a photo leaves the group.
            mCollection = new PhotoGroupGallery(page.getPhotos());
            mPg = new PhotoSets(mCollection);
            page.addCallback(this);
            mPage = page;
        } else {
            // Without a group, the full media collection is validated and ordered into time-based
            // sets.
            mCollection = mPhotoMan.getMedia();
            mCollection.validate();
            mPg = mPhotoMan.getPhotoSetsByTime();
        }
        // mediaID (or a Kite tile's PHOTO_ID) takes priority. An id not found shows position 0, and
        // with no id the "index" extra is used (default -1).
        long id = extras.getLong("mediaID", extras.getLong(PhotoTileActions.PHOTO_ID, -1));
        if (id >= 0) {
            PhotoSets.PhotoEntryByTime e = mPg.getEntryByMediaId(id);
            if (e != null) {
                // mPosition is a view position in mPg, not a collection index; UpdateImageView
                // maps it back through the entry's mIndex.
                mPosition = mPg.getViewPositionByEntry(e);
            } else {
                mPosition = 0;
            }
        } else {
            mPosition = extras.getInt("index", -1);
        }
        // setContentView comes after requestWindowFeature, because the platform requires window
        // features to be requested before content is added.
        setContentView(R.layout.photos_full);

        mInflater = LayoutInflater.from(this);
        View fullView = findViewById(R.id.photos_full_view);
        // Must come before setFactory: ViewSwitcher.setFactory calls makeView at once for its two
        // children, and makeView hands each one the drag controller and waste bin set up here.
        setupDragAndDrop(fullView);

        mViewSwitcher = (ViewContentSwitcher)fullView
                .findViewById(R.id.photo_content_switcher);
        SwipeDetector detector = new FullScreenViewGestureDetector();
        mViewSwitcher.setSwipeDetector(detector);
        mViewSwitcher.setFactory(this);
        mAnimSlideOutLeft = AnimationUtils.loadAnimation(this,
                R.anim.all_apps_group_view_fly_out_left);
        mAnimSlideOutRight = AnimationUtils.loadAnimation(this,
                R.anim.all_apps_group_view_fly_out_right);
        mAnimSlideInLeft = AnimationUtils.loadAnimation(this, R.anim.all_apps_group_view_fly_in_left);
        mAnimSlideInRight = AnimationUtils.loadAnimation(this,
                R.anim.all_apps_group_view_fly_in_right);

        // mFirstTime is still true from ActivityBase.onCreate, so the first photo appears without
        // a slide.
        UpdateImageView();
        mPg.addCallback(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An IllegalStateException from either removal is logged and ignored, so onDestroy still
        // completes.
        try {
            if (mPg != null) {
                mPg.removeCallback(this);
            }
            if (mPage != null) {
                mPage.removeCallback(this);
            }
        } catch (IllegalStateException ex) {
            Log.e("Pixie", "Unregister observers");
        }
    }

    class FullScreenViewGestureDetector extends SwipeDetector {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            close();
            return true;
        }

        @Override
        public boolean SwipeLeftToRight() {
            ViewImagePinchZoom view = (ViewImagePinchZoom)mViewSwitcher.getCurrentView()
                    .findViewById(R.id.photos_image_view);
            // Only a swipe made while the image sits at its left boundary changes photo. At
            // position 0 the position stays, and UpdateImageView then finds the same photo and
            // does not switch.
            if (view.isAtLeftBoundary()) {
                if (mPosition != 0) {
                    mPosition--;
                }
                UpdateImageView();
            }
            return false;
        }

        @Override
        public boolean SwipeRightToLeft() {
            ViewImagePinchZoom view = (ViewImagePinchZoom)mViewSwitcher.getCurrentView()
                    .findViewById(R.id.photos_image_view);
            if (view.isAtRightBoundary()) {
                // Stops at getCount() - 1: with 10 photos, position 9 stays at 9.
                if (mPosition < mCollection.getCount() - 1) {
                    mPosition++;
                }
                UpdateImageView();
            }
            return false;
        }
    }

    protected void UpdateImageView() {
        // The photo is loaded into the switcher's hidden child first, so the visible photo changes
        // only after that child is filled.
        View v = mViewSwitcher.getNextView();
        ViewImagePinchZoom img = (ViewImagePinchZoom)v.findViewById(R.id.photos_image_view);
        PhotoSets.PhotoEntryByTime tag = mPg.getEntryByViewPosition(mPosition);
        if (mPosition < mCollection.getCount()) {
            Bitmap b = mCollection.getPhoto(tag.mIndex, 500, 500);
            img.setImageBitmap(b);
            // Each new bitmap resets the initialized flag. The tag is a one-element set holding
            // the photo id, which the duplicate check below compares.
            img.setInitialized(false);

            Set<Long> set = new HashSet<Long>();
            set.add(tag.mId);
            img.setTag(set);
        } else {
            // A position past the end clears the image; an empty collection closes the activity
            // and skips the animation and switch steps.
            img.setImageBitmap(null);
            if (mCollection.getCount() == 0) {
                finish();
                return;
            }
        }

        // Animation when it changes.
        // Only the first time, we allow NO transition
        // This is when the the currernt view is set as NOTHING
        if (mFirstTime) {
            mFirstTime = false;
        } else {
            // Forward moves use the left-hand in/out pair and backward moves the right-hand pair;
            // an unchanged position keeps whichever pair was set last.
            if (mPosition > mLastPosition) {
                mViewSwitcher.setInAnimation(mAnimSlideInLeft);
                mViewSwitcher.setOutAnimation(mAnimSlideOutLeft);
            } else if (mPosition < mLastPosition) {
                mViewSwitcher.setInAnimation(mAnimSlideInRight);
                mViewSwitcher.setOutAnimation(mAnimSlideOutRight);
            }
        }

        // Prevent switching to the same photo.
        View cv = mViewSwitcher.getCurrentView().findViewById(R.id.photos_image_view);
        Object cvTag = cv.getTag();
        // The current child has no tag only before any photo has been shown. Otherwise the switch
        // happens only when the new id differs, so a swipe at either end leaves the same photo in
        // place.
        if (cvTag == null) {
            mViewSwitcher.showNext();
        } else if (cvTag instanceof Set) {
            Set<Integer> s = (Set<Integer>)cvTag;
            if ((s.size() == 1) && (!s.contains(tag.mId))) {
                mViewSwitcher.showNext();
            }
        }
        mLastPosition = mPosition;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored as a long and read back with getLong in onRestoreInstanceState, where the int
        // cast undoes the widening.
        savedInstanceState.putLong("index", mPosition);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mPosition = (int)savedInstanceState.getLong("index");
        UpdateImageView();
    }

    // ViewFactory methods
    public View makeView() {
        // Called by the switcher for each child it holds, so every image view can be dragged onto
        // the waste bin.
        View v = mInflater.inflate(R.layout.photo_full_content, mViewSwitcher, false);
        ViewImagePinchZoom img = (ViewImagePinchZoom)v.findViewById(R.id.photos_image_view);
        img.setDragController(mDragController);
        img.setWasteBinView(mWasteBinView);
        return v;
    }

    @Override
    public void colorChanged(PhotoPageState page, int color) {
    }

    @Override
    public void photoAdded(PhotoPageState page, PhotoInfo photo) {
    }

    @Override
    public void photoRemoved(PhotoPageState page) {
        // Steps back one place, so removing the photo at position 4 of 5 lands on the new last
        // photo at 3. It then rebuilds the gallery from the page's current photos and moves the
        // PhotoSets registration to the new instance.
        if (mPosition > 0) {
            mPosition--;
        }

        mPg.removeCallback(this);
        mCollection = new PhotoGroupGallery(page.getPhotos());
        mPg = new PhotoSets(mCollection);
        mPg.addCallback(this);

        UpdateImageView();
    }

    @Override
    public void photoUpdated(PhotoPageState page, PhotoInfo photo) {
    }

    @Override
    public void titleChanged(PhotoPageState page) {
    }

    @Override
    public void onBackPressed() {
        close();
    }

    protected void close() {
        Intent intent = getIntent();
        // The result intent carries the final index under the same "index" key that is read as
        // input.
        intent.putExtra("index", mPosition);
        setResult(RESULT_OK, intent);

        ViewImagePinchZoom img = (ViewImagePinchZoom)mViewSwitcher.getCurrentView().findViewById(
                R.id.photos_image_view);

        finish();
        // Applied right after finish so that closing uses the custom transition pair instead of
        // the default one.
        overridePendingTransition(R.anim.photos_day_from_full, R.anim.photos_full_to_day);
    }

    @Override
    public void photoDataChanged() {
        // Same step back as photoRemoved, but the existing mPg and collection are kept.
        if (mPosition > 0) {
            mPosition--;
        }
        UpdateImageView();
    }
}
