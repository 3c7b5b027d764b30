package com.ixdario.authentication.ui;

import android.util.Log;

import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class LoginErrorListener implements com.a.a.x {
    final FaceDetectCallback outerActivity;

    LoginErrorListener(FaceDetectCallback activity) {
        outerActivity = activity;
    }

    @Override
    public void a(com.a.a.ad error) {
        Log.e("doing", "ElvetiaLiveDetectActivity LoginByUserFace  " + error.getMessage(), error);
        AppUtils.showToast(outerActivity.activity.getApplicationContext(),
                outerActivity.activity.getString(R.string.error_network));
        outerActivity.activity.finish();
    }
}
