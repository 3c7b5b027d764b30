package com.ixdario.authentication.ui;

import android.util.Log;

import com.a.a.ad;
import com.a.a.x;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

/**
 * Failure handler for GetInternetBarNameList. It logs, shows the network error toast and leaves
 * the screen open.
 */
class PoiNameListErrorCallback implements x {
    PoiNameListErrorCallback(PoiKeywordSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(ad error) {
        Log.e("doing", "PoiKeywordSearchActivity GetInternetBarNameList  " + error.getMessage(), error);
        AppUtils.showToast(activity.getApplicationContext(), activity.getString(R.string.error_network));
    }

    final PoiKeywordSearchActivity activity;
}
