package com.ixdario.authentication.fragment;

import android.util.Log;

import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class LogOutErrorListener implements com.a.a.x {
    final LogOutClickListener clickListener;

    LogOutErrorListener(LogOutClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void a(com.a.a.ad volleyError) {
        Log.e("doing", "SetFragment LogOut  " + volleyError.getMessage(), volleyError);
        AppUtils.showToast(clickListener.fragment.getContext(), clickListener.fragment.getString(R.string.error_network));
    }
}
