/*
 * Handles a failed app version request during the splash check. It logs the error and shows the
 * network error toast, then still calls checkFirstOpen so that startup goes on the same way as
 * when no update is found.
 */
package com.ixdario.authentication.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class AppVersionErrorListener implements Response.ErrorListener {
    final SplashVersionCheckTask task;

    AppVersionErrorListener(SplashVersionCheckTask task) {
        this.task = task;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("doing", "SplashActivity GetAPPVersion  " + error.getMessage(), error);
        AppUtils.showToast(task.activity.getApplicationContext(), task.activity.getString(R.string.error_network));
        task.activity.checkFirstOpen();
    }
}
