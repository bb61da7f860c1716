/*
 * Provides a command bar layout with three buttons. The all-apps button starts a launcher
 * component and finishes the host activity. The phone button opens the first dialer activity that
 * can be found, or opens a guide screen with an info icon when none is found. The add-tile button
 * asks the application's KiteActivity to show its add dialog. Before launching anything, the
 * launch handlers ask the application's KiteView to capture its bitmap. All wiring happens once in
 * init, and the dialer is looked up there, so the buttons never change afterwards.
 */
package com.samsung.smcl.spblauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

public class CommandBarView extends RelativeLayout {
    private static final String LOG_TAG = "KiteCommandBarView";
    private View mAllAppsButton;
    private ImageView mPhoneDialerButton;

    private View mAddTileButton;

    private Context mContext;
    private Intent mLauncherIntent;
    private ComponentName mPhoneDialerComponentName;

    /**
     * The bitmap is captured before leaving the screen. The launcher intent built in init is then
     * reused on each click, and the host is finished. Casting getContext() requires the view to
     * sit inside a KiteActivity, or a ClassCastException is thrown.
     */
    private View.OnClickListener mOnClickAllAppsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            updateKiteBitmap();
            mContext.startActivity(mLauncherIntent);
            ((KiteActivity)getContext()).overridePendingTransition(R.anim.zoom_out, R.anim.zoom_in);
            ((KiteActivity)getContext()).finish();
        }
    };

    /**
     * Opens the guide with the first-exec extra set to false, whereas accepting the EULA passes
     * true. The host is not finished here, so returning from the guide comes back to it.
     */
    private View.OnClickListener mOnClickInfoListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            updateKiteBitmap();
            Intent guideIntent = new Intent(Intent.ACTION_MAIN, null);
            guideIntent.setComponent(ComponentName.unflattenFromString(KiteActions.GUIDE));
            guideIntent.putExtra("samsung.smcl.kite.GUIDE_FIRST_EXEC", false);
            mContext.startActivity(guideIntent);
            ((KiteActivity)getContext()).overridePendingTransition(R.anim.zoom_out, R.anim.zoom_in);
        }
    };

    /**
     * Attached only when init found a dialer component, so mPhoneDialerComponentName is non-null
     * whenever this runs.
     */
    private View.OnClickListener mOnClickPhoneDialerListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            updateKiteBitmap();
            Intent phoneDialerIntent = new Intent(Intent.ACTION_MAIN, null);
            phoneDialerIntent.setComponent(mPhoneDialerComponentName);
            phoneDialerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(phoneDialerIntent);
            ((KiteActivity)getContext()).overridePendingTransition(R.anim.zoom_out, R.anim.zoom_in);
        }
    };

    /**
     * Reaches the activity through the application rather than through this view's context.
     */
    private View.OnClickListener mOnClickAddTileListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((KiteApp)mContext.getApplicationContext()).getKiteActivity().showAddDialog();
        }
    };

    public CommandBarView(Context context) {

        super(context);
        init(context);
    }

    /**
     * Used when the bar is inflated from XML. Both constructors end up in the same init.
     */
    public CommandBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // This gets called to instantiate the UI
    // Called once from the constructors
    private void init(Context context) {
        // Must be set first, because getPhoneDialerComponentName below uses it to reach the
        // package manager.
        mContext = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's children become children of this RelativeLayout,
        // which is what lets the findViewById calls below find the buttons.
        inflater.inflate(R.layout.command_bar, this, true);

        // set up the click listener for the "all apps" button
        mAllAppsButton = findViewById(R.id.apps_button);
        mAllAppsButton.setOnClickListener(mOnClickAllAppsListener);

      
        // get component name for PhoneDialer app
        mPhoneDialerComponentName = getPhoneDialerComponentName();
        // set up the click listener for the "Phone Dialer" button
        mPhoneDialerButton = (ImageView)findViewById(R.id.phone_dialer_button); 
        // With no dialer found, the same button is turned into an info button showing the guide.
        if (mPhoneDialerComponentName != null)
        	mPhoneDialerButton.setOnClickListener(mOnClickPhoneDialerListener);
        else {
        	mPhoneDialerButton.setOnClickListener(mOnClickInfoListener);
        	mPhoneDialerButton.setImageResource(R.drawable.icon_info);
        }
        mPhoneDialerButton.setLongClickable(true);
       
        // set up the click listener for the "Add Tile" button
        mAddTileButton = findViewById(R.id.tile_box);
        mAddTileButton.setOnClickListener(mOnClickAddTileListener);

        // create the intent to start the Launcher
        mLauncherIntent = new Intent(Intent.ACTION_MAIN, null);
        // This is built once here and reused for every all-apps click.
        mLauncherIntent.setComponent(ComponentName.unflattenFromString(KiteActions.LAUNCHER));
        mLauncherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

  
    /**
     * Does nothing when the application has no KiteView registered.
     */
    private void updateKiteBitmap() {
        KiteApp kiteApp = (KiteApp)getContext().getApplicationContext();
        KiteView kiteView = (KiteView)kiteApp.getKiteView();
        if (kiteView != null) {
            kiteView.triggerCaptureBitmap();
        }
    }
    /**
     * Tries three package and activity pairs in a fixed order and keeps the first usable one. It
     * returns null only when all three fail.
     */
    private ComponentName getPhoneDialerComponentName() {
		ComponentName cmpName = composeComponentName("com.sec.android.app.dialertab", 
				 									 "com.sec.android.app.dialertab.DialerTabActivity",
				 									 "com.sec.android.app.dialertab/.DialerTabActivity");
		if (cmpName == null) {
			cmpName = composeComponentName("com.android.contacts", 
					 									 "com.sec.android.app.contacts.DialerEntryActivity",
					 									 "com.android.contacts/com.sec.android.app.contacts.DialerEntryActivity");
		}
		if (cmpName == null) {
			cmpName = composeComponentName("com.android.contacts", 
					 									 "com.android.contacts.DialtactsActivity",
					 									 "com.android.contacts/.DialtactsActivity");
		}
		return cmpName;
	}
    /**
     * First checks that an activity resolves for the explicit package and class. Only then does it
     * parse the flattened name: for example, "pkg/.Cls" becomes package pkg with class pkg.Cls. It
     * then fetches that activity's info. The component returned comes from the intent built from
     * pkgName and className, and only when the activity is exported. A missing activity raises
     * NameNotFoundException, which is swallowed, leaving the result null.
     */
    private ComponentName composeComponentName(String pkgName, String className, String cmpName) {
    	ComponentName cmpNameRet = null;
    	PackageManager pkgMgr = mContext.getPackageManager();
    	Intent intent = new Intent();
    	intent.setClassName(pkgName, className);
    	List<ResolveInfo> appsList = pkgMgr. queryIntentActivities(intent, 0);
    	if (appsList.size() != 0) {    		
    		try {    	
    			ComponentName cn = ComponentName.unflattenFromString(cmpName);	
        		ActivityInfo ai = pkgMgr.getActivityInfo(cn, PackageManager.GET_ACTIVITIES);    		
        		if (ai != null && ai.exported)
        			cmpNameRet = intent.getComponent();
        	} catch (PackageManager.NameNotFoundException e) {}
    	}    	
    	return cmpNameRet;
	}
    private void trace(String msg) {
        // The instance hash code is prefixed so messages from different bars can be told apart.
        Log.d(LOG_TAG, "[" + hashCode() + "] " + msg);
    }
}
