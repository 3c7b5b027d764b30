/*
 * Handles a failed re-registration request from FaceLiveDetectActivity. It logs the error with its
 * cause, shows the network error toast, and finishes the activity rather than leaving the user on
 * the detection screen.
 */
package com.ixdario.authentication.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class ReRegisterErrorListener implements Response.ErrorListener {
    final FaceLiveDetectActivity activity;

    ReRegisterErrorListener(FaceLiveDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("doing", "FaceLiveDetectActivity ReRegeister  " + error.getMessage(), error);
        AppUtils.showToast(activity.getApplicationContext(), activity.getString(R.string.error_network));
        activity.finish();
    }
}
