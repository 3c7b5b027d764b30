package com.ixdario.authentication.ui;

import android.util.Log;

import com.a.a.ad;
import com.a.a.x;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

/**
 * Failure handler for GetVerifyRegUserInfo.
 */
class NoRealNameErrorCallback implements x {
    NoRealNameErrorCallback(NoRealNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(ad error) {
        // The progress dialog is dismissed here too, so it never stays up after a network error.
        activity.progressDialog.dismiss();
        Log.e("doing", "NoRealNameActivity GetVerifyRegUserInfo  " + error.getMessage(), error);
        AppUtils.showToast(activity.getApplicationContext(), activity.getString(R.string.error_network));
    }

    final NoRealNameActivity activity;
}
