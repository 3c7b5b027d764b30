/*
 * Handles the reply to RegisterActivity's SMS code check. A "null" status shows a toast and closes
 * the screen. "10" opens RegisterUserinfoActivity and passes the typed phone number as
 * "telephoneno". Every other status shows a toast asking for the code again.
 */
package com.ixdario.authentication.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.ixdario.authentication.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterVerifyCallback implements Response.Listener<JSONObject> {
    RegisterVerifyCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.e("doing", "VerifySMSCodeFromClient response -> " + response.toString());
        try {
            String authStatus = response.getString("status");
            if (authStatus.equals("null")) {
                AppUtils.showToast(activity.getApplicationContext(), "状态码为空");
                activity.finish();
            } else if (authStatus.equals("10")) {
                Intent registerUserinfoActivity = new Intent();
                registerUserinfoActivity.setClass(activity, RegisterUserinfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("telephoneno", activity.phoneEdit.getText().toString());
                registerUserinfoActivity.putExtras(bundle);
                // RegisterActivity is not finished here, so going back from the next screen
                // returns to it.
                activity.startActivity(registerUserinfoActivity);
            } else {
                AppUtils.showToast(activity.getApplicationContext(), "验证码无效,请重新输入!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    final RegisterActivity activity;
}
