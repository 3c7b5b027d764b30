package com.ixdario.authentication.fragment;

import android.util.Log;

import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class LogListErrorListener implements com.a.a.x {
    final LoginFragment fragment;

    LogListErrorListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(com.a.a.ad volleyError) {
        Log.e("doing", "LoginFragment GetLogList  " + volleyError.getMessage(), volleyError);
        AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.error_network));
    }
}
