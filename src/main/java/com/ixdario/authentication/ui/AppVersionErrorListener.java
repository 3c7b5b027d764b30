package com.ixdario.authentication.ui;

import android.util.Log;

import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class AppVersionErrorListener implements com.a.a.x {
    final SplashVersionCheckTask activity;

    AppVersionErrorListener(SplashVersionCheckTask task) {
        activity = task;
    }

    @Override
    public void a(com.a.a.ad error) {
        Log.e("doing", "SplashActivity GetAPPVersion  " + error.getMessage(), error);
        AppUtils.showToast(activity.activity.getApplicationContext(), activity.activity.getString(R.string.error_network));
        activity.activity.checkFirstOpen();
    }
}
