/*
 * Volley error listener for RealNameActivity's user-info request. It logs the error with its stack
 * trace and shows the network-error toast, and leaves the title, image and status fields
 * untouched.
 */
package com.ixdario.authentication.ui;

import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class RealNameInfoErrorCallback implements Response.ErrorListener {
    RealNameInfoErrorCallback(RealNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("doing", "RealNameActivity GetRegUserInfo  " + error.getMessage(), error);
        AppUtils.showToast(activity.getApplicationContext(), activity.getString(R.string.error_network));
    }

    final RealNameActivity activity;
}
