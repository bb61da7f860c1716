/*
 * Sets up the launcher's process-wide state and holds the user settings that other classes read
 * and change. At startup it gives its context to the app, widget, tile and state singletons and
 * measures the screen in portrait terms. Settings are kept in private SharedPreferences:
 * loadKiteSettings fills the fields once per process, and each setter of a stored value queues
 * saveKiteSettings on a Handler, which rewrites the whole set. The kite background is held both as
 * a Uri and as a decoded, possibly downscaled Bitmap; changing it recycles the old bitmap and
 * triggers a kite redraw. Registered views, activities and listeners are plain references that
 * callers set and clear.
 */
package com.samsung.smcl.spblauncher;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.samsung.smcl.allapps.AllAppsState;
import com.samsung.smcl.spblauncher.settings.KiteColorSettingView.KiteColor;
import com.samsung.smcl.spblauncher.settings.PureBreezeSettingsActivity;
import com.samsung.smcl.utility.PlatformPermission;
import com.samsung.smcl.utility.Utility;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class KiteApp extends Application
{
	public static final String DEFAULT_KITE_WALLPAPER = "/drawable/wallpaper_01";
	
	public static final boolean TEST_GROUP_TUNING = false;
	public static final float GROUP_ICON_SCALING_VALUE_DEFAULT = 0.898f;
	public static final float GROUP_ICON_SCALING_VALUE_MIN =  0.67f;
	public static final float GROUP_ICON_SCALING_VALUE_MAX = 1.05f;
	/**
	 * Equals MAX minus MIN, 1.05 - 0.67 = 0.38, the width of the allowed scaling range.
	 */
	public static final float GROUP_ICON_SCALING_VALUE_GAP =  0.38f;

	public static final float GROUP_ICON_DEFLATED_VALUE_MIN = 0.88f;
	public static final float GROUP_ICON_DEFLATED_VALUE_MAX = 1.05f;
	 
	public static final float GROUP_VELOCITY_VALUE_DEFAULT = 1.5f;
	public static final float GROUP_VELOCITY_VALUE_MIN = 1.0f;
	public static final float GROUP_VELOCITY_VALUE_MAX = 5.0f;
	/**
	 * Equals MAX minus MIN, 5.0 - 1.0 = 4.0.
	 */
	public static final float GROUP_VELOCITY_VALUE_GAP = 4.0f;
	

	public static final int DEFAULT_ALL_APPS_WALLPAPER = R.drawable.launcher_bg_03;
	
	public static boolean mWallpaperJustCleared = false;
	
	/**
	 * These tuning values are static, so every caller shares them. The instance setters below
	 * write this shared state, and none of it is stored in preferences.
	 */
	private static boolean mGroupIconEqualSpacingEnabled = true;
	private static boolean mGroupIconScalingEnabled = true;
	private static float mGroupIconScalingValue = GROUP_ICON_SCALING_VALUE_DEFAULT;
	private static float mGroupBarVelocityValue = GROUP_VELOCITY_VALUE_DEFAULT;

	public static final boolean LICENSE_CHECK_ENABLED = true;

	public static final String PURE_BREEZE_PACKAGE_NAME = "com.samsung.smcl.spblauncher";

		
	public static final String LOG_TAG = "Kite";
	public static final int MAX_KITE_WIDGET_NUMBER_UNPAID = 12;
	public static final int MAX_GROUP_NUMBER_UNPAID = 5;
	public static final int MAX_GROUP_SHORTCUT_NUMBER_UNPAID = 10;
	private PlatformPermission permission;
	
	private int mSystemWidth;
	private int mSystemHeight;
    private int mKiteBackgroundWidth;
    private int mKiteBackgroundHeight;

    /**
     * Delegates to the PlatformPermission created in onCreate, so calling it before onCreate
     * dereferences a null field.
     */
    public boolean isPrivillaged() {
    	return permission.isPrivillaged();
    }

    /**
     * Matches when "lite" appears anywhere in the package name. PACKAGE_NAME is assigned only in
     * onCreate, so this must not run before it.
     */
    public static boolean isLiteVersion() {
		return PACKAGE_NAME.indexOf("lite") > -1;
	}

	private View mKiteView = null;
	private KiteWasteBinView mWasteBinView = null;
	private boolean mDirtyFlag = false;
	private KiteActivity mKiteActivity;
	/**
	 * The fps limit and both chop percentages are not saved. setKiteAnimationSpeed derives them
	 * from the chosen speed each time it runs, including during loadKiteSettings.
	 */
	private boolean mFpsLimited;
	private float mFlyInChopPercent;
	private float mFlyOutChopPercent;
	private boolean mGroupAnimEnabled = true;
	

	/**
	 * All settings, including the widget-stack flag, live in this one preferences file.
	 */
	private static final String PREFS_NAME = "com.samsung.smcl.VindSettings";
	private static final String PREF_SOUND_EFFECT_ENABLED = "setting_SOUND_EFFECT_ENABLED";
	private static final String PREF_ANIMATION_EFFECT_ENABLED = "setting_ANIMATION_EFFECT_ENABLED";
	private static final String PREF_GROUP_ICONS_ENABLED = "setting_GROUP_ICONS_ENABLED";
	private static final String PREF_KITE_ANIMATION_SPEED = "setting_KITE_ANIMATION_SPEED";
	private static final String PREF_KITE_COLOR = "setting_KITE_COLOR";
	private static final String PREF_KITE_BACKGROUND = "setting_KITE_BACKGROUND";
	private static final String PREF_GROUP_WALLPAPER_ENABLED = "setting_GROUP_WALLPAPER_ENABLED";
	/**
	 * Cleared once the default background has been applied or a stored background is found.
	 */
	private static final String PREF_BACKGROUND_FIRST_TIME = "setting_BACKGROUND_FIRST_TIME";
	
	public static String PACKAGE_NAME;

	public enum DebugLevel {
		NONE,
		MEMORY_USAGE
	}
	
	/**
	 * Starts at NONE, which keeps debugCheckMemoryUsage and the logging in isLowOnMemory silent.
	 */
	private DebugLevel mDebugLevel = DebugLevel.NONE;
	private AppLauncherActivity mAppActivity = null;
	
	private boolean mSoundEffectEnabled = true;
	/**
	 * Runtime-only switch that is combined with the saved sound preference and is never written to
	 * preferences.
	 */
	private boolean mSoundEffectMask = true;
	private boolean mAnimationEffectEnabled = true;
	private boolean mGroupIconsEnabled = true;
	private KiteAnimationSpeed mKiteAnimationSpeed = KiteAnimationSpeed.SOFT;
	
	/**
	 * Stored by constant name in preferences, so renaming a constant makes older saved values fail
	 * valueOf on load.
	 */
	public enum KiteAnimationSpeed {
		QUICK,
		SOFT,
		SLOW
	}
	
	private boolean mGroupWallpaperEnabled = true;
	private boolean mBackgroundFirstTime = true;


	/**
	 * When a decode fails after the old bitmap was recycled, the bitmap is null while the Uri is
	 * still set, so the kite falls back to its color.
	 */
	private Uri mKiteBackgroundUri = null;
	private Bitmap mKiteBackgroundImage = null;
	
	// handler used to save the settings asynchronously
	Handler mH = new Handler();
	    
	private KiteColor mKiteColor = KiteColor.KITE_COLOR_BLACK;
	
	public boolean isFpsLimited() {
		return mFpsLimited;
	}

	public void setFpsLimited(boolean flag) {
		mFpsLimited = flag;
	}

	public float getFlyInChopPercent() {
		return mFlyInChopPercent;
	}

	public void setFlyInChopPercent(float val) {
		mFlyInChopPercent = val;
	}

	public float getFlyOutChopPercent() {
		return mFlyOutChopPercent;
	}

	public void setFlyOutChopPercent(float val) {
		mFlyOutChopPercent = val;
	}

	public boolean isGroupAnimEnabled() {
		return mGroupAnimEnabled;
	}

	public void setGroupAnimEnabled(boolean animFlag) {
		mGroupAnimEnabled = animFlag;
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		
		debugCheckMemoryUsage("KiteApp.onCreate()");
		
		PACKAGE_NAME = getPackageName();
		
		// AppEnumerator gets its context before anything that may enumerate apps.
		AppEnumerator.setContext(this);
		permission = new PlatformPermission(this);
    	// get the privileges
    	permission.isPrivillaged();
    	
		WidgetEnumerator.setContext(this);
		WidgetEnumerator widgetEnum = WidgetEnumerator.getInstance();
		// Registers eight filter pairs with the widget enumerator; enableFilters below then turns
		// filtering on.
		widgetEnum.addFilter(1, 1);
		widgetEnum.addFilter(2, 1);
		widgetEnum.addFilter(4, 1);
		widgetEnum.addFilter(3, 1);
		widgetEnum.addFilter(3, 2);
		widgetEnum.addFilter(3, 3);
		widgetEnum.addFilter(2, 2);
		widgetEnum.addFilter(4, 2);

		widgetEnum.enableFilters(true);
        
		KiteAppWidgetHost.setContext(this);
		// The widget host starts listening here and stops only in onTerminate.
		KiteAppWidgetHost.getInstance().startListening();
		
    	Utility.initGroupBarResources();
    	
    	// tile types
		loadTiles();

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		mSystemWidth =	display.getWidth();
		mSystemHeight =	display.getHeight();
		// Swaps so the width is always the shorter side: a landscape 800x480 report becomes width
		// 480, height 800.
		if (mSystemWidth > mSystemHeight) {
			int tmp = mSystemWidth;
			mSystemWidth = mSystemHeight;
			mSystemHeight = tmp;
		}
		
		// loadKiteBackgroundBitmap compares decoded images against this 480x800 size, so these
		// fields must be set before loadKiteSettings runs below.
		mKiteBackgroundWidth = 480;
		mKiteBackgroundHeight = 800;

		// Every screen reads the stored settings, so they are loaded once per process before any
		// of them starts.
		if (!KiteActivity.mKiteSettingsIsLoaded) {
			loadKiteSettings();
			KiteActivity.mKiteSettingsIsLoaded = true;
		}
	}
	
    public int getSystemWidth()
    {
		return mSystemWidth;
	}
	
	public int getSystemHeight()
	{
		return mSystemHeight;
	}
    
    /**
     * Registers one tile creator per type key, then hands this context to the all-apps and kite
     * state singletons. reloadTiles removes creators under the same five keys, so the two lists
     * must match.
     */
    public void loadTiles()
    {
    	TileViewFactory viewFact = TileViewFactory.getInstance();  		
		viewFact.addCreator("app", new AppTileCreator(this));
		viewFact.addCreator("shortcut", new ShortCutTileCreator(this));
		viewFact.addCreator("group", new GroupTileCreator(this));
		viewFact.addCreator("widget", new WidgetTileCreator(this));
		viewFact.addCreator("photo", new PhotoTileCreator(this));
		
		AllAppsState.setContext(this);
    	KiteState.setContext(this);
    }
    
    /**
     * Tears down in reverse of loadTiles: it drops the five creators, shuts down both state
     * singletons and resets the app enumerator's context, then registers everything again.
     */
    public void reloadTiles()
    {
    	TileViewFactory viewFact = TileViewFactory.getInstance();  		
		viewFact.removeCreator("app");
		viewFact.removeCreator("shortcut");
		viewFact.removeCreator("group");
		viewFact.removeCreator("widget");
		viewFact.removeCreator("photo");
		
		KiteState.getInstance().shutdown();
		AllAppsState.getInstance().shutdown();
		
		AppEnumerator.setContext(this);
    	loadTiles();
    }
    
    @Override
    
    public void onTerminate()
    {
    	// Stops the widget host started in onCreate and shuts down both state singletons before
    	// the framework's own teardown.
    	KiteAppWidgetHost.getInstance().stopListening();
    	KiteState.getInstance().shutdown();
    	AllAppsState.getInstance().shutdown();
    	super.onTerminate();
    }
    
    public AppLauncherActivity getAppActivity()
    {
        return mAppActivity;
    }
    
    public void setAppActivity(AppLauncherActivity kactivity)
    {
		mAppActivity = kactivity;
    }
    
    public void setGroupIconEqualSpacingEnabled(boolean val)
    {
    	mGroupIconEqualSpacingEnabled = val;
    }
    
    public static boolean isGroupIconEqualSpacingEnabled()
    {
    	return mGroupIconEqualSpacingEnabled;
    }
    
    public void setGroupIconScalingEnabled(boolean val)
    {
    	mGroupIconScalingEnabled = val;
    }
    
    public static boolean isGroupIconScalingEnabled()
    {
    	return mGroupIconScalingEnabled;
    }
    
    public void setGroupIconScalingValue(float val)
    {
    	mGroupIconScalingValue = val;
    }
    
    public static float getGroupIconScalingValue()
    {
    	return mGroupIconScalingValue;
    }
    
    public void setGroupBarVelocityValue(float val)
    {
    	mGroupBarVelocityValue = val;
    }
    
    public static float getGroupBarVelocityValue()
    {
    	return mGroupBarVelocityValue;
    }

    public View getKiteView() {
		return mKiteView;
	}

	public void setKiteView(View kiteView) {
		mKiteView = kiteView;
	}

	public KiteWasteBinView getWastebinView() {
		return mWasteBinView;
	}

	public void setWastebinView(KiteWasteBinView kiteView) {
		mWasteBinView = kiteView;
	}

	public boolean getDirtyFlag() {
		return mDirtyFlag;
	}

	/**
	 * Only a true flag asks KiteView to redraw its bitmap; clearing the flag just records the
	 * state.
	 */
	public void setDirty(boolean flag) {

		mDirtyFlag = flag;
		if (flag) {
			KiteView.triggerRedrawKiteBitmap();
		}

	}

	public KiteActivity getKiteActivity() {
		return mKiteActivity;
	}

	public void setKiteActivity(KiteActivity kactivity) {
		mKiteActivity = kactivity;
	}

	/**
	 * The kite color applies only while no background bitmap is loaded.
	 */
	public boolean isKiteColorEnabled()
	{
		return getKiteBackgroundImage() == null;
	}
	
	public Bitmap getKiteBackgroundImage()
	{
		return mKiteBackgroundImage;
	}

	/**
	 * Uses a reference comparison, so passing the same Uri object does nothing. A non-null Uri
	 * reloads the bitmap, and null recycles and drops the current one. Either way a save is
	 * queued, and the kite view, when registered, reloads its background before a redraw is
	 * triggered.
	 */
	public void setKiteBackgroundUri(Uri kiteBackgroundUri) {
		
		// only act if it is actually a *new* uri
		if (mKiteBackgroundUri != kiteBackgroundUri) {
			
			mKiteBackgroundUri = kiteBackgroundUri;
			
			if (mKiteBackgroundUri != null) {
				loadKiteBackgroundBitmap();
			} else if ( mKiteBackgroundImage != null ) {
				mKiteBackgroundImage.recycle();
				mKiteBackgroundImage = null;
			}
			
			async_saveKiteSettings();
			
			if (mKiteView != null) {
				((KiteView)mKiteView).setBackgroundImage();
			}
			
			KiteView.triggerRedrawKiteBitmap();
		}
	}

	/**
	 * Decodes mKiteBackgroundUri into mKiteBackgroundImage and downscales only large images. If
	 * the stream cannot be opened, the current bitmap is left as it is. Otherwise the old bitmap
	 * is recycled before decoding, so a decode that then fails leaves the field null.
	 */
	private void loadKiteBackgroundBitmap() {
		
		InputStream imageStream;
		
		try {
			
			imageStream = getContentResolver().openInputStream(mKiteBackgroundUri);
			
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
			
			return;
		}
		
		if ( mKiteBackgroundImage != null ) {
			
			mKiteBackgroundImage.recycle();
			mKiteBackgroundImage = null;

			System.gc();
		}
		
		Bitmap oriBmp = BitmapFactory.decodeStream(imageStream);
		try {
			imageStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// the stream could not be decoded as an image
		if (oriBmp == null) {
			return;
		}
		
		int oriWidth = oriBmp.getWidth();
		int oriHeight = oriBmp.getHeight();
		// Compares pixel counts against the 480x800 area of 384,000 pixels. For example, 600x700 =
		// 420,000 counts as too big, while 640x480 = 307,200 is kept as decoded.
		if(oriWidth * oriHeight > mKiteBackgroundWidth * mKiteBackgroundHeight){//image is too big. resize image.
			int targetWidth, targetHeight;
			
			// Only images at least 960 wide and 800 high are scaled. Other oversized images fall
			// through to the branches below, which keep the decoded bitmap at its own size.
			if(oriWidth >= mKiteBackgroundWidth * 2 && oriHeight >= mKiteBackgroundHeight){//just resize
				targetWidth = mKiteBackgroundWidth * 2;
				targetHeight = mKiteBackgroundHeight;
				
				// Ratios use integer division. For 1000x3000, 3000/1000 = 3 > 2, so the width
				// stays 960 and the height becomes 960*3000/1000 = 2880. For 1000x2500 the ratio
				// is 2, so it takes the general branch instead.
				if(oriHeight/oriWidth > 2){
					targetHeight = targetWidth * oriHeight / oriWidth;
				}
				else if(oriWidth/oriHeight > 2){
					targetWidth = targetHeight * oriWidth / oriHeight;
				}
				else{
					// Otherwise the aspect ratio is kept while covering the 960x800 box. For
					// 2000x1000, 960*1000 = 960,000 is not above 800*2000 = 1,600,000, so the
					// height stays 800 and the width becomes 800*2000/1000 = 1600.
					if(targetWidth * oriHeight > targetHeight * oriWidth){
						targetHeight = targetWidth * oriHeight / oriWidth;
					}
					else{
						targetWidth = targetHeight * oriWidth / oriHeight;
					}
				}

				mKiteBackgroundImage = Bitmap.createScaledBitmap(oriBmp, targetWidth, targetHeight, true);
				// The scaled copy replaces the original, which is recycled right away.
				oriBmp.recycle();
			}
			else if(oriHeight / oriWidth <= 2 && oriWidth / oriHeight <= 2){
				mKiteBackgroundImage = oriBmp;
			}
			else{
				mKiteBackgroundImage = oriBmp;
			}
		}
		else{
			mKiteBackgroundImage = oriBmp;
		}
		
		System.gc();
	}
	
	public boolean getGroupWallpaperEnabled()
	{
		return mGroupWallpaperEnabled;
	}
	
	/**
	 * Saves first, then tells the app activity, if one is registered, about the new value.
	 */
	public void setGroupWallpaperEnabled(boolean val)
	{
		mGroupWallpaperEnabled = val;
		async_saveKiteSettings();
		
		if (mAppActivity != null) {
			mAppActivity.onWallpaperSettingChanged();
		}
	}
	
	public boolean isGroupWallpaperEnabled()
	{
		return mGroupWallpaperEnabled;
	}
	
	public void setSoundEffectEnabled(boolean val)
	{
		mSoundEffectEnabled = val;
		async_saveKiteSettings();
	}
	
	/**
	 * Sound plays only when both the saved preference and the runtime mask are true.
	 */
	public boolean isSoundEffectEnabled()
	{
		return mSoundEffectEnabled & mSoundEffectMask;
	}
	
	public void setSoundEffectMask(boolean val)
	{
		mSoundEffectMask = val;
	}
	
	public void setAnimationEffectEnabled(boolean val)
	{
		mAnimationEffectEnabled = val;
		async_saveKiteSettings();
	}
	
	public boolean isAnimationEffectEnabled()
	{
		return mAnimationEffectEnabled;
	}
	
	public void setGroupIconsEnabled(boolean val)
	{
		mGroupIconsEnabled = val;
		async_saveKiteSettings();
	}
	
	public boolean isGroupIconsEnabled()
	{
		return mGroupIconsEnabled;
	}
	
	/**
	 * Each speed fixes the fps limit and chop percentages. QUICK limits fps and cuts 0.227 in and
	 * 0.3 out; SOFT cuts nothing in and 0.15 out; SLOW cuts 0.114 in and nothing out. A null value
	 * throws in the switch after the field is set but before the save is queued.
	 */
	public void setKiteAnimationSpeed(KiteAnimationSpeed val)
	{
		mKiteAnimationSpeed = val;
		
		switch (mKiteAnimationSpeed) {
			
			case QUICK:
				setFpsLimited(true);
				setFlyInChopPercent(0.227f);
				setFlyOutChopPercent(0.3f);
				break;
				
			case SOFT:
				setFpsLimited(false);
				setFlyInChopPercent(0f);
				setFlyOutChopPercent(0.15f);
				break;
				
			case SLOW:
				setFpsLimited(false);
				setFlyInChopPercent(0.114f);
				setFlyOutChopPercent(0f);
				break;
		}

		async_saveKiteSettings();
	}
	
	public KiteAnimationSpeed getKiteAnimationSpeed()
	{
		return mKiteAnimationSpeed;
	}
	
	public interface KiteColorChangeListener {
		public void onColorChanged(KiteColor kiteColor);
	}
	
	/**
	 * A single listener slot; setting a new listener replaces the previous one.
	 */
	private KiteColorChangeListener mKiteColorChangeListener = null;
	
	public void setKiteColorChangeListener(KiteColorChangeListener listener)
	{
		mKiteColorChangeListener = listener;
	}
	
	public KiteColor getKiteColor()
	{
		return mKiteColor;
	}
	
	/**
	 * A call with the current color is ignored. Otherwise the listener hears first, then a redraw
	 * is triggered and the save is queued.
	 */
	public void setKiteColor(KiteColor kiteColor)
	{
		if (kiteColor != mKiteColor) {
			
			mKiteColor = kiteColor;
			
			if (mKiteColorChangeListener != null) {
				mKiteColorChangeListener.onColorChanged(mKiteColor);
			}
			
			KiteView.triggerRedrawKiteBitmap();
			
			async_saveKiteSettings();
		}
		
	}

	/**
	 * Each read falls back to the field's current value, so the initializers act as defaults on a
	 * fresh install. Stored enum names go through valueOf, which throws IllegalArgumentException
	 * for a name that is not a constant.
	 */
	public void loadKiteSettings()
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		mSoundEffectEnabled = prefs.getBoolean(PREF_SOUND_EFFECT_ENABLED, mSoundEffectEnabled);
		mAnimationEffectEnabled = prefs.getBoolean(PREF_ANIMATION_EFFECT_ENABLED, mAnimationEffectEnabled);
		mGroupIconsEnabled = prefs.getBoolean(PREF_GROUP_ICONS_ENABLED, mGroupIconsEnabled);
		mKiteAnimationSpeed = KiteAnimationSpeed.valueOf(prefs.getString(PREF_KITE_ANIMATION_SPEED, mKiteAnimationSpeed.toString()));
		mKiteColor = KiteColor.valueOf(prefs.getString(PREF_KITE_COLOR, mKiteColor.toString()));
		mGroupWallpaperEnabled = prefs.getBoolean(PREF_GROUP_WALLPAPER_ENABLED, mGroupWallpaperEnabled);
		mBackgroundFirstTime = prefs.getBoolean(PREF_BACKGROUND_FIRST_TIME, mBackgroundFirstTime);
		// Rebuilds the derived fps and chop values; this also queues an asynchronous save of the
		// values just loaded.
		setKiteAnimationSpeed(mKiteAnimationSpeed); // set up vals for movement speeds

		// A stored background means the first-run default was handled before, so the flag is
		// cleared even if the stored flag said otherwise.
		String backgroundUriString = prefs.getString(PREF_KITE_BACKGROUND, null);
		if (backgroundUriString != null) {
			mKiteBackgroundUri = Uri.parse(backgroundUriString); 
			loadKiteBackgroundBitmap();// load image
			mBackgroundFirstTime = false;
		} else {
			mKiteBackgroundUri = null;
			mKiteBackgroundImage = null;
		}
		
		// default bg
		if (mBackgroundFirstTime) {
			
			// On first run the packaged default wallpaper is addressed as an android.resource Uri
			// built from the package name and loaded like a user choice. The all-apps default is
			// also passed to WallpaperChooser.sendToWallpaperManager.
			mKiteBackgroundUri = Uri.parse(
				ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
				getPackageName() + KiteApp.DEFAULT_KITE_WALLPAPER);
			
			loadKiteBackgroundBitmap();// load image;

			 WallpaperChooser.sendToWallpaperManager(this,KiteApp.DEFAULT_ALL_APPS_WALLPAPER);
			
			mBackgroundFirstTime = false;
			
			// Saved synchronously with the flag cleared, so later launches skip this block.
			saveKiteSettings();
		}
	}
	
	/**
	 * Rewrites every stored setting in one editor and commits synchronously. A null Uri removes
	 * the background key, which loadKiteSettings then reads as no background.
	 */
	private void saveKiteSettings()
	{
		SharedPreferences.Editor prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
		prefs.putBoolean(PREF_SOUND_EFFECT_ENABLED, mSoundEffectEnabled);
		prefs.putBoolean(PREF_ANIMATION_EFFECT_ENABLED, mAnimationEffectEnabled);
		prefs.putBoolean(PREF_GROUP_ICONS_ENABLED, mGroupIconsEnabled);
		prefs.putString(PREF_KITE_ANIMATION_SPEED, mKiteAnimationSpeed.toString());
		prefs.putString(PREF_KITE_COLOR, mKiteColor.toString());
		prefs.putBoolean(PREF_GROUP_WALLPAPER_ENABLED, mGroupWallpaperEnabled);
		prefs.putBoolean(PREF_BACKGROUND_FIRST_TIME, mBackgroundFirstTime);
		
		if (mKiteBackgroundUri != null) {
			prefs.putString(PREF_KITE_BACKGROUND, mKiteBackgroundUri.toString());
		} else {
			prefs.remove(PREF_KITE_BACKGROUND);
		}
		prefs.commit();
	}
	
	/**
	 * Posts the save to the Handler created with this object, so it runs later on that Handler's
	 * looper thread. A burst of setter calls queues one save per call.
	 */
	private void async_saveKiteSettings()
	{
		mH.post(new Runnable() {
			
			@Override
			public void run() {
				saveKiteSettings();
			}
			
		});
		
	}

	private WidgetStackFirstTouchListener mWidgetStackFirstTouchListener;
	
	public void setWidgetStackFirstClickListener(
			WidgetStackFirstTouchListener widgetStackFirstClickListener) {
		mWidgetStackFirstTouchListener = widgetStackFirstClickListener;
	}

	/**
	 * Null means the preference has not been read yet; after the first read it holds the cached
	 * stored value.
	 */
	private Boolean m_cached_WidgetStackEverTouched;
	
	public boolean isWidgetStackEverTouched() {
		if (m_cached_WidgetStackEverTouched == null) {
			m_cached_WidgetStackEverTouched = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean("is_widget_stack_ever_touched", false);
		}
		return m_cached_WidgetStackEverTouched;
	}
	
	/**
	 * The listener fires only while the stored flag is false, and it is dropped after one call.
	 * isWidgetStackEverTouched is evaluated first in that condition, which fills the cache, so the
	 * check below never unboxes null.
	 */
	public void onWidgetStackTouched() {

		// first touch of the widget stack: notify the listener once
		if (!isWidgetStackEverTouched() && mWidgetStackFirstTouchListener != null) {
			
			mWidgetStackFirstTouchListener.widgetStackClickedForTheFirstTime();
			
			// clear the listener until it is set for something again. reset.
			mWidgetStackFirstTouchListener = null;
		}

		if (!m_cached_WidgetStackEverTouched) {
			// remember that the widget stack has been touched
			m_cached_WidgetStackEverTouched = true;
			// Committed synchronously, so the first-touch notice is not repeated in later
			// processes.
			SharedPreferences.Editor prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
			prefs.putBoolean("is_widget_stack_ever_touched", m_cached_WidgetStackEverTouched);
			prefs.commit();
		}
	}

	interface WidgetStackFirstTouchListener {
		public void widgetStackClickedForTheFirstTime();
	}
	
	// find out if the system is running low on native heap space...
	public boolean isLowOnMemory()
	{
		
		// Subtracts the native heap's allocated bytes from the VM's maximum heap size; memory
		// counts as low when the remainder is under the padding.
		long mMaxVmHeap  = Runtime.getRuntime().maxMemory();
		long allocNativeAllocatedHeap = Debug.getNativeHeapAllocatedSize();
		long remaining = mMaxVmHeap - allocNativeAllocatedHeap;
		
		String padding_string = getResources().getString(R.string.oom_padding);
		// The padding resource is read as whole megabytes: "8" gives 8*1024*1024 = 8,388,608
		// bytes. A non-numeric string throws NumberFormatException.
		int padding = Integer.valueOf(padding_string) * 1024 * 1024;
		
		boolean lowOnMemory = (remaining < padding);
		
		if (mDebugLevel == DebugLevel.MEMORY_USAGE) {
			
			Log.d("KiteApp", "NativeHeapAllocatedSize: " + allocNativeAllocatedHeap);
			Log.d("KiteApp", "MaxVmHeapSize: " + mMaxVmHeap);
			Log.d("KiteApp", "Remaining: " + remaining);
			Log.d("KiteApp", "Padding: " + padding);
			Log.d("KiteApp", "isLowOnMemory: " + lowOnMemory);
			Log.d("KiteApp", "-");
		}
			
		return lowOnMemory;
	}
	
	public DebugLevel getDebugLevel()
	{
		return mDebugLevel;
	}
	
	public void debugCheckMemoryUsage(String message)
	{
		// Logs only at the MEMORY_USAGE level, then calls isLowOnMemory for its logged figures and
		// ignores the result.
		if (mDebugLevel == DebugLevel.MEMORY_USAGE) {
			Log.d("KiteApp", "-");
			Log.d("KiteApp", message);
			Log.d("KiteApp", "--------------");
			isLowOnMemory();
		}
	}
	
	/**
	 * Both screens are closed through static finishActivity calls, so no reference to either
	 * activity is needed here.
	 */
	public void onKiteFlyIn()
	{
		// close the settings and guide screens if they are open
		PureBreezeSettingsActivity.finishActivity();

		KiteGuideActivity.finishActivity();
	}
	
}
