package com.ixdario.authentication.fragment;

import android.util.Log;

import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class HomeQCodeErrorListener implements com.a.a.x {
    final HomeFragment fragment;

    HomeQCodeErrorListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(com.a.a.ad volleyError) {
        Log.e("doing", "HomeFragment GenerateQCode  " + volleyError.getMessage(), volleyError);
        AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.error_network));
    }
}
