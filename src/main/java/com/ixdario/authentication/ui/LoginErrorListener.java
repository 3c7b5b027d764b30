/*
 * Volley error handler that logs the failure, shows the network-error string resource as a toast
 * and finishes the activity held by the FaceDetectCallback.
 */
package com.ixdario.authentication.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class LoginErrorListener implements Response.ErrorListener {
    final FaceDetectCallback callback;

    LoginErrorListener(FaceDetectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("doing", "ElvetiaLiveDetectActivity LoginByUserFace  " + error.getMessage(), error);
        AppUtils.showToast(callback.activity.getApplicationContext(),
                callback.activity.getString(R.string.error_network));
        // Finishing here means a timeout or server error never leaves the screen waiting for a
        // reply that will not come.
        callback.activity.finish();
    }
}
