/*
 * Hosts app widgets for the launcher under a fixed host id, through one shared instance that
 * setContext creates and getInstance returns. A widget is added in steps. showAppWidgetPickerGUI
 * allocates an id and starts the system picker. addAppWidget checks the picker's reply (the lite
 * tile limit, provider info, support by WidgetEnumerator and the provider's meta-data API version)
 * and forwards it to the activity's onActivityResult. completeAddAppWidget then turns the id into
 * a WidgetInfo tile in KiteState. bind and unbind attach or release ids for stored WidgetInfo
 * objects, and onCreateView makes each hosted view a KiteAppWidgetHostView.
 */
package com.samsung.smcl.spblauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

public class KiteAppWidgetHost extends AppWidgetHost
{
   /**
    * Meta-data keys are built by concatenation, so APIVersion is
    * "LauncherMetadata.Requirements.APIVersion", looked up in the provider receiver's meta-data by
    * addAppWidget.
    */
   private static final String PNAME                 = "LauncherMetadata.";
   private static final String REQPNAME              = PNAME + "Requirements.";
   private static final String APIVersion            = REQPNAME + "APIVersion";
   private static final String Scrollable            = REQPNAME + "Scrollable";
   /**
    * Passed to AppWidgetHost, so every id allocated or deleted here belongs to this host id.
    */
   private static final int HOST_ID                  = 95134;
   public static final int REQUEST_PICK_APPWIDGET    = 0x65;
   public static final int REQUEST_CREATE_APPWIDGET  = 0x66;
   /**
    * Highest meta-data API version accepted; a provider declaring 3 is refused in addAppWidget.
    */
   private static final int CurrentAPIVersion        = 0x02;
   
   private final AppWidgetManager   mMng;
   private Context                  mContext;
                                    
   private static KiteAppWidgetHost mInstance = null;
   
   /**
    * Replaces any earlier instance; getInstance returns null until this has run once.
    */
   public static void setContext(Context ctx)
   {
      mInstance = new KiteAppWidgetHost(ctx);
   }
   
   public static KiteAppWidgetHost getInstance()
   {
      return mInstance;
   }

   /**
    * Acts only when the widget has no id yet. A new id is bound to the widget's component and
    * stored on the widget only if binding succeeds. On SecurityException or
    * IllegalArgumentException the id is deleted again, and the widget keeps INVALID_APPWIDGET_ID.
    */
   public void bind(WidgetInfo widget)
   {
      int appWidgetId = widget.getAppWidgetId();
      
      if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
      {
         appWidgetId = allocateAppWidgetId();
         try
         {
            mMng.bindAppWidgetId(appWidgetId,widget.getComponent());
            widget.setAppWidgetId(appWidgetId);
         }
         catch (SecurityException e)
         {
            deleteAppWidgetId(appWidgetId);
            e.printStackTrace();
         }
         catch (IllegalArgumentException e)
         {
            deleteAppWidgetId(appWidgetId);
         }
      }
   }

   /**
    * The widget's id is cleared before the id is deleted, so the WidgetInfo is not left pointing
    * at a released id; a widget with no id is left alone.
    */
   public void unbind(WidgetInfo widget)
   {
      int appWidgetId = widget.getAppWidgetId();

      if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
      {
         widget.setAppWidgetId(AppWidgetManager.INVALID_APPWIDGET_ID);
         deleteAppWidgetId(appWidgetId);
      }
   }
   
   public AppWidgetProviderInfo getProviderInfo(WidgetInfo widget)
   {
      int appWidgetId = widget.getAppWidgetId();
      // An unbound widget yields null without asking the manager about the invalid id.
      return appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID ? null : mMng.getAppWidgetInfo(appWidgetId);
   }
   
   /**
    * AppWidgetHost calls this for each hosted view, so every widget gets KiteAppWidgetHostView's
    * long-press handling.
    */
   @Override
   protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) 
   {
      final AppWidgetHostView view = new KiteAppWidgetHostView(context);
      view.setAppWidget(appWidgetId, appWidget);
      return view;
   }

   private KiteAppWidgetHost(Context ctx)
   {
      super(ctx,HOST_ID);
      mMng = AppWidgetManager.getInstance(ctx);
      mContext = ctx;
   }

   public void showAppWidgetPickerGUI()
   {
      // The id is allocated before the memory check because the picker Intent must carry it; the
      // low-memory branch deletes it again.
      final int appWidgetId = allocateAppWidgetId();
      final KiteActivity ctx = getKiteActivity();
      final KiteApp appContext = (KiteApp)mContext.getApplicationContext();

      KiteApp.DebugLevel debuglevel = appContext.getDebugLevel();
      if (debuglevel == KiteApp.DebugLevel.MEMORY_USAGE)
      {
         Log.d("KiteApp","-");
         Log.d("KiteApp","KiteAppWidgetHost.showAppWidgetPickerGUI()");
         Log.d("KiteApp","--------------");
      }

      boolean lowOnMemory = appContext.isLowOnMemory();
      
      if (lowOnMemory)
      {
         deleteAppWidgetId(appWidgetId);
         Toast oomToast = Toast.makeText(ctx, R.string.out_of_memory_for_tiles, Toast.LENGTH_LONG);
         oomToast.show();
      }
      else
      {
         Intent app_widget_pick = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
         app_widget_pick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
   
         // Empty custom info and extras lists give the picker no custom entries of its own.
         ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<AppWidgetProviderInfo>();
         app_widget_pick.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);
   
         ArrayList<Bundle> customExtras = new ArrayList<Bundle>();
         app_widget_pick.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);
         // The picker's reply reaches the activity under REQUEST_PICK_APPWIDGET; addAppWidget
         // takes that reply as its data.
         ctx.startActivityForResult(app_widget_pick, REQUEST_PICK_APPWIDGET);
      }
   }
   
   private KiteActivity getKiteActivity()
   {
      return ((KiteApp)mContext.getApplicationContext()).getKiteActivity();
   }
   
   /**
    * addAppWidget
    * @param data Intent - response from Widget Picker
    */
   public void addAppWidget(Intent data)
   {
      // In the lite version, a launcher that already holds 12 tiles refuses another, so the
      // activity shows a dialog instead of checking the reply.
      if (KiteApp.isLiteVersion() && KiteState.getInstance().getTiles().size() >= 12)
      {
         getKiteActivity().showDialog(102);
      }
      else if (data != null)
      {
         AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
         int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

         if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
         {
            AppWidgetProviderInfo appWidget = appWidgetManager.getAppWidgetInfo(appWidgetId);
            // Null provider info means no provider is bound to the id, so the user is told and the
            // id is released.
            if (appWidget == null)
            {
               Context ctx = getKiteActivity();
               new AlertDialog.Builder(ctx)
                     .setTitle(R.string.home_title)
                     .setCancelable(true)
                     .setIcon(R.drawable.icon_kite)
                     .setPositiveButton(ctx.getString(android.R.string.ok), null)
                     .setMessage(ctx.getString(R.string.cant_host_widget))
                     .create().show();
               deleteAppWidgetId(appWidgetId);
            }
            else
            {
               WidgetEnumerator enumerator = WidgetEnumerator.getInstance();
               
               // -1 means WidgetEnumerator has no entry for this provider; per the message, its
               // dimensions are unsupported, and the id is released.
               if (enumerator.findByComponent(appWidget.provider) == -1)
               {
                  Context ctx = getKiteActivity();
                  new AlertDialog.Builder(ctx)
                        .setTitle(R.string.home_title)
                        .setCancelable(true)
                        .setIcon(R.drawable.icon_kite)
                        .setPositiveButton(ctx.getString(android.R.string.ok), null)
                        .setMessage(ctx.getString(R.string.unsupported_dimention_cant_host_widget))
                        .create().show();
                  deleteAppWidgetId(appWidgetId);
               }
               else
               {
                  try
                  {
                     // Reads the provider receiver's meta-data. NameNotFoundException is caught
                     // below, and the widget is then still accepted.
                     ActivityInfo ai = mContext.getPackageManager().getReceiverInfo(appWidget.provider, PackageManager.GET_META_DATA);          
                     // Be sure to check for existence of any metadata. If there is no meta data, ai.metaData will be null
                     if (ai.metaData != null)
                     {
                        if (ai.metaData.containsKey(APIVersion))
                        {
                           int apiVersion = ai.metaData.getInt(APIVersion);
                           // A provider needing a newer API, e.g. 3 against 2, is reported to the
                           // activity as REQUEST_CREATE_APPWIDGET with result 0 (RESULT_CANCELED).
                           // A dialog follows, and the return skips the RESULT_OK forwarding
                           // below.
                           if (apiVersion > CurrentAPIVersion)
                           {
                              ((KiteApp)mContext.getApplicationContext()).getKiteActivity().onActivityResult(REQUEST_CREATE_APPWIDGET, 0, data);
                              new AlertDialog.Builder(getKiteActivity())
                                 .setTitle(R.string.home_title)
                                 .setCancelable(true)
                                 .setIcon(R.drawable.icon_kite)
                                 .setPositiveButton(mContext.getString(android.R.string.ok), null)
                                 .setMessage(mContext.getString(R.string.scrollable_api_required))
                                 .create().show();
                              return;
                           }
                        }
                     
                        if (ai.metaData.containsKey(Scrollable))
                        {
                           ai.metaData.getBoolean(Scrollable);
                           isScrollableAllowed();
                        }
                     }
                  }
                  catch (PackageManager.NameNotFoundException e)
                  {
                     // ignored
                  }
                  // Forwards the picker Intent with RESULT_OK so the activity handles the picked
                  // id as a successful create request.
                  getKiteActivity().onActivityResult(KiteAppWidgetHost.REQUEST_CREATE_APPWIDGET, Activity.RESULT_OK, data);
               }
            }
         }
      }
   }
   
   private boolean isScrollableAllowed()
   {
      return false;
   }
   
   /**
    * Expects extras that hold a bound id. The provider info must be non-null, since its provider
    * is read without a check. The new tile gets the component and id, so a later bind sees a valid
    * id and does nothing.
    */
   public void completeAddAppWidget(Intent intent)
   {
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
      KiteState state = KiteState.getInstance();

      int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
      AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);

      ComponentName compName = appWidgetInfo.provider;

      WidgetInfo widget = new WidgetInfo(state.getContext());
      widget.setComponent(compName);
      widget.setAppWidgetId(appWidgetId);

      // Add the widget to the tile list
      state.addTile(widget);
   }
   
}
