package com.ixdario.authentication.ui;

import android.util.Log;

import com.a.a.ad;
import com.a.a.x;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

/**
 * Failure handler for code verification. It logs and shows the network error toast, and the screen
 * stays open for a retry.
 */
class RegisterVerifyErrorCallback implements x {
    RegisterVerifyErrorCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(ad error) {
        Log.e("doing", "RegisterActivity VerifySMSCodeFromClient" + error.getMessage(), error);
        AppUtils.showToast(activity.getApplicationContext(), activity.getString(R.string.error_network));
    }

    final RegisterActivity activity;
}
