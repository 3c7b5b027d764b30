/*
 * Volley error listener for RegisterActivity's SMS code request. It logs the error and shows the
 * network-error toast, and leaves countTimer and the get-code button as they are.
 */
package com.ixdario.authentication.ui;

import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class RegisterSmsErrorCallback implements Response.ErrorListener {
    RegisterSmsErrorCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("doing", "RegisterActivity GetSMSReqFromClient" + error.getMessage(), error);
        AppUtils.showToast(activity.getApplicationContext(), activity.getString(R.string.error_network));
    }

    final RegisterActivity activity;
}
