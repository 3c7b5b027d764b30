/*
 * Handles a failed logout request by logging the Volley error under "doing" and showing the
 * network-error toast. It reaches SetFragment through the click listener that built the request,
 * and leaves preferences and the screen unchanged.
 */
package com.ixdario.authentication.fragment;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class LogOutErrorListener implements Response.ErrorListener {
    final LogOutClickListener clickListener;

    LogOutErrorListener(LogOutClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.e("doing", "SetFragment LogOut  " + volleyError.getMessage(), volleyError);
        AppUtils.showToast(clickListener.fragment.getContext(), clickListener.fragment.getString(R.string.error_network));
    }
}
