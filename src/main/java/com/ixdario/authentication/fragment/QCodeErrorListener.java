/*
 * Reports a failed GenerateQCode request sent by QCodeRefreshTask by logging the Volley error
 * under "doing" and showing the network-error toast. The task's expiry and countdown still run,
 * because the task starts them itself.
 */
package com.ixdario.authentication.fragment;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class QCodeErrorListener implements Response.ErrorListener {
    final QCodeRefreshTask refreshTask;

    QCodeErrorListener(QCodeRefreshTask refreshTask) {
        this.refreshTask = refreshTask;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.e("doing", "HomeFragment GenerateQCode  " + volleyError.getMessage(), volleyError);
        AppUtils.showToast(refreshTask.fragment.getContext(), refreshTask.fragment.getString(R.string.error_network));
    }
}
