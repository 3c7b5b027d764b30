/*
 * Reports a failed GenerateQCode request from HomeFragment. It logs the Volley error with its
 * stack trace under the tag "doing" and shows the shared network-error toast, leaving the
 * fragment's QR state as it was.
 */
package com.ixdario.authentication.fragment;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class HomeQCodeErrorListener implements Response.ErrorListener {
    final HomeFragment fragment;

    HomeQCodeErrorListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.e("doing", "HomeFragment GenerateQCode  " + volleyError.getMessage(), volleyError);
        AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.error_network));
    }
}
