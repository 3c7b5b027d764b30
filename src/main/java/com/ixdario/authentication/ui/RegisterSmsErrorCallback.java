package com.ixdario.authentication.ui;

import android.util.Log;

import com.a.a.ad;
import com.a.a.x;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

/**
 * Failure handler for the SMS request. It logs and shows the network error toast but does not
 * cancel countTimer.
 */
class RegisterSmsErrorCallback implements x {
    RegisterSmsErrorCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(ad error) {
        Log.e("doing", "RegisterActivity GetSMSReqFromClient" + error.getMessage(), error);
        AppUtils.showToast(activity.getApplicationContext(), activity.getString(R.string.error_network));
    }

    final RegisterActivity activity;
}
