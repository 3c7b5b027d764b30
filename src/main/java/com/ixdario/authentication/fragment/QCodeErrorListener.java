package com.ixdario.authentication.fragment;

import android.util.Log;

import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class QCodeErrorListener implements com.a.a.x {
    final QCodeRefreshTask refreshTask;

    QCodeErrorListener(QCodeRefreshTask refreshTask) {
        this.refreshTask = refreshTask;
    }

    @Override
    public void a(com.a.a.ad volleyError) {
        Log.e("doing", "HomeFragment GenerateQCode  " + volleyError.getMessage(), volleyError);
        AppUtils.showToast(refreshTask.fragment.getContext(), refreshTask.fragment.getString(R.string.error_network));
    }
}
