/*
 * Handles the reply to RegisterActivity's SMS code request. A "null" status shows a toast and
 * closes the registration screen. "10" stores the reply's "ext" value in activity.authCode. "52"
 * stops the countdown, restores the get-code button and shows a toast. Other statuses, and a reply
 * without status, change nothing.
 */
package com.ixdario.authentication.ui;

import android.util.Log;

import com.android.volley.Response;
import com.ixdario.authentication.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterSmsCallback implements Response.Listener<JSONObject> {
    RegisterSmsCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.e("doing", "GetSMSReqFromClient response -> " + response.toString());
        try {
            String authStatus = response.getString("status");
            if (authStatus.equals("null")) {
                AppUtils.showToast(activity.getApplicationContext(), "状态码为空");
                activity.finish();
            } else if (authStatus.equals("10")) {
                activity.authCode = response.getString("ext");
            } else if (authStatus.equals("52")) {
                // cancel() stops further onTick and onFinish calls, so the timer cannot overwrite
                // the label that is restored next.
                activity.countTimer.cancel();
                activity.getCodeButton.setText("获取验证码");
                activity.getCodeButton.setClickable(true);
                AppUtils.showToast(activity.getApplicationContext(), "请求过于频繁，请稍后重试!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    final RegisterActivity activity;
}
