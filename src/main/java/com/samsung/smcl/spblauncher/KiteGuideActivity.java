/*
 * Shows an optional welcome screen and then a swipeable series of guide images, scaling welcome
 * views from a 480x800 base to the real screen. onCreate either builds the welcome screen or jumps
 * straight to the guide through the guide button's own click handler. setPage loads one page's
 * image and swaps the page item's layout when entering or leaving the final page. Touches on the
 * guide go to the inner TouchSlideAnimator, a state machine that drags the current and adjacent
 * pages together, animates a flick to commit or roll back, then keeps one page item in the frame.
 * Image-load failures end the activity with a toast.
 */
package com.samsung.smcl.spblauncher;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class KiteGuideActivity extends FinishableActivity {
	/**
	 * Native-heap free size in bytes below which checkNativeMemory keeps waiting for memory to be
	 * released.
	 */
	private static final int LOW_MEM_WATERMARK = 500000;
	/**
	 * Milliseconds slept per polling round in checkNativeMemory; with DELAY_COUNT the wait is
	 * capped at 12 * 5 = 60 ms.
	 */
	private static final int DELAY_TIME = 5;
	private static final int DELAY_COUNT = 12;
	AnimationDrawable mContentAnimation;
	private TouchSlideAnimator mTouchSlideAnimator;
	private LayoutInflater mInflater;
	private int mCurrPage = 0;
	/**
	 * Pages a swipe may reach; 3 by default, raised to 5 by getPageRangeEnd on a first execution
	 * so the cover and final pages are included.
	 */
	private int mNumPages = 3;
	private boolean mFirstExecution = false;
	private boolean mSkipInfoScr = false;
	private ImageView mEmailButton;
	private ImageView mGuideButton;

// InformationWelcomeScreen
	private ImageView 	mInfoTitle;
	private LinearLayout mInfoTitleHolder;
	private RelativeLayout mInfoWelcome;
	private boolean isTeamPicShown=false;
	private View mGuideBkgnd;
	private int mGuidePhotoClickYpos;

// GuideScreens
	private final int STARTUP_PAGES = 5;
	private final int PAGE_RANGE_BEGIN= 0;
	private final int PAGE_RANGE_END = STARTUP_PAGES-3;
	private final int PAGE_ENJOY_PB= STARTUP_PAGES-1;

	private KiteGuideNavegatorView mPageNavegator;	
	private KiteGuideImageFrame mPageFrame;
    private ImageView mPageContent;
    private View mPageView;
	private View mLiteLogoView;
	Handler mHandler = new Handler();

	/**
	 * Static so finishActivity can reach the registered instance without holding a reference to
	 * it.
	 */
	private static FinishableActivity theActivity; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Force Orientation
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		// Full Screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// No title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mFirstExecution = extras.getBoolean("samsung.smcl.kite.GUIDE_FIRST_EXEC", false);
			mSkipInfoScr = extras.getBoolean("samsung.smcl.kite.GUIDE_SKIP_INFO", false);
		}

		final KiteApp kiteApp = (KiteApp) getApplicationContext();

		// Calling the guide button's listener directly with a null view skips the welcome screen,
		// so mInfoWelcome, mEmailButton and the other welcome views stay null on this path.
		if (mFirstExecution || mSkipInfoScr) {
			mOnClickGuideButton.onClick(null);	
		} else {
			setContentView(R.layout.info_welcome);
			mInfoWelcome = (RelativeLayout)findViewById(R.id.info_welcome);
			mGuideButton = (ImageView) findViewById(R.id.info_button_guide);
			mGuideButton.setOnClickListener(mOnClickGuideButton);
			mEmailButton = (ImageView) findViewById(R.id.info_button_email);
			mEmailButton.setOnClickListener(mOnClickEmailButton);
// InformationWelcomeScreen
			mGuideBkgnd = findViewById(R.id.guide_background);
			mGuideBkgnd.setOnTouchListener(mOnTouchBkgnd);
			mInfoTitle = (ImageView)findViewById(R.id.info_title);
			mInfoTitleHolder = (LinearLayout)findViewById(R.id.info_title_holder);
			
			final int screenW = kiteApp.getSystemWidth();
			final int screenH = kiteApp.getSystemHeight();

			{
				int paddingLeft = mInfoTitleHolder.getPaddingLeft();
					// Top padding scales with screen height; for example a 1280-pixel-high screen
					// gives 57 * 1280 / 800 = 91 pixels (integer division).
					mInfoTitleHolder.setPadding(paddingLeft, DEFAULT_INFO_TITLE_PADDING_TOP * screenH / DEFAULT_SCREEN_HEIGHT, 0, 0);
				// Holder width scales with screen width; on a 720-wide screen 720 * 514 / 480 =
				// 771 pixels.
				mInfoTitleHolder.getLayoutParams().width = screenW * DEFAULT_INFO_HOLDER_WIDTH / DEFAULT_SCREEN_WIDTH;
				mInfoTitleHolder.getLayoutParams().height = screenH * DEFAULT_INFO_HOLDER_HEIGHT / DEFAULT_SCREEN_HEIGHT;
			}

			{
				mInfoTitle.getLayoutParams().width = screenW * DEFAULT_INFO_TITLE_WIDTH / DEFAULT_SCREEN_WIDTH;
				mInfoTitle.getLayoutParams().height = screenH * DEFAULT_INFO_TITLE_HEIGHT / DEFAULT_SCREEN_HEIGHT;
			}

			mGuideButton.getLayoutParams().width = screenW * DEFAULT_BUTTON_WIDTH / DEFAULT_SCREEN_WIDTH;
			// Height is scaled by screen width, like the width, so the button keeps its 207:62
			// proportions; on a 720-wide screen it becomes 310 x 93.
			mGuideButton.getLayoutParams().height = screenW * DEFAULT_BUTTON_HEIGHT / DEFAULT_SCREEN_WIDTH;

			mEmailButton.getLayoutParams().width = screenW * DEFAULT_BUTTON_WIDTH / DEFAULT_SCREEN_WIDTH;
			mEmailButton.getLayoutParams().height = screenW * DEFAULT_BUTTON_HEIGHT / DEFAULT_SCREEN_WIDTH;

			if (KiteApp.isLiteVersion()) {
			mLiteLogoView = findViewById(R.id.label_lite_welcome);
			mLiteLogoView.setVisibility(View.VISIBLE);
			}

		}

		// Built after the guide may already have been shown; the initial setPage(0) does not need
		// mInflater because neither layout-swap branch applies when moving from page 0 to page 0.
		mTouchSlideAnimator = new TouchSlideAnimator(this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		kiteApp.debugCheckMemoryUsage("KiteGuideActivity.onCreate()");		
	}
// InformationWelcomeScreen	
	private static long sPrevClickTime = System.nanoTime();
	private static final long MIN_TOUCH_INTERVAL_TIME_NS = 50000000L;

	/**
	 * Toggles the welcome background between the team picture and the normal background when a
	 * touch lands below the email button's top edge; returning false leaves the event for other
	 * handlers.
	 */
	View.OnTouchListener mOnTouchBkgnd = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent e) {	
			int[]location = new int[2];
				mEmailButton.getLocationOnScreen(location);
				// Screen y of the email button's top, compared against the touch's y within the
				// background view.
				mGuidePhotoClickYpos=location[1];
			if(e.getY()>mGuidePhotoClickYpos)
			{
				ImageView	bkgPic = (ImageView)findViewById(R.id.info_welcome_bkgd);
				isTeamPicShown=isTeamPicShown?false:true;

 				Animation animationFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
				animationFadeIn.setDuration(1200);
 				Animation animationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
				animationFadeOut.setDuration(1200);					

				// Clears the old image and background before loading the other one, so only one
				// picture is held at a time.
				bkgPic.setBackgroundResource(0);
				bkgPic.setBackgroundDrawable(null);
				bkgPic.setImageResource(0);	
				if(isTeamPicShown)
				{
					bkgPic.setBackgroundResource(R.drawable.info_team_pic);
					bkgPic.setVisibility(View.VISIBLE);
				}
				else
				{
					bkgPic.setBackgroundResource(R.drawable.welcome_background);
					bkgPic.setVisibility(View.VISIBLE);
				}
			}

			return false;
		}};
// InformationWelcomeScreen

	View.OnTouchListener mOnTouchSlide = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {			
			return mTouchSlideAnimator.onTouchEvent(event);
		}
	};


	/**
	 * Replaces whatever layout is showing with the guide layout and starts at the first page;
	 * getPageRangeEnd also grows mNumPages, so this must run only once per activity.
	 */
	View.OnClickListener mOnClickGuideButton =  new View.OnClickListener() {
		public void onClick(View v) {
			setContentView(R.layout.guide);

			mPageView = findViewById(R.id.guide_page);	
			mPageView.setOnClickListener(mOnClickGuideListener);			
			mPageView.setOnTouchListener(mOnTouchSlide);
			mPageFrame = (KiteGuideImageFrame) findViewById(R.id.guide_image_frame);					
			mPageContent = (ImageView) findViewById(R.id.guide_page_content);
			mPageNavegator = (KiteGuideNavegatorView) findViewById(R.id.guide_page_navegation_control);
			if (KiteApp.isLiteVersion()) {
			mLiteLogoView = findViewById(R.id.label_lite_guide);
			mLiteLogoView.setVisibility(View.INVISIBLE);
			}
			mPageNavegator.setPageRange(PAGE_RANGE_BEGIN, getPageRangeEnd());
			setPage(PAGE_RANGE_BEGIN);
		}	
	};

	View.OnClickListener mOnClickEmailButton =  new View.OnClickListener() {

		public void onClick(View v) {		
			Uri mailUri = Uri.fromParts("mailto", "feedback@mail.example", null);
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, mailUri); 

			// Subject is the app title string for the running edition followed by " Feedback".
			if (KiteApp.isLiteVersion()) {
				mIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.home_title_free)+" Feedback");
			}
			else {
				mIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.home_title)+" Feedback");
			}

			mIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.feedback_template));
			// With no mail app installed, startActivity throws, which is only logged so the
			// welcome screen stays open.
			try {
				startActivity(mIntent);
			} catch (ActivityNotFoundException e) {
				Log.w("KiteGuideActivity", "No activity handles the mail intent", e);
			}
		}   
	};

	@Override
	protected void onStop()
	{
		super.onStop();
		// Ends the guide as soon as it leaves the foreground, so it never resumes later.
		finish();
	}


	/**
	 * Launches the main screen in a new task, but only when the final page is showing; taps on
	 * other pages do nothing.
	 */
	private void startPB()
	{
		if(mCurrPage==PAGE_ENJOY_PB)
		{
			final Intent homeIntent = new Intent(Intent.ACTION_MAIN, null);
			homeIntent.setComponent(ComponentName.unflattenFromString(KiteActions.KITE));
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(homeIntent);
		}
	}
	View.OnClickListener mOnClickCloseButton =  new View.OnClickListener() {
		public void onClick(View v) {		
			finish();
		}	
	}; 

	View.OnClickListener mOnClickGuideListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};  


	/**
	 * Loads the image for page and makes it current; callers pass a page within the navigator's
	 * range, and getImageResource yields 0 for any other page.
	 */
	public void setPage(int page) {

		// Frees the welcome screen's drawables once the guide is in use; a null view is ignored.
		unbindView(mInfoWelcome);

		// The final page uses a different layout, so the page item is replaced whenever a move
		// crosses that boundary; the new item takes the old id so later lookups by
		// guide_page_image_view still find it.
		if (mCurrPage==PAGE_ENJOY_PB && page<PAGE_ENJOY_PB) { //currpage is last page , new one is not
			//unbind and remove current img
			KiteGuideImageItem pageItem = (KiteGuideImageItem) findViewById(R.id.guide_page_image_view);
			int id = pageItem.getId();
			mPageFrame.removeView(pageItem);
			unbindView(pageItem);
			//add view
			pageItem = (KiteGuideImageItem) mInflater.inflate(R.layout.guide_image, null, false);
			pageItem.setId(id);
			mPageFrame.addView(pageItem);

		} else if (mCurrPage<PAGE_ENJOY_PB && page==PAGE_ENJOY_PB) { // currpage is not last page, new one is	
			//unbind and remove current img
			KiteGuideImageItem pageItem = (KiteGuideImageItem) findViewById(R.id.guide_page_image_view);
			int id = pageItem.getId();
			mPageFrame.removeView(pageItem);
			unbindView(pageItem);
			//add view
			pageItem = (KiteGuideImageItem) mInflater.inflate(R.layout.guide_last, null, false);	
			pageItem.setId(id);
			mPageFrame.addView(pageItem);
		} 

		// Looked up again because the item holding guide_page_content may just have been replaced.
		mPageContent = (ImageView) findViewById(R.id.guide_page_content);
		if (null!=mContentAnimation) {
			mContentAnimation.stop();
			mContentAnimation = null;
		}
		if (null!=mPageContent) {
			mPageContent.setImageResource(0);
			mPageContent.setBackgroundResource(0);
			mPageContent.setBackgroundDrawable(null);
		}

		checkNativeMemory();

		// Going past the last page on a first execution opens the main screen.
		if (page > mNumPages-1 && mFirstExecution) {
			final Intent homeIntent = new Intent(Intent.ACTION_MAIN, null);
			homeIntent.setComponent(ComponentName.unflattenFromString(KiteActions.KITE));
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(homeIntent);
		}

		if (KiteApp.isLiteVersion()) {
			mLiteLogoView.setVisibility(View.INVISIBLE);
		}

		// Throwable is caught so an OutOfMemoryError while decoding the page image ends the
		// activity with a toast instead of a crash.
		try {
			final KiteApp kiteApp = (KiteApp) getApplicationContext();
			kiteApp.debugCheckMemoryUsage("KiteGuideActivity.setPage()");

			int resId = getImageResource(page);

			mContentAnimation = null;

			mPageView.setBackgroundResource(0);

			if (mFirstExecution && page==0 && kiteApp.isLiteVersion()) {
				mLiteLogoView.setVisibility(View.VISIBLE);
			}

			mPageContent.setImageResource(resId);

		} catch (Throwable ex) { // FC prevention
			Toast.makeText(KiteGuideActivity.this, R.string.out_of_memory_for_guide, Toast.LENGTH_LONG).show();
			finish();       	
		}

		// Updated even on failure, so the navigator always reflects the requested page.
		mCurrPage = page;
		mPageNavegator.onPageSelected(mCurrPage); 
	}

	/**
	 * Detaches drawable callbacks and backgrounds so released drawables no longer reference the
	 * views, then does the same for every descendant before removing them; a null view does
	 * nothing.
	 */
	private void unbindView(View view) {       
		if (view != null) {
			if (view.getBackground() != null)
				view.getBackground().setCallback(null);
			view.setBackgroundDrawable(null);
			view.setBackgroundResource(0);
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					unbindView(((ViewGroup) view).getChildAt(i));
				((ViewGroup) view).removeAllViews();
			}
		}
	}

	/**
	 * Requests a GC, then polls up to DELAY_COUNT times, DELAY_TIME ms apart, until free native
	 * heap reaches LOW_MEM_WATERMARK; if it never does, it only logs and the caller goes on
	 * loading.
	 */
	private void checkNativeMemory() {
		System.gc();
		long freeMemory = Debug.getNativeHeapFreeSize();
		int delayCount = DELAY_COUNT;
		try { 
			while (delayCount>0 && (freeMemory=Debug.getNativeHeapFreeSize()) < LOW_MEM_WATERMARK) {
				delayCount--;
				Thread.sleep(DELAY_TIME);//time in milisec 
			}
			if (freeMemory < LOW_MEM_WATERMARK) {
				Log.w("KiteGuideActivity", "Free native memory is low: " + freeMemory + ", OutOfMemoryError might occur.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindView(mInfoWelcome);
		unbindView(mPageView);
		System.gc();
	}
	public TouchSlideAnimator getTouchSlideAnimator() {
		return mTouchSlideAnimator;
	}

	/**
	 * For a first execution the range end becomes 2 + 2 = 4 and mNumPages 3 + 2 = 5; each call
	 * adds again, so it is called once.
	 */
	private int getPageRangeEnd() {
		int rangeEnd = PAGE_RANGE_END;
		if (mFirstExecution) {
			rangeEnd+=2;
			mNumPages+=2;
		}
		return rangeEnd;
	}
	/**
	 * Builds a detached page item for page; page 4, the final page, gets the guide_last layout.
	 * Returns null after a failed inflate or image load, having already shown the toast and
	 * finished.
	 */
	private KiteGuideImageItem createImageView(int page) {
		checkNativeMemory();
		int resId = getImageResource(page);
		int layoutId = R.layout.guide_image;
		if (page == 4) {
			layoutId = R.layout.guide_last;
		}
		KiteGuideImageItem layout = null;	

		try {
			final KiteApp kiteApp = (KiteApp) getApplicationContext();
			kiteApp.debugCheckMemoryUsage("KiteGuideActivity.createImageView()");
			layout = (KiteGuideImageItem) mInflater.inflate(layoutId, null, false);
			ImageView image = (ImageView) layout.findViewById(R.id.guide_page_content); 
			image.setImageResource(resId);
		} catch (Throwable ex) { // FC prevention
			Toast.makeText(KiteGuideActivity.this, R.string.out_of_memory_for_guide, Toast.LENGTH_LONG).show();
			finish();       	
		}
		
		return layout;
	}

	/**
	 * Removes every page item other than view from the frame; added is set when any child is kept,
	 * which covers view itself and any child that is not a page item, and view is added only if
	 * nothing was kept.
	 */
	private void setImageViewFrameOnlyChild(View view) {
		final int childCount = mPageFrame.getChildCount();
		boolean added = false;
		//Remove old children if not requested view that should have been already set
		for (int i = childCount-1; i>=0; i--) {
			final View child = mPageFrame.getChildAt(i);
			if (child instanceof KiteGuideImageItem && child != view) {
				// release resources, help GC collect..
				mPageFrame.removeView(child);
				unbindView(child);
			} else {
				added = true;
			}
		}
		if (!added) {
			mPageFrame.addView(view);
		}
	}


	/**
	 * Maps a page to its drawable; a first execution adds a cover page at 0 and a final page at 4,
	 * shifting the three guide images to 1-3. Any page outside the mapping yields 0, which clears
	 * the image.
	 */
	private int getImageResource(int page) {
		int resId = 0;
		if (mFirstExecution) {
			switch(page) {
			case 0:
				resId = R.drawable.guide_cover_page;
			break;
			case 1:
				resId = R.drawable.qsc01tools;
			break;
			case 2:
				resId = R.drawable.qsc02group;
			break;
			case 3:
				resId = R.drawable.qsc03kite;
			break;
			case 4:
				resId = R.drawable.kiteguide_enjoy_vind;
			break;
			}
		} else { //not first execution - no cover page
			switch(page) {
			case 0:
				resId = R.drawable.qsc01tools;
			break;
			case 1:
				resId = R.drawable.qsc02group;
			break;
			case 2:
				resId = R.drawable.qsc03kite;
			break;
			}
		}
		return resId;
	}

	
	@Override
	protected FinishableActivity getFinishableActivity() {
		return theActivity;
	}

	@Override
	protected void setFinishableActivity(FinishableActivity activity) {
		theActivity = activity;
	}

	/**
	 * Finishes the instance registered through setFinishableActivity; does nothing when none is
	 * registered.
	 */
	public static void finishActivity() {
		if (null!=theActivity) {
			theActivity.finishActivityImpl();
		}
	}

	/**
	 * Tracks one touch gesture at a time through TouchSlideAnimatorState: IDLE to STATIC on down,
	 * STATIC to MOVING on a fast horizontal move, MOVING to FLICKING on release, FINALIZING while
	 * the frame change is posted, then IDLE. getStaticTransformation turns this state into
	 * horizontal offsets for the current and adjacent page items.
	 */
	public class TouchSlideAnimator {

		private static final int FLICK_ANIMATION_FRAME_TIME = 300; 
		private static final float VELOCITY_SCALE_FACTOR = .3f;

		private TouchSlideAnimatorState mState = TouchSlideAnimatorState.TOUCH_IDLE;
		private KiteGuideImageItem mState_curView, mState_adjView;
		private int mState_curPage, mState_adjPage;
		private int mState_x, mState_y;
		private TouchSlideAnimatorDirection mState_direction;
		private long mState_flickBeginTime, mState_flickFinishTime;
		private int mState_flickBeginX, mState_flickFinishX;
		private Interpolator mState_flickInterpolator;
		private TouchSlideAnimatorDirection mState_flickDirection;

		private long mTouchDownTime;
		private int mTouchDownX, mTouchDownY;

		private int mMaximumVelocity;
		private VelocityTracker mVelocityTracker;

		// Set when a move event was received after the last down event
		private boolean mTouchMoveReceived = false;
		// Set when a slide was attempted but there was no adjacent page
		private boolean mNoSlide = false;

		public TouchSlideAnimator(Context context) {
			final ViewConfiguration configuration = ViewConfiguration.get(context);
			// Upper bound for the velocity computed on release, in pixels per second.
			mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		} 

		public boolean onTouchEvent(MotionEvent ev) {
			final int action = ev.getAction();
			boolean consumed = false;

			final KiteApp kiteApp = (KiteApp) getApplicationContext();


			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.addMovement(ev);


			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				kiteApp.setSoundEffectMask(false);
				// A down during a flick takes the gesture back to dragging; mTouchDownX is not
				// reset, so offsets stay measured from the original down point.
				if (mState == TouchSlideAnimatorState.TOUCH_FLICKING) {
					mState=TouchSlideAnimatorState.TOUCH_MOVING;
					consumed = true;
				} else if (mState == TouchSlideAnimatorState.TOUCH_IDLE) {
					mState = TouchSlideAnimatorState.TOUCH_STATIC;
					mTouchMoveReceived = false;
					mTouchDownX = (int) ev.getRawX();
					mTouchDownY = (int) ev.getRawY();
					mTouchDownTime = System.currentTimeMillis();	
				}
			} break;
			case MotionEvent.ACTION_CANCEL: 
			case MotionEvent.ACTION_UP: {
				kiteApp.setSoundEffectMask(true);
				if (!mNoSlide) {
					consumed = true;
				} else { 
					mNoSlide = false;
				}

				// Velocity is computed in pixels per second and then divided by 1000 below, so
				// onImageViewFlickSlide receives pixels per millisecond.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				float velocityX = (int)mVelocityTracker.getXVelocity();
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				
				if (mState == TouchSlideAnimatorState.TOUCH_MOVING) {
					mState = TouchSlideAnimatorState.TOUCH_FLICKING;
					velocityX = (float)((double)velocityX / 1000.0);
					onImageViewFlickSlide(ev, velocityX);
				}

				if (mTouchMoveReceived) {
					mTouchMoveReceived = false;
					if (mState == TouchSlideAnimatorState.TOUCH_STATIC) {
						int up_x = (int) ev.getRawX();
						int up_y = (int) ev.getRawY();
						int dx = up_x-mTouchDownX;
						int dy = up_y-mTouchDownY;
						long dT = System.currentTimeMillis() - mTouchDownTime;
						// A tap with under 10 pixels of drift held longer than 50 ms (the
						// nanosecond constant divided by 1,000,000) can open the main screen from
						// the final page.
						if (Math.abs(dx) < 10 && Math.abs(dy)<10 && dT > MIN_TOUCH_INTERVAL_TIME_NS/1000000) {
							startPB();
						}
						onFinalizeAnimation();
					}
				} else {
					// no move received, check for a tap
					if (mState == TouchSlideAnimatorState.TOUCH_STATIC) {
						long dT = System.currentTimeMillis() - mTouchDownTime;
						if (dT > MIN_TOUCH_INTERVAL_TIME_NS/1000000) {
							startPB();
						}
						mState = TouchSlideAnimatorState.TOUCH_IDLE;
					}
				}
			} break;
			case MotionEvent.ACTION_MOVE: {
				mTouchMoveReceived = true;
				switch (mState) { 
				case TOUCH_STATIC: {
					mState_x = (int) ev.getRawX();
					mState_y = (int) ev.getRawY();
					int dx = mState_x-mTouchDownX;
					int dy = mState_y-mTouchDownY;
					long dT = System.currentTimeMillis() - mTouchDownTime;
					// A slide starts only if, within 100 ms of the down, the finger has moved more
					// than 25 pixels sideways and less than 37 vertically.
					if (Math.abs(dx) > 25 && Math.abs(dy)<37  && dT < 100) {
						mState = TouchSlideAnimatorState.TOUCH_MOVING;
						mState_direction = (dx<0) ? TouchSlideAnimatorDirection.LEFT : TouchSlideAnimatorDirection.RIGHT; 
						mState_curView = (KiteGuideImageItem) findViewById(R.id.guide_page_image_view);
						mState_curPage = mCurrPage; 
						mState_adjPage = mState_curPage; 
						// Swiping left shows the next page and swiping right the previous one,
						// within 0 to mNumPages - 1.
						if (mState_direction == TouchSlideAnimatorDirection.LEFT && mState_curPage < mNumPages - 1) {
							mState_adjPage = mState_curPage + 1;
						} else if (mState_direction == TouchSlideAnimatorDirection.RIGHT && mState_curPage > PAGE_RANGE_BEGIN) {
							mState_adjPage  = mState_curPage -1;
						}
						// No adjacent page, as when swiping right on page 0: the gesture stays
						// static and the up event will not be consumed.
						if (mState_curPage == mState_adjPage) {
							mState = TouchSlideAnimatorState.TOUCH_STATIC;
							kiteApp.setSoundEffectMask(true);
							mNoSlide = true;
						} else {
							KiteGuideImageItem newImageView = createImageView(mState_adjPage);
							if (newImageView == null) {
								mState = TouchSlideAnimatorState.TOUCH_STATIC;
								kiteApp.setSoundEffectMask(true);
								mNoSlide = true;
								return consumed;
							}
							
							// The adjacent item is added beside the current one; both stay in the
							// frame until onFinalizeAnimation keeps just one.
							mPageFrame.addView(newImageView);
							newImageView.setVisibility(View.VISIBLE);
							mState_adjView = newImageView;
									
							ImageView img = (ImageView)findViewById(R.id.label_lite_guide);
							if (img!=null) {
								img.setVisibility(android.view.View.INVISIBLE);
							}		

							consumed = true;

							mPageFrame.invalidate();
						}
					}
				}
				break;

				case TOUCH_MOVING: {
					mState_x = (int) ev.getRawX();
					mPageFrame.invalidate();
					consumed = true;
				}
				break;
				}

			}
			break; default: {
				break;
			}
			}

			return consumed;
		}

		/**
		 * Called on release without a slide and on each frame after a flick ends; the FINALIZING
		 * check makes the later calls return, so the frame change is posted once.
		 */
		private void onFinalizeAnimation() {
			boolean committed = false;
			boolean rollbacked = false;

			if (mState == TouchSlideAnimatorState.TOUCH_FINALIZING) {
				return;
			}

			if (mState == TouchSlideAnimatorState.TOUCH_MOVING 
					|| mState == TouchSlideAnimatorState.TOUCH_FLICKING) {

				// A nonzero finish offset means the flick runs to a full page width and the
				// adjacent page becomes current; zero means it returns to the start.
				committed = mState_flickFinishX!=0;
				rollbacked = mState_flickFinishX==0;

				if (committed) {
					mState_curView.setVisibility(View.INVISIBLE);
					// The frame is changed in a posted message rather than directly, since this
					// method can be reached from getStaticTransformation.
					mHandler.postAtFrontOfQueue(new Runnable() {
						public void run() {

							setImageViewFrameOnlyChild(mState_adjView);
							// The new item takes the current item's id so setPage and later slides
							// find it by guide_page_image_view.
							mState_adjView.setId(mState_curView.getId());
							mCurrPage = mState_adjPage;
							mPageNavegator.onPageSelected(mCurrPage); 

							if (mFirstExecution && KiteApp.isLiteVersion() && mCurrPage==0) {
								ImageView img = (ImageView)findViewById(R.id.label_lite_guide);
								if (img!=null) {
									img.setVisibility(android.view.View.VISIBLE);
								}	
							}

							mState_adjView = null;
							mState_curView = null;
							mState_adjPage = 0;
							mState_curPage = 0;
							
							touchFinished();
							
						}
					});
					mState = TouchSlideAnimatorState.TOUCH_FINALIZING;
				}

				if (rollbacked) {

					mState_adjView.setVisibility(View.INVISIBLE);
					mHandler.postAtFrontOfQueue(new Runnable() {
						public void run() {
							setImageViewFrameOnlyChild(mState_curView);
							mState_adjView = null;
							mState_curView = null;
							mState_adjPage = 0;
							mState_curPage = 0;
							
							touchFinished();
						}
					});
					mState = TouchSlideAnimatorState.TOUCH_FINALIZING;
				}
			}

			// Neither a slide nor a flick was in progress, so the gesture simply returns to IDLE.
			if (!committed && !rollbacked) {
				touchFinished();
			}
		}
		
		private void touchFinished() {
			//Guide is updated, back to IDLE
			mState = TouchSlideAnimatorState.TOUCH_IDLE;
		}
		
		/**
		 * Picks where a released drag ends and how long it takes. Below 0.4 px/ms the drag must
		 * pass half a page: on a 480-wide page, a right drag of dx = 300 exceeds 240, so it
		 * finishes at +480 and commits, while dx = 100 rolls back to 0 over 300 ms.
		 */
		private void onImageViewFlickSlide(MotionEvent ev, float velocityX) {

			int dx = mState_x-mTouchDownX;
			if (Math.abs(velocityX) < .4f) {
				switch (mState_direction) {
				case RIGHT: {
					mState_flickDirection = (dx < mState_curView.getWidth()/2) ? TouchSlideAnimatorDirection.LEFT : TouchSlideAnimatorDirection.RIGHT;
				} break;
				case LEFT: {
					mState_flickDirection = (-dx < mState_curView.getWidth()/2) ? TouchSlideAnimatorDirection.RIGHT : TouchSlideAnimatorDirection.LEFT;
				} break;
				}
				mState_flickBeginTime = System.currentTimeMillis();
				mState_flickFinishTime = mState_flickBeginTime + FLICK_ANIMATION_FRAME_TIME;   
				mState_flickInterpolator = new AccelerateDecelerateInterpolator();
				mState_flickBeginX = dx;
				mState_flickFinishX = (mState_flickDirection == mState_direction) ? ((dx<0) ? -1 : 1)*mState_curView.getWidth() : 0;
			} else {
				// Faster releases follow the velocity's sign: moving the same way as the drag
				// commits, moving against it rolls back.
				mState_flickDirection = velocityX<0 ? TouchSlideAnimatorDirection.LEFT : TouchSlideAnimatorDirection.RIGHT;
				mState_flickBeginX = dx;			
				mState_flickFinishX = (mState_flickDirection == mState_direction) ? ((mState_direction == TouchSlideAnimatorDirection.LEFT) ? -1 : 1)*mState_curView.getWidth() : 0;
				mState_flickInterpolator = new DecelerateInterpolator();
				// Animation length scales with the remaining distance and inversely with the speed.
				// Example: finish -480, begin -100, velocity -2 px/ms gives |(-380) * 0.3 / -2| = 57 ms.
				long flickAnimLength = Math.abs((long)((mState_flickFinishX-mState_flickBeginX) * VELOCITY_SCALE_FACTOR / velocityX));
				mState_flickBeginTime = System.currentTimeMillis();
				mState_flickFinishTime = mState_flickBeginTime + flickAnimLength;
			}
		}

		/**
		 * Gives the horizontal offset for view during a drag or flick. On a left drag with dx =
		 * -100 on a 480-wide page, the current item is shifted to -100 and the adjacent one to
		 * 380; other views, or an offset of zero, leave the transformation untouched.
		 */
		public boolean getStaticTransformation(KiteGuideImageItem view, Transformation t) {
			boolean consumed = false;
			int transformX = 0;
			boolean transformConsumed = false;
			boolean animating = false;

			int dx = 0;
			if (mState == TouchSlideAnimatorState.TOUCH_MOVING) {
				dx = mState_x - mTouchDownX;
				transformConsumed = true;
				animating = true;
			} else if (mState == TouchSlideAnimatorState.TOUCH_FLICKING) {
				float steeringF;
				final long timeCurrent = System.currentTimeMillis(); 		    	
				// Fraction of the flick time elapsed: begun at 1000 ms, ending at 1300 ms, checked
				// at 1150 ms gives 0.5, which places dx halfway from begin to finish.
				steeringF = (float)(timeCurrent - mState_flickBeginTime) / (mState_flickFinishTime - mState_flickBeginTime);
				if (steeringF < 1.0f) {
					animating = true;
				} else {
					animating = false;
				}			
				if (steeringF > 1.0f) {
					steeringF = 1.0f;
				}
				steeringF = mState_flickInterpolator.getInterpolation(steeringF);
				dx = (int) (mState_flickBeginX + (mState_flickFinishX-mState_flickBeginX) * steeringF);			
				transformConsumed = true;
				// Past the end of the flick the final offset is still drawn while
				// onFinalizeAnimation posts the frame change.
				if (!animating) {
					onFinalizeAnimation();
				}
			}

			if (transformConsumed) {
				if (view == mState_curView) {
					transformX = dx;
				} else if (view == mState_adjView) {
					if (mState_direction == TouchSlideAnimatorDirection.LEFT) {
						transformX = dx + mState_curView.getWidth();
					} else if (mState_direction == TouchSlideAnimatorDirection.RIGHT) {
						transformX = dx  - mState_curView.getWidth();
					}
				}
			}

			// Requests another frame so the drag or flick keeps redrawing until it ends.
			if (animating) {
				mPageFrame.invalidate();
			}

			if (transformX != 0) {
				t.clear();
				t.setTransformationType(Transformation.TYPE_MATRIX);
				Matrix matrix = t.getMatrix();
				matrix.postTranslate(transformX, 0);
				consumed = true;
			}

			return consumed;
		}

	}

	/**
	 * Gesture phases used by TouchSlideAnimator; FINALIZING blocks a second finalize while the
	 * posted frame change is pending.
	 */
	enum TouchSlideAnimatorState {
		TOUCH_IDLE,
		TOUCH_STATIC,
		TOUCH_MOVING,
		TOUCH_FLICKING,
		TOUCH_FINALIZING,
	}

	/**
	 * Direction of a drag or flick; LEFT means toward negative x.
	 */
	enum TouchSlideAnimatorDirection {
		LEFT,
		RIGHT,
	}

	// Info Screen
	private final int DEFAULT_SCREEN_WIDTH = 480;
	/**
	 * Base design sizes for a 480x800 screen; onCreate scales each by the real screen width or
	 * height.
	 */
	private final int DEFAULT_SCREEN_HEIGHT = 800;
	private final int DEFAULT_INFO_TITLE_PADDING_TOP = 57;
	private final int DEFAULT_INFO_HOLDER_WIDTH = 514;
	private final int DEFAULT_INFO_HOLDER_HEIGHT = 201;
	private final int DEFAULT_INFO_TITLE_WIDTH = 322;      
	private final int DEFAULT_INFO_TITLE_HEIGHT = 126;
	private final int DEFAULT_BUTTON_WIDTH = 207;
	private final int DEFAULT_BUTTON_HEIGHT = 62;
}
