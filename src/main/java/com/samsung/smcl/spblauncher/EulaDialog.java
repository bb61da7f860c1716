/*
 * Shows the license text in a full-screen, portrait, untitled activity with accept and decline
 * buttons. Accepting stores eulaAccepted as true in the private KitePreferences file and loads the
 * app settings if they are not yet loaded. It then opens the guide marked as a first run and
 * finishes with RESULT_OK. Declining finishes with RESULT_CANCELED after asking the system to
 * uninstall this package.
 */
package com.samsung.smcl.spblauncher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.samsung.smcl.utility.Utility;

public class EulaDialog extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info_eula);
        TextView contentView = (TextView)findViewById(R.id.eula_content_view);

        // When the text cannot be read, the view keeps whatever text the layout gives it.
        String t = Utility.readTextFile(this, R.raw.eula);
        if (t != null)
            contentView.setText(t);

        findViewById(R.id.button_accept).setOnClickListener(mButtonClicked);
        findViewById(R.id.button_decline).setOnClickListener(mButtonClicked);

        Log.d("KiteActivity", "[KiteInfoActivity] created");
    }

    View.OnClickListener mButtonClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button_accept) {
                acceptEULA();
                
                // The static flag is shared with KiteActivity, so settings are loaded at most once
                // however the app is entered.
                if (KiteActivity.mKiteSettingsIsLoaded == false) {
                    ((KiteApp)getApplicationContext()).loadKiteSettings();  
                    KiteActivity.mKiteSettingsIsLoaded = true;
                    
                } 
                Intent guideIntent = new Intent(Intent.ACTION_MAIN, null);
                guideIntent.setComponent(ComponentName.unflattenFromString(KiteActions.GUIDE));
                guideIntent.putExtra("samsung.smcl.kite.GUIDE_FIRST_EXEC", true);
                startActivity(guideIntent);

                // The result is set before finish so the activity that started this one receives
                // it.
                setResult(RESULT_OK);
                finish();

            } else {

                setResult(RESULT_CANCELED);
                declineEULA();
                finish();
            }
        }
    };

    private void declineEULA() {
        String packageName = getPackageName();
        Uri packageURI = Uri.fromParts("package", packageName, null);
        // ACTION_DELETE with a package: URI asks the system to uninstall this app, which the user
        // still has to confirm.
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        startActivity(uninstallIntent);
    }

    private void acceptEULA() {
        Log.d("KiteInfoActivity", "EULA was accepted");
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "KitePreferences", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("eulaAccepted", true);
        // commit writes synchronously, so the flag is stored before the guide is started.
        prefsEditor.commit();
    }
}
