/*
 * Handles any Volley failure of the re-registration request, whether a timeout, no connection or
 * an HTTP error status. It logs the error with its stack trace, shows the app's network-error
 * string and closes the activity.
 */
package com.ixdario.authentication.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class ReRegisterErrorHandler implements Response.ErrorListener
{
    final FaceDetectCallback parent;

    ReRegisterErrorHandler(FaceDetectCallback faceCallback)
    {
        super();
        parent = faceCallback;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        Log.e("doing", (new StringBuilder("ElvetiaLiveDetectActivity ReRegeister  ")).append(
                error.getMessage()).toString(), error);
        AppUtils.showToast(parent.activity.getApplicationContext(), parent.activity.getString(R.string
                .error_network));
        parent.activity.finish();
    }
}
