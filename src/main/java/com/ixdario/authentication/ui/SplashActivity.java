/*
 * Launch screen that starts a SplashVersionCheckTask on a background thread and chooses the next
 * screen through checkFirstOpen. Routing reads the "firstOpen" flag from the "open" preferences,
 * which WelcomeGuideActivity sets when it is left, and the "authcode" entry from the "data"
 * preferences. The screen finishes itself on pause, stop and destroy, so it never stays in the
 * back stack.
 */
package com.ixdario.authentication.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.volley.RequestQueue;
import com.ixdario.authentication.R;
import com.ixdario.authentication.control.AgentApplication;

public class SplashActivity extends Activity {

    public RequestQueue requestQueue;
    /**
     * All string fields start as the "null" sentinel used for unset values.
     */
    public String type = "null", skey = "null", sid = "null", sign = "null", random = "null", sdata = "null", info = "null";
    public String status = "null", serverMajor = "null", serverMinor = "null", serverCode = "null", downloadUrl = "null";
    public String versionCode = "null", versionName = "null";

    /**
     * If the guide was not yet shown, this opens WelcomeGuideActivity. Otherwise a stored auth
     * code picks RealNameActivity and its absence picks NoRealNameActivity. Every branch finishes
     * this screen.
     */
    final void checkFirstOpen() {
        SharedPreferences sp = this.getSharedPreferences("open", MODE_PRIVATE);
        // Defaults to false, so a fresh install always sees the guide first.
        boolean guideShown = sp.getBoolean("firstOpen", false);
        SharedPreferences cache = this.getSharedPreferences("data", MODE_PRIVATE);
        // A missing key yields the "null" sentinel, which counts as having no auth code.
        String auth = cache.getString("authcode", "null");
        if (guideShown) {
            if (auth.equals("null")) {
                Intent intent = new Intent(this, NoRealNameActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, RealNameActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            Intent intent = new Intent(this, WelcomeGuideActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AgentApplication.getInstance().addActivity(this);
        // The task is given this activity and runs on its own thread; onCreate does not wait for
        // it.
        Thread checkVersionThread = new Thread(new SplashVersionCheckTask(this));
        checkVersionThread.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Back calls AgentApplication.finishAll instead of the default back handling, and
            // returning true consumes the key.
            AgentApplication.getInstance().finishAll();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means any screen opened from here replaces the splash instead of
        // stacking on it.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

}
