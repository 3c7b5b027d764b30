package com.ixdario.authentication.ui;

import android.util.Log;

import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class AuthOfNameErrorListener implements com.a.a.x {
    final FaceLiveDetectActivity activity;

    AuthOfNameErrorListener(FaceLiveDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.a.a.ad error) {
        Log.e("doing", "FaceLiveDetectActivity AuthOfNameByUserFace  " + error.getMessage(), error);
        AppUtils.showToast(activity.getApplicationContext(), activity.getString(R.string.error_network));
        activity.finish();
    }
}
