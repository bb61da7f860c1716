package com.samsung.smcl.spblauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.samsung.smcl.spbcommon.dnd.DragController;

/**
 * The Kite home screen. It opens only once the licence check has passed and the EULA has been
 * accepted (both stored in the "KitePreferences" preferences); until then it starts the screen
 * that asks, and finishes when that screen does not return RESULT_OK.
 */
public class KiteActivity extends Activity {

	/**
	 * Process-wide: the Kite settings are loaded once, by KiteApp as the process starts, by this
	 * activity or by EulaDialog.
	 */
	public static boolean mKiteSettingsIsLoaded = false;

	private static final int DIALOG_ADD_ITEM = 101;
	/**
	 * Fixed: KiteAppWidgetHost shows it when the lite version has reached its tile limit.
	 */
	private static final int DIALOG_LITE_LIMIT = 102;

	// KiteAppWidgetHost uses 0x65 and 0x66 on this activity.
	private static final int REQUEST_LICENSE = 1;
	private static final int REQUEST_EULA = 2;
	private static final int REQUEST_PICK_SHORTCUT = 3;
	private static final int REQUEST_CREATE_SHORTCUT = 4;
	private static final int REQUEST_CONFIGURE_TILE = 5;

	private KiteApp mApp;
	/**
	 * Null until the gates have passed and the layout is set.
	 */
	private KiteView mKiteView;
	private KiteContentView mContentView;
	private DragController mDragController;

	private TileInfo mConfigureTile;
	private boolean mFlyOutStarted;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The views reach this activity through KiteApp from the moment they are inflated.
		mApp = (KiteApp) getApplicationContext();
		mApp.setKiteActivity(this);

		SharedPreferences prefs = getSharedPreferences("KitePreferences", MODE_PRIVATE);
		if (KiteApp.LICENSE_CHECK_ENABLED && !prefs.getBoolean("licensed", false)) {
			startActivityForResult(new Intent(this, LicenseCheckActivity.class), REQUEST_LICENSE);
		} else if (eulaAccepted()) {
			setupKite();
		}
	}

	/**
	 * Starts EulaDialog for its result when the EULA has not been accepted yet.
	 */
	private boolean eulaAccepted() {
		if (getSharedPreferences("KitePreferences", MODE_PRIVATE).getBoolean("eulaAccepted", false)) {
			return true;
		}
		Intent eula = new Intent();
		eula.setComponent(ComponentName.unflattenFromString(KiteActions.EULA_DIALOG));
		startActivityForResult(eula, REQUEST_EULA);
		return false;
	}

	private void setupKite() {
		// KiteView reads the background image while it is inflated.
		if (!mKiteSettingsIsLoaded) {
			mApp.loadKiteSettings();
			mKiteSettingsIsLoaded = true;
		}

		setContentView(R.layout.kite);

		mKiteView = (KiteView) findViewById(R.id.drag_layer);
		mApp.setKiteView(mKiteView);
		mKiteView.reinitializeView();

		mDragController = new DragController(this);
		mKiteView.setDragController(mDragController);

		mContentView = (KiteContentView) findViewById(R.id.content_view);
		mContentView.setDragController(mDragController);
		mDragController.setMoveTarget(mContentView);
		// The content view accepts every drop, so it goes first in the target list and the waste
		// bin, added after it, is found before it.
		mDragController.addDropTargetAt(mContentView, 0);

		KiteWasteBinView wasteBin = (KiteWasteBinView) findViewById(R.id.waste_bin_samsung);
		wasteBin.setDragContoller(mDragController);
		mDragController.addDropTarget(wasteBin);
		mApp.setWastebinView(wasteBin);

		KiteOrientationTransformer.transform(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mKiteView == null) {
			return;
		}
		mApp.setKiteActivity(this);
		if (mApp.isAnimationEffectEnabled()) {
			mKiteView.triggerFlyInAnimation(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mDragController != null) {
			mDragController.cancelDrag();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mKiteView == null) {
			return;
		}
		mKiteView.notifyConfigurationChanged(newConfig);
		KiteOrientationTransformer.transform(this);
		mKiteView.setBackgroundImage();
	}

	/**
	 * The Menu key shows or hides the settings bar. The bar outlives this activity, so it is given
	 * the application context.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			VindSettingMenuView.toggleMenu(getApplicationContext());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * While the settings bar shows, a touch on it opens the settings and a touch elsewhere hides it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return VindSettingMenuView.onDispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
	}

	/**
	 * BACK first hides the settings bar. The Kite flies out before it closes. A BACK while it is
	 * still flying is dropped.
	 */
	@Override
	public void onBackPressed() {
		if (VindSettingMenuView.onBackPressed()) {
			return;
		}
		if (mKiteView == null || !mApp.isAnimationEffectEnabled()) {
			finish();
			return;
		}
		if (mKiteView.isAnimationRunning() || mKiteView.isFlyInAnimationPending()) {
			return;
		}
		mFlyOutStarted = false;
		mKiteView.triggerFlyOutAnimation(new Runnable() {
			public void run() {
				finish();
			}
		});
		// Without a captured bitmap no fly-out starts and its notifier never runs.
		if (!mFlyOutStarted) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mContentView != null) {
			KiteState.getInstance().removeCallback(mContentView.mKiteStateCallback);
			KiteState.getInstance().getLayout().removeCallback(mContentView.mKiteLayoutCallback);
		}
		// A newer instance may already have registered itself.
		if (mApp.getKiteActivity() == this) {
			mApp.setKiteActivity(null);
			mApp.setKiteView(null);
			mApp.setWastebinView(null);
		}
	}

	/**
	 * Called by KiteView when the fly-in animation starts.
	 */
	void setFlyInDone() {
		mApp.onKiteFlyIn();
	}

	/**
	 * Called by KiteView when the fly-out animation starts.
	 */
	void setFlyOutDone() {
		mFlyOutStarted = true;
	}

	public void showAddDialog() {
		if (KiteApp.isLiteVersion()
				&& KiteState.getInstance().getTiles().size() >= KiteApp.MAX_KITE_WIDGET_NUMBER_UNPAID) {
			showDialog(DIALOG_LITE_LIMIT);
		} else {
			showDialog(DIALOG_ADD_ITEM);
		}
	}

	public void configureTile(TileInfo tile) {
		TileViewFactory.getInstance().prepareConfigure(tile);
		Intent configure = tile.getConfigureIntent();
		if (configure != null) {
			mConfigureTile = tile;
			startActivityForResult(configure, REQUEST_CONFIGURE_TILE);
		} else {
			TileViewFactory.getInstance().cancelConfigure(tile);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_ADD_ITEM:
			CharSequence[] items = { getText(R.string.group_widgets), getText(R.string.group_shortcuts) };
			return new AlertDialog.Builder(this)
					.setTitle(R.string.menu_item_add_item)
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								KiteAppWidgetHost.getInstance().showAppWidgetPickerGUI();
							} else {
								Intent pick = new Intent(Intent.ACTION_PICK_ACTIVITY);
								pick.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
								pick.putExtra(Intent.EXTRA_TITLE, getText(R.string.title_select_shortcut));
								startActivityForResult(pick, REQUEST_PICK_SHORTCUT);
							}
						}
					}).create();
		case DIALOG_LITE_LIMIT:
			return new AlertDialog.Builder(this)
					.setTitle(R.string.download_home_title)
					.setCancelable(true)
					.setIcon(R.drawable.icon_kite_free)
					.setNegativeButton(getString(android.R.string.cancel), null)
					.setPositiveButton(getString(R.string.download_button),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Uri uriMarket = Uri.parse("market://search?q=pname:com.samsung.smcl.spblauncher");
									startActivity(new Intent(Intent.ACTION_VIEW, uriMarket));
								}
							})
					.setMessage(getString(R.string.add_kite_items_limit))
					.create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Public, because KiteAppWidgetHost calls it with REQUEST_CREATE_APPWIDGET once it has checked
	 * the picked widget.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_LICENSE:
			if (resultCode != RESULT_OK) {
				finish();
			} else if (eulaAccepted()) {
				setupKite();
			}
			break;
		case REQUEST_EULA:
			// On accept EulaDialog has loaded the settings and opened the first-run guide, which
			// stays in front of the Kite.
			if (resultCode != RESULT_OK) {
				finish();
			} else {
				setupKite();
			}
			break;
		case KiteAppWidgetHost.REQUEST_PICK_APPWIDGET:
			if (resultCode == RESULT_OK) {
				KiteAppWidgetHost.getInstance().addAppWidget(data);
			} else {
				deleteAppWidgetId(data);
			}
			break;
		case KiteAppWidgetHost.REQUEST_CREATE_APPWIDGET:
			if (resultCode == RESULT_OK) {
				KiteAppWidgetHost.getInstance().completeAddAppWidget(data);
			} else {
				deleteAppWidgetId(data);
			}
			break;
		case REQUEST_PICK_SHORTCUT:
			if (resultCode == RESULT_OK) {
				startActivityForResult(data, REQUEST_CREATE_SHORTCUT);
			}
			break;
		case REQUEST_CREATE_SHORTCUT:
			if (resultCode == RESULT_OK) {
				// KiteEditReceiver turns the shortcut extras into a tile.
				Intent addShortcut = new Intent(KiteActions.ADD_SHORTCUT);
				addShortcut.putExtras(data);
				sendBroadcast(addShortcut);
			}
			break;
		case REQUEST_CONFIGURE_TILE:
			if (mConfigureTile != null) {
				if (resultCode == RESULT_OK) {
					mConfigureTile.markConfigured();
					mContentView.recreateTileView(mConfigureTile);
					mApp.setDirty(true);
				} else {
					TileViewFactory.getInstance().cancelConfigure(mConfigureTile);
				}
				mConfigureTile = null;
			}
			break;
		}
	}

	/**
	 * Frees the widget id the picker was given, when the widget is not added.
	 */
	private void deleteAppWidgetId(Intent data) {
		if (data != null) {
			int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			if (appWidgetId != -1) {
				KiteAppWidgetHost.getInstance().deleteAppWidgetId(appWidgetId);
			}
		}
	}
}
