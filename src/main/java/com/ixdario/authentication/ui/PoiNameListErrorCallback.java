/*
 * Volley error listener for the name-list request of PoiKeywordSearchActivity. It logs the error
 * with its stack trace and shows the network-error toast. No other activity state is changed, so
 * keywords and the map stay as they were.
 */
package com.ixdario.authentication.ui;

import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class PoiNameListErrorCallback implements Response.ErrorListener {
    PoiNameListErrorCallback(PoiKeywordSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("doing", "PoiKeywordSearchActivity GetInternetBarNameList  " + error.getMessage(), error);
        AppUtils.showToast(activity.getApplicationContext(), activity.getString(R.string.error_network));
    }

    final PoiKeywordSearchActivity activity;
}
