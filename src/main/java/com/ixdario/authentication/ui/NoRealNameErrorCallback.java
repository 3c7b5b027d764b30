/*
 * Volley error listener for NoRealNameActivity's request. It dismisses the activity's progress
 * dialog, logs the error with its stack trace and shows the network-error string as a toast.
 */
package com.ixdario.authentication.ui;

import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class NoRealNameErrorCallback implements Response.ErrorListener {
    NoRealNameErrorCallback(NoRealNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The dialog is closed before anything else, so it does not stay on screen after a failed
        // request.
        activity.progressDialog.dismiss();
        Log.e("doing", "NoRealNameActivity GetVerifyRegUserInfo  " + error.getMessage(), error);
        AppUtils.showToast(activity.getApplicationContext(), activity.getString(R.string.error_network));
    }

    final NoRealNameActivity activity;
}
