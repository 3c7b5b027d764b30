/*
 * Volley error callback for SetFragment's user-info request. It closes the progress dialog, logs
 * the error with its stack trace, and shows the network error string as a toast.
 */
package com.ixdario.authentication.fragment;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class SetUserInfoErrorListener implements Response.ErrorListener {
    final SetFragment fragment;

    SetUserInfoErrorListener(SetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.progressDialog.dismiss();
        Log.e("doing", "SetFragment GetRegUserInfo  " + error.getMessage(), error);
        AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.error_network));
    }
}
