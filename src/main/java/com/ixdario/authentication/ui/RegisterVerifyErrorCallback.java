/*
 * Volley error listener for RegisterActivity's code check request. It logs the error with its
 * stack trace and shows the network-error toast; the entered code and the screen are left as they
 * are.
 */
package com.ixdario.authentication.ui;

import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class RegisterVerifyErrorCallback implements Response.ErrorListener {
    RegisterVerifyErrorCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("doing", "RegisterActivity VerifySMSCodeFromClient" + error.getMessage(), error);
        AppUtils.showToast(activity.getApplicationContext(), activity.getString(R.string.error_network));
    }

    final RegisterActivity activity;
}
