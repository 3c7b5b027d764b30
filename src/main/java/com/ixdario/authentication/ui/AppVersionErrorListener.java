package com.ixdario.authentication.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class AppVersionErrorListener implements Response.ErrorListener {
    final SplashVersionCheckTask activity;

    AppVersionErrorListener(SplashVersionCheckTask task) {
        activity = task;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("doing", "SplashActivity GetAPPVersion  " + error.getMessage(), error);
        AppUtils.showToast(activity.activity.getApplicationContext(), activity.activity.getString(R.string.error_network));
        activity.activity.checkFirstOpen();
    }
}
