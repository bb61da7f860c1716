/*
 * Shows one photo or video at a time in a full-screen content switcher, with a strip of thumbnails
 * below that selects which item is shown. The media list comes either from the currently selected
 * photo group page or from the shared time-ordered media store, wrapped in PhotoSets so that
 * gallery positions map to collection indexes. Selecting a thumbnail (by tap, swipe, slideshow
 * tick or data change) runs onItemSelected, which loads the next switcher child, picks the
 * transition animation and resizes the thumbnails. A single tap toggles full screen, which hides
 * the control frame and changes the image matrix. A Handler-driven slideshow advances the
 * selection on a timer, and data-change callbacks rebuild the adapter and step the selection back.
 */
package com.samsung.smcl.photos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.samsung.smcl.photos.PhotoSets.PhotoEntryByTime;
import com.samsung.smcl.spbcommon.dnd.DragController;
import com.samsung.smcl.spblauncher.PhotoInfo;
import com.samsung.smcl.spblauncher.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActivityDay extends ActivityBase implements ViewSwitcher.ViewFactory, AdapterView.OnItemSelectedListener,
		PhotoPageStateCallback, PhotoSetCallback {
	/**
	 * Request code for activities started for a result.
	 */
	final static int ACTIVITY_REQUEST_CODE = 1;

	private Gallery mGallery;
	/**
	 * Gallery position of the item now shown; -1 until the first selection, and returned to the
	 * caller as "index" by close().
	 */
	private int mLastPosition;
	private LayoutInflater mInflater;
	private ViewContentSwitcher mSwitcher;
	/**
	 * Selected thumbnails get a white stroke drawn in mSelectedRect; unselected ones get the
	 * themed border colour.
	 */
	private Paint mSelectedPaint;
	private Rect mSelectedRect;
	private Paint mUnselectedPaint;
	private int mDisplayWidth;
	private int mDisplayHeight;
	/**
	 * Shared across instances; subtracted from the image matrix whenever the window is not full
	 * screen.
	 */
	static float mStatusBarHeight;
	private boolean mFullScreen = false;
	private TextView mTitleView;
	private ImageButton mMonthViewButton;
	/**
	 * Frame holding the title, strip and buttons; faded out in full screen.
	 */
	private ViewGroup mGroup;

	private MediaCollection mCollection;
	/**
	 * Maps gallery view positions to entries whose mIndex addresses mCollection; replaced together
	 * with mCollection in photoRemoved.
	 */
	private PhotoSets mPg;
	/**
	 * Set only when showing a group page, so onDestroy knows to unregister from it.
	 */
	private PhotoPageState mPage;

	// Animation
	private Animation mAnimSlideOutLeft;
	private Animation mAnimSlideOutRight;
	private Animation mAnimSlideInLeft;
	private Animation mAnimSlideInRight;
	private Animation mAnimGrow;
	private Animation mAnimShrink;
	private Animation mAnimFadeOut;
	private Animation mAnimFadeIn;

	/**
	 * Slideshow ticks and non-swipe selections use these fades instead of the slide animations.
	 */
	private Animation mSlideShowFadeOut;
	private Animation mSlideShowFadeIn;

	long mStartTime;

	private Handler mSlideShowHandler;
	private Runnable mSlideShowTask;
	/**
	 * Milliseconds between slideshow steps, also used to re-arm the timer after a swipe.
	 */
	private int mSlideShowDelay = 3500;
	private boolean mSlideShowMode = false;
	/**
	 * True after a user swipe, false after a slideshow tick; onItemSelected reads it to choose
	 * slide or fade transitions.
	 */
	private boolean mSwiped = false;

	/**
	 * Thumbnail sizes in pixels: the selected item grows to 64 square, others stay 55 square;
	 * resetGallery detects the selected one by its width.
	 */
	private static final int SELECTED_THUMB_WIDTH_HEIGHT = 64;
	private static final int UNSELECTED_THUMB_WIDTH_HEIGHT = 55;

    @Override
    protected void onRestart() {
        super.onRestart();
        // The shared sets may have changed while stopped, so they are revalidated before reuse.
        mPg.validate();
    }

	private void initDrawingTool() {
		mSelectedPaint = new Paint();
		mSelectedPaint.setStyle(Paint.Style.STROKE);
		mSelectedPaint.setColor(Color.WHITE);
		// The rectangle ends at 63 so the one-pixel stroke lies inside the 64-pixel thumbnail.
		mSelectedRect = new Rect(0, 0, SELECTED_THUMB_WIDTH_HEIGHT-1, SELECTED_THUMB_WIDTH_HEIGHT-1);

		mUnselectedPaint = new Paint();
		mUnselectedPaint.setStyle(Paint.Style.STROKE);
		mUnselectedPaint.setColor(getResources().getColor(R.color.photos_day_thumb_border));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Callbacks are removed so the long-lived PhotoSets and page state do not keep calling
		// into a destroyed activity; an IllegalStateException from either removal is only logged.
		try {
			if (mPg != null)
				mPg.removeCallback(this);
			if (mPage != null)
				mPage.removeCallback(this);
		} catch (IllegalStateException e) {
			Log.e("Pixie", "Unregister observers");
		}
	}

	/**
	 * The three helpers below resolve the current item through mLastPosition, so they need a
	 * selection to have happened first.
	 */
	private Uri getMediaUri() {
		PhotoEntryByTime e = mPg.getEntryByViewPosition(mLastPosition);
		return mCollection.getUri(e.mIndex);
	}

	private String getMediaMimeType() {
		PhotoEntryByTime e = mPg.getEntryByViewPosition(mLastPosition);
		return mCollection.getMimeType(e.mIndex);
	}

	private Bitmap getBitmap() {
		PhotoEntryByTime e = mPg.getEntryByViewPosition(mLastPosition);
		// Decodes the current item bounded to 600 by 600 for use as wallpaper.
		return mCollection.getPhoto(e.mIndex, 600, 600);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = true;
		// The menu key builds a popup for the one current item from its URI and MIME type; any
		// other key closes an open popup and is consumed, and only when no popup is open does the
		// key reach the base class.
		MenuLayer menuLayer = (MenuLayer) findViewById(R.id.popup_menu);

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			ArrayList<Uri> bucket = new ArrayList<Uri>();
			bucket.add(getMediaUri());
			List<MenuItemData> menu = menuLayer.populateMenu(getMediaMimeType(), bucket);
			menuLayer.showMenu(menu);
		} else if (menuLayer.isMenuOpen()) {
			menuLayer.hideMenu();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		Uri uri = getMediaUri();

		switch (item.getItemId()) {
		    case R.id.menu_item_share: {
		        break;
		    }

			case R.id.menu_item_wallpaper: {
				Bitmap bmp = getBitmap();
				try {
					setWallpaper(bmp);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "Unable to set wallpaper", Toast.LENGTH_SHORT).show();
				}

				break;
			}

			case R.id.menu_item_contact: {
				Intent intent = IntentManager.getSetContactIntent(uri);
				startActivity(intent);
				break;
			}

			default: {
				handled = super.onOptionsItemSelected(item);
				break;
			}
		}

		return handled;
	}

	/**
	 * Shrinks every visible thumbnail that is still at selected size back to unselected size.
	 * Thumbnails are found with findViewById(i) because onItemSelected gives each selected view
	 * its gallery position as id. When selection is 0 or more it is applied after the shrink ends,
	 * so a swipe moves the strip only once the old frame is gone; -1 leaves the selection
	 * unchanged.
	 */
	private void resetGallery(final int selection) {
		int firstPosition = mGallery.getFirstVisiblePosition();
		int lastPosition = mGallery.getLastVisiblePosition();
		for (int i = firstPosition; i <= lastPosition; i++) {
		    final View sideView = mGallery.findViewById(i);
		    if (sideView != null) {
		        Gallery.LayoutParams param = (Gallery.LayoutParams)sideView.getLayoutParams();
		        if (param.width == SELECTED_THUMB_WIDTH_HEIGHT) {
		            ((ViewImageWithFrame)sideView).setRect(null);
		            mAnimShrink.setAnimationListener(new Animation.AnimationListener() {
		                @Override
		                public void onAnimationEnd(Animation animation) {
		                    if (selection >= 0) {
		                        mGallery.setSelection(selection);
		                    }
		                }
		
		                @Override
		                public void onAnimationRepeat(Animation animation) {
		                }
		
		                @Override
		                public void onAnimationStart(Animation animation) {
		                    ((ImageView) sideView).setLayoutParams(new Gallery.LayoutParams(
		                            UNSELECTED_THUMB_WIDTH_HEIGHT, UNSELECTED_THUMB_WIDTH_HEIGHT));
		                }
		            });
		            
		            sideView.startAnimation(mAnimShrink);
		        }
		    }
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Launches the day view. The intent must carry extras: a non-negative "mediaID" wins and
		// is mapped to its view position (0 if unknown or negative), otherwise "index" is used,
		// defaulting to -1.
		System.gc();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_day);

		initDrawingTool();

		mInflater = LayoutInflater.from(this);

		mLastPosition = -1;

		Display display = this.getWindowManager().getDefaultDisplay();
		mDisplayWidth = display.getWidth();
		mDisplayHeight = display.getHeight();

		mStatusBarHeight = this.getResources().getDimension(R.dimen.status_bar_height);

		ViewDay dayView = (ViewDay)findViewById(R.id.photos_day_view);
		setupDragAndDrop(dayView);

		PhotoManager pm = PhotoManager.getInstance(getApplicationContext().getContentResolver());

		PhotoPageState pageState = AllPhotosState.getInstance().getSelectedPage();
		// A group page gets its own collection built from its photo list and is observed for
		// removals; otherwise the shared time-ordered media and sets are used and revalidated.
		if (pageState.isGroup()) {
			mCollection = new PhotoGroupGallery(pageState.getPhotos());
			mPg = new PhotoSets(mCollection);

			pageState.addCallback(this);
			mPage = pageState;
		} else {
			mCollection = pm.getMedia();
			mPg = pm.getPhotoSetsByTime();
			mPg.validate();
		}

		Bundle extra = getIntent().getExtras();

		long id = extra.getLong("mediaID", -1);
		int position = 0;
		if (id >= 0) {
			PhotoEntryByTime entry = mPg.getEntryByMediaId(id);
			if (entry != null) {
				position = mPg.getViewPositionByEntry(entry);
				if (position < 0)
					position = 0;
			}
		} else {
			position = extra.getInt("index", -1);
		}

		mSwitcher = (ViewContentSwitcher) findViewById(R.id.photo_content_switcher);
		mSwitcher.setFactory(this);

		SwipeDetector detector = new ViewDayGestureDetector();
		mSwitcher.setSwipeDetector(detector);

		mGallery = (Gallery) findViewById(R.id.image_gallery);
		mGallery.setAdapter(new ImageGalleryAdapter(this));

		mGallery.setOnItemSelectedListener(this);
		// The initial selection triggers onItemSelected, which fills the first switcher view.
		mGallery.setSelection(position);
		mGallery.setCallbackDuringFling(false);
		// Unselected thumbnails are drawn at 60% opacity.
		mGallery.setUnselectedAlpha(0.6f);

		mTitleView = (TextView) findViewById(R.id.day_title_view);

		mGroup = (ViewGroup) findViewById(R.id.day_view_frame);
		mGroup.bringToFront();

		// Called after bringing the day frame forward so the drag targets stay above it.
		bringKiteAndWasteBinToTop();
		
		// Set up animation
		mAnimSlideOutLeft = AnimationUtils.loadAnimation(this,
				R.anim.all_apps_group_view_fly_out_left);
		mAnimSlideOutRight = AnimationUtils.loadAnimation(this,
				R.anim.all_apps_group_view_fly_out_right);
		mAnimSlideInLeft = AnimationUtils.loadAnimation(this, R.anim.all_apps_group_view_fly_in_left);
		mAnimSlideInRight = AnimationUtils.loadAnimation(this,
				R.anim.all_apps_group_view_fly_in_right);
		mAnimGrow = AnimationUtils.loadAnimation(this, R.anim.photos_day_grow);
		mAnimShrink = AnimationUtils.loadAnimation(this, R.anim.photos_day_shrink);

		mAnimFadeOut = AnimationUtils.loadAnimation(this, R.anim.photos_fade_out);
		mAnimFadeIn = AnimationUtils.loadAnimation(this, R.anim.photos_fade_in);

		mSlideShowFadeOut = AnimationUtils.loadAnimation(this, R.anim.slideshow_fade_out);
		mSlideShowFadeIn = AnimationUtils.loadAnimation(this, R.anim.slideshow_fade_in);

		mPg.addCallback(this);

		mMonthViewButton = (ImageButton) findViewById(R.id.month_view_button);
		mMonthViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}

		});
		mMonthViewButton.bringToFront();
		// The popup menu goes over the strip and the button, so its items take the taps.
		findViewById(R.id.popup_menu).bringToFront();

		setupSlideShow();
	}

	@Override
	public View makeView() {
		// Factory for each switcher child: an image view for photos and a separate view for
		// videos, both wired to the same drag controller and waste bin so either can be dragged
		// out.
		View v = mInflater.inflate(R.layout.photo_full_content, mSwitcher, false);

		ViewImagePinchZoom imageView = (ViewImagePinchZoom) v.findViewById(R.id.photos_image_view);
		imageView.setDragController(mDragController);
		imageView.setWasteBinView(mWasteBinView);
		
		ViewImageBase videoView = (ViewImageBase) v.findViewById(R.id.photos_video_view);
		// Only the video view routes long presses to onLongClick here.
		videoView.setOnLongClickListener(this);
		videoView.setDragController(mDragController);
		videoView.setWasteBinView(mWasteBinView);
		
		videoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		return v;
	}

	/**
	 * Returns {left, top, scale} that fit a bitmap to the display by its longer side and centre
	 * it. Portrait images are scaled to the display height, others (square included) to its width.
	 * Example: display 480x800, bitmap 600x400: scale = 480/600 = 0.8, scaled size 480x320, left =
	 * 0, top = (800-320)/2 = 240.
	 */
	private float[] computeCoords(Bitmap bmp) {
		Display display = this.getWindowManager().getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();

		float imageWidth = bmp.getWidth();
		float imageHeight = bmp.getHeight();

		float scale;
		if (imageHeight > imageWidth) {
			scale = displayHeight / imageHeight;
		} else {
			scale = displayWidth / imageWidth;
		}

		float left = (displayWidth - scale * imageWidth) / 2;
		float top = (displayHeight - scale * imageHeight) / 2;

		float[] coords = { left, top, scale };
		return coords;
	}

	/**
	 * Builds the fit-and-centre matrix; outside full screen the image is also moved up by the
	 * status bar height so it lines up with the window content area.
	 */
	public void SetViewMatrix(ImageView imageView) {
		Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		float[] coords = computeCoords(bmp);

		Matrix matrix = new Matrix();
		matrix.setScale(coords[2], coords[2]);
		if (!mFullScreen) {
			matrix.postTranslate(0, -mStatusBarHeight);
		} else {
			matrix.postTranslate(0, 0);
		}

		matrix.postTranslate(coords[0], coords[1]);
		imageView.setImageMatrix(matrix);
	}

	@Override
	public boolean onLongClick(View view) {
		// Starts a copy-drag of the long-pressed view using a copied bitmap, placed at the same
		// centring offset that computeCoords gives for the full-screen image.
		ViewImageBase vib = (ViewImageBase) view;

		vib.mGrabbedView = vib;

		Bitmap bmp = ((BitmapDrawable) vib.getDrawable()).getBitmap();
		Bitmap bmpCopy = bmp.copy(bmp.getConfig(), false);
		float[] coords = computeCoords(bmpCopy);
		vib.mDragController.startDrag(bmpCopy, (int) coords[0], (int) coords[1], 0.25f, 0, 0,
				bmpCopy.getWidth(), bmpCopy.getHeight(), vib.mDragSource, vib.getTag(),
				DragController.DRAG_ACTION_COPY);

		// Returning true consumes the long press.
		return true;
	}

	/**
	 * Base matrix depends only on mFullScreen, so callers must toggle that flag before calling.
	 * initP true reinitialises the zoom view with the display size; false only swaps the base
	 * matrix via swapBaseMatrix.
	 */
	public void setupImageView(ViewImagePinchZoom imageView, boolean initP) {
		Matrix matrix = new Matrix();
		if (!mFullScreen) {
			matrix.postTranslate(0, -mStatusBarHeight);
		}

		if (initP)
			imageView.initialize(mDisplayWidth, mDisplayHeight, matrix);
		else
			imageView.swapBaseMatrix(matrix);
	}

    // Called when an item's selection has changed
	@Override
	public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
		// Fills the switcher's hidden next view, chooses the transition, shows it if the media id
		// differs from the current one, then moves the frame from the old thumbnail to the new one
		// and updates the title.
		PhotoEntryByTime tag = mPg.getEntryByViewPosition(position);

		// Videos show their mini thumbnail in the video view and hide the zoom view; photos do the
		// reverse and load a picture bounded to 500 by 500.
		if (tag.isVideo()) {
			View content = mSwitcher.getNextView();
			ViewImagePinchZoom zoomView = (ViewImagePinchZoom) content
					.findViewById(R.id.photos_image_view);
			zoomView.setVisibility(View.GONE);
			ImageView videoView = (ImageView) content.findViewById(R.id.photos_video_view);
			videoView.setVisibility(View.VISIBLE);

			// A position past the end of the sets (after deletions) clears the picture, and if the
			// collection is now empty the activity closes without changing anything else.
			if (position < mPg.getCount()) {
				Bitmap bm = mCollection.getMiniThumbnail(tag.mIndex);
				videoView.setImageBitmap(bm);

				Set<Long> set = new HashSet<Long>();
				set.add(tag.mId);
				// The tag is a set holding the media id, passed along as drag data.
				videoView.setTag(set);
			} else {
				videoView.setImageBitmap(null);
				if (mCollection.getCount() == 0) {
					// Delete all photos on the current page then close
					finish();
					return;
				}
			}
		} else {
			View content = mSwitcher.getNextView();
			ImageView videoView = (ImageView) content.findViewById(R.id.photos_video_view);
			videoView.setVisibility(View.GONE);
			ViewImagePinchZoom imageView = (ViewImagePinchZoom) content
					.findViewById(R.id.photos_image_view);
			imageView.setVisibility(View.VISIBLE);

			if (position < mPg.getCount()) {
				Bitmap bm = mCollection.getPhoto(tag.mIndex, 500, 500);
				imageView.setImageBitmap(bm);

				setupImageView(imageView, true);

				Set<Long> set = new HashSet<Long>();
				set.add(tag.mId);
				imageView.setTag(set);

			} else {
				imageView.setImageBitmap(null);
				if (mCollection.getCount() == 0) {
					// Delete all photos on the current page then close
					finish();
					return;
				}
			}
		}

		// The first selection shows without a transition. After that, swipes slide in the
		// direction of travel and other changes fade; a swipe to the same position keeps the last
		// animations.
		if (!mFirstTime) {
			if (mSwiped) {
				if (position > mLastPosition) {
					mSwitcher.setInAnimation(mAnimSlideInLeft);
					mSwitcher.setOutAnimation(mAnimSlideOutLeft);
				} else if (position < mLastPosition) {
					mSwitcher.setInAnimation(mAnimSlideInRight);
					mSwitcher.setOutAnimation(mAnimSlideOutRight);
				}
			} else {
				mSwitcher.setInAnimation(mSlideShowFadeIn);
				mSwitcher.setOutAnimation(mSlideShowFadeOut);
			}
		} else {
			mFirstTime = false;
		}

		View prev = mSwitcher.getCurrentView().findViewById(R.id.photos_image_view);
		// mediaId stays -1 unless the current view's tag is a PhotoEntryByTime or PhotoInfo, so in
		// that case showNext runs.
		long mediaId = -1;
		Object o = prev.getTag();
		if (o instanceof PhotoEntryByTime)
			mediaId = ((PhotoEntryByTime) o).mId;
		else if (o instanceof PhotoInfo)
			mediaId = (int)((PhotoInfo) o).getPhotoId();

		if (mediaId != tag.mId) {
			mSwitcher.showNext();
		}

		mLastPosition = position;

		// -1 shrinks the old selected thumbnail without moving the selection.
		resetGallery(-1);

		if (view != null) {
		    // Animation complete handler
		    // When this animation is complete, we will store the selected view as a
		    // view image with frame, so that we can set the drawing rectangle & tool
		    // in order to properly draw a white frame around the selected view.
		    mAnimGrow.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
				    // Re-size the selected view to  match it's displayed state
		            view.setLayoutParams(new Gallery.LayoutParams(SELECTED_THUMB_WIDTH_HEIGHT, 
		                    SELECTED_THUMB_WIDTH_HEIGHT));
				    
		            // Set the drawing rectangle & tool for the selected view object
					((ViewImageWithFrame) view).setRect(mSelectedRect);
					((ViewImageWithFrame) view).setPaint(mSelectedPaint);

					((ViewImageWithFrame) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});

			view.startAnimation(mAnimGrow);
			// The id lets resetGallery later find this thumbnail by its position.
			view.setId(position);
		}

		PhotoEntryByTime e = mPg.getEntryByViewPosition(position);
		// Title is the entry's time as abbreviated month, day and two-digit year, coloured with
		// the selected page's colour.
		mTitleView.setText(e.mTime.format("%b %d %y"));

		mTitleView.setTextColor(AllPhotosState.getInstance().getSelectedPage().getColor());
		mTitleView.bringToFront();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Falls back to the first item whenever the gallery still has items.
		if (mGallery.getCount() > 0) {
			mGallery.setSelection(0);
		}
	}

	private void switchView() {
		ViewImagePinchZoom imageView = (ViewImagePinchZoom) mSwitcher.getCurrentView().findViewById(
				R.id.photos_image_view);

		// The flag flips first because setupImageView reads it to decide on the status bar offset.
		mFullScreen = !mFullScreen;

		if (mFullScreen) {
			// Entering full screen: the control frame fades out, and only when the fade ends are
			// the window flags switched and the base matrix swapped, so the image does not jump
			// before the frame is gone.
			mAnimFadeOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

					ViewImagePinchZoom imageView = (ViewImagePinchZoom) mSwitcher.getCurrentView()
							.findViewById(R.id.photos_image_view);

					setupImageView(imageView, false);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}

			});

			mGroup.startAnimation(mAnimFadeOut);
			mGroup.setVisibility(View.INVISIBLE);
		} else {
			// Leaving full screen applies the offset matrix, fades the frame in and restores the
			// window flags at once.
			setupImageView(imageView, true);

			mGroup.startAnimation(mAnimFadeIn);
			mGroup.setVisibility(View.VISIBLE);

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}
	}

	@Override
	public void colorChanged(PhotoPageState page, int color) {
	}

	@Override
	public void photoAdded(PhotoPageState page, PhotoInfo photo) {
	}

	@Override
	public void photoRemoved(PhotoPageState page) {
		// obsolete mPg and Mediacollection
		mPg.removeCallback(this);

		// The page's photo list is wrapped again, and the old sets stop calling back before the
		// new ones are registered.
		mCollection = new PhotoGroupGallery(page.getPhotos());
		mPg = new PhotoSets(mCollection);

		// let the adapter know the data set has changed
		ImageGalleryAdapter adapter = (ImageGalleryAdapter) mGallery.getAdapter();
		adapter.notifyDataSetChanged();

		mPg.addCallback(this);

		// update the gallery, go to the previous photo if available else first photo
		int idx = mLastPosition;
		idx--;

		if (idx == -1) {
			if(page.getPhotos().size() == 0)
				finish();
			else {
				idx = 0;
				mGallery.setAdapter(new ImageGalleryAdapter(this));
			}
		}
		mGallery.setSelection(idx);
	}

	@Override
	public void photoUpdated(PhotoPageState page, PhotoInfo photo) {
	}

	@Override
	public void titleChanged(PhotoPageState page) {
	}

	@Override
	public void onBackPressed() {
		if (mSlideShowMode) {
			StopSlideShow();
		} else if (mFullScreen) {
			switchView();
		} else {
			close();
		}
	}

	/**
	 * Returns the shown position to the caller as "index" with RESULT_OK and plays the
	 * back-to-month transition.
	 */
	protected void close() {
		Intent intent = getIntent();
		intent.putExtra("index", mLastPosition);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.photos_year_from_month, R.anim.photos_month_to_year);
	}

    @Override
    public void photoDataChanged() {

        // After a data change the selection moves back by one if it was past the first item. At
        // the first item, the activity closes when the collection is empty; either way the
        // leftover animated children are cleared, a new adapter is set and item 0 is selected with
        // animation.
        ImageGalleryAdapter adapter = (ImageGalleryAdapter) mGallery.getAdapter();
        adapter.notifyDataSetChanged();

        // get the current position and check the position is valid
        int position = mGallery.getSelectedItemPosition();
        if(position > 0) {
            position--;
            if(position < mGallery.getCount())
                mGallery.setSelection(position);
        } else {
            if(mCollection.getCount() == 0) {
                finish();
            }
            mSwitcher.clearDisappearingChildren();
            mGallery.clearDisappearingChildren();

            ImageGalleryAdapter galleryAdapter = new ImageGalleryAdapter(this);

            mGallery.setAdapter(galleryAdapter);
            mGallery.setSelection(0, true);
        }
    }

	/**
	 * Turns gestures on the switcher into selection changes. Swipes pause any pending slideshow
	 * step, set mSwiped so a slide animation is used, move one position with clamping at both
	 * ends, and re-arm the timer. The strip is only reset while it is visible, i.e. outside full
	 * screen.
	 */
	class ViewDayGestureDetector extends SwipeDetector {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			int position = mGallery.getSelectedItemPosition();
			PhotoEntryByTime entry = mPg.getEntryByViewPosition(position);
			if (mSlideShowMode) {
				StopSlideShow();
			} else if (entry.isVideo()) {
				Intent videoIntent = new Intent(Intent.ACTION_VIEW);
				videoIntent.setDataAndType(mCollection.getUri(entry.mIndex), "video/*");
				startActivity(videoIntent);
			} else {
				ViewImagePinchZoom view = (ViewImagePinchZoom) mSwitcher.getCurrentView()
						.findViewById(R.id.photos_image_view);

				if (view.isAllowParentSingleTap()) {
					switchView();
				}
			}

			return true;
		}

		@Override
		public boolean SwipeLeftToRight() {
			if (mSlideShowMode) {
				mSlideShowHandler.removeCallbacks(mSlideShowTask);
			}
			mSwiped = true;
			int position = mGallery.getSelectedItemPosition();
			PhotoEntryByTime entry = mPg.getEntryByViewPosition(position);
			boolean retVal = false;

			if (entry.isVideo()) {
				// Item ids equal positions in this adapter, so this is the selected position; at 0
				// it stays 0 and the same item is reselected.
				long index = mGallery.getSelectedItemId();
				if (index != 0) {
					index--;
					if (!mFullScreen)
						resetGallery((int) index);
				}
				mGallery.setSelection((int) index);
				retVal = true;
			} else {
				ViewImagePinchZoom view = (ViewImagePinchZoom) mSwitcher.getCurrentView()
						.findViewById(R.id.photos_image_view);

				// For photos the swipe moves only when the zoom view allows the parent to take the
				// fling; otherwise false is returned and the selection stays.
				if (view.isAllowParentFlingToRight()) {
					long index = mGallery.getSelectedItemId();
					if (index != 0) {
						index--;
						if (!mFullScreen)
							resetGallery((int) index);
					}
					mGallery.setSelection((int) index);
					retVal = true;
				}
			}
			if (mSlideShowMode) {
				mSlideShowHandler.postDelayed(mSlideShowTask, mSlideShowDelay);
			}
			return retVal;
		}

		@Override
		public boolean SwipeRightToLeft() {
			if (mSlideShowMode) {
				mSlideShowHandler.removeCallbacks(mSlideShowTask);
			}
			mSwiped = true;

			int position = mGallery.getSelectedItemPosition();
			PhotoEntryByTime entry = mPg.getEntryByViewPosition(position);
			boolean retVal = false;

			if (entry.isVideo()) {
				long index = mGallery.getSelectedItemId();
				// At the last item the index stays put, so swiping past the end reselects it.
				if (index < mGallery.getCount() - 1) {
					index++;
					if (!mFullScreen)
						resetGallery((int) index);
				}

				mGallery.setSelection((int) index);
				retVal = true;
			} else {
				long index = mGallery.getSelectedItemId();
				ViewImagePinchZoom view = (ViewImagePinchZoom) mSwitcher.getCurrentView()
						.findViewById(R.id.photos_image_view);

				if (view.isAllowParentFlingToLeft()) {
					if (index < mGallery.getCount() - 1) {
						index++;
						if (!mFullScreen)
							resetGallery((int) index);
					}
					mGallery.setSelection((int) index);
					retVal = true;
				}
			}
			if (mSlideShowMode) {
				mSlideShowHandler.postDelayed(mSlideShowTask, mSlideShowDelay);
			}
			return retVal;
		}
	}

    // Loads data into the AdapterView
	public class ImageGalleryAdapter extends BaseAdapter {
		private Context mContext;

		public ImageGalleryAdapter(Context c) {
			mContext = c;
		}

		// Returns the number of items in the Adapter
		public int getCount() {
			// Counts the collection directly, so it must stay in step with mPg.
			return mCollection.getCount();
		}

		// Returns the data item associated with the specified position in the Adapter
		public Object getItem(int position) {
			return position;
		}

		// Returns the row id of the item at the specified position
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewImageWithFrame v;

			// New views start at unselected size with no frame and the unselected paint; recycled
			// views keep whatever size and frame they had.
			if (convertView == null) {
				v = new ViewImageWithFrame(mContext.getApplicationContext());
				v.setScaleType(ImageView.ScaleType.CENTER_CROP);
				v.setLayoutParams(new Gallery.LayoutParams(UNSELECTED_THUMB_WIDTH_HEIGHT, 
				        UNSELECTED_THUMB_WIDTH_HEIGHT));
				v.setRect(null);
				v.setPaint(mUnselectedPaint);
			} else {
				v = (ViewImageWithFrame) convertView;
			}

			PhotoEntryByTime e = mPg.getEntryByViewPosition(position);
			Bitmap bm = mCollection.getMicroThumbnail(e.mIndex);

			v.setImageBitmap(bm);

			return v;
		}
	}

	private void setupSlideShow() {
		// Each tick advances one position, wrapping from the last item to 0, marks the change as
		// not swiped so the fade is used, and re-posts itself after mSlideShowDelay.
		mSlideShowTask = new Runnable() {
			@Override
			public void run() {
				int position = mGallery.getSelectedItemPosition();
				PhotoEntryByTime entry = mPg.getEntryByViewPosition(position);
				if (entry.isVideo()) {
					long index = mGallery.getSelectedItemId();
					if (index < mGallery.getCount() - 1) {
						index++;
				    } else {
						index = 0;
					}

					mGallery.setSelection((int) index);
				} else {
					long index = mGallery.getSelectedItemId();
					if (index < mGallery.getCount() - 1) {
						index++;
					} else {
						index = 0;
					}
					mGallery.setSelection((int) index);
				}
				mSwiped = false;
				mSlideShowHandler.postDelayed(this, mSlideShowDelay);
			}
		};

		// Created in onCreate, so ticks run on the thread that created the activity.
		mSlideShowHandler = new Handler();
	}

	/**
	 * Enters full screen, then clears any pending tick before posting one so only one timer runs.
	 */
	public void StartSlideShow() {
		if (!mFullScreen)
			switchView();

		mSlideShowHandler.removeCallbacks(mSlideShowTask);
		mSlideShowHandler.postDelayed(mSlideShowTask, mSlideShowDelay);
		mSlideShowMode = true;
	}

	public void StopSlideShow() {
		// Does nothing when no slideshow is running; otherwise cancels the timer and leaves full
		// screen.
		if (mSlideShowMode) {
			mSlideShowHandler.removeCallbacks(mSlideShowTask);
			if (mFullScreen) {
				switchView();
			}

			mSlideShowMode = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here means the slideshow never runs while the activity is not in the
		// foreground.
		StopSlideShow();
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores full screen directly, without the fade used by switchView, and hides the
        // control frame.
        if (savedInstanceState.getBoolean("FullScreenView")) {
        	mFullScreen = true;

        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			ViewImagePinchZoom imageView = (ViewImagePinchZoom) mSwitcher.getCurrentView()
					.findViewById(R.id.photos_image_view);

			setupImageView(imageView, false);
			mGroup.setVisibility(View.INVISIBLE);
        }

        // StartSlideShow skips switchView here because mFullScreen was already set above when full
        // screen was saved.
        if (savedInstanceState.getBoolean("SlideShowMode")) {
        	StartSlideShow();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Both flags are read back in onRestoreInstanceState.
        outState.putBoolean("FullScreenView", mFullScreen);
    	outState.putBoolean("SlideShowMode", mSlideShowMode);

        super.onSaveInstanceState(outState);
    }
}
