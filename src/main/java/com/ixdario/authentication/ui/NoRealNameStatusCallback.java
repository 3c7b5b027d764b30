/*
 * Handles the JSON status reply for NoRealNameActivity. It closes the progress dialog, stores the
 * reply's status in activity.authStatus and saves it under "status" in the private "status"
 * preferences, then acts on it. "null" and "24" share one toast, "02" has its own toast, and "99"
 * shows a busy toast. "10" copies the userinfo name, num and authcode onto the activity and starts
 * MessageHintActivity with them plus the typed phone number. Any other status is only saved.
 */
package com.ixdario.authentication.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class NoRealNameStatusCallback implements Response.Listener<JSONObject> {
    NoRealNameStatusCallback(NoRealNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {

        activity.progressDialog.dismiss();
        JSONObject jsonObject = new JSONObject();
        Log.e("doing", "GetVerifyRegUserInfo response -> " + response.toString());
        try {
            // get(...).toString() turns a JSON null into "null", which the branch below treats
            // like "24". If "status" is missing, the exception is printed and authStatus keeps its
            // earlier value.
            activity.authStatus = response.get("status").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The status is saved before branching, so every code is recorded, including ones no
        // branch handles.
        SharedPreferences.Editor editor = activity.getSharedPreferences("status", activity.MODE_PRIVATE).edit();
        editor.putString("status", activity.authStatus);
        editor.commit();
        if (activity.authStatus.equals("null") || activity.authStatus.equals("24")) {
            AppUtils.showToast(activity.getApplicationContext(), activity.getString(R.string.status_24));
        } else if (activity.authStatus.equals("02")) {
            AppUtils.showToast(activity.getApplicationContext(), activity.getString(R.string.status_02));
        } else if (activity.authStatus.equals("10")) {
            try {
                // If a key is missing, the fields read before it are updated and the rest keep
                // their earlier values; the next activity is still started.
                JSONObject userInfo = response.getJSONObject("userinfo");
                activity.userName = userInfo.get("name").toString();
                activity.idNumber = userInfo.get("num").toString();
                activity.authCode = userInfo.getString("authcode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("doing", "response -> " + activity.userName + "   " + activity.idNumber);
            Intent messageHintActivity = new Intent();
            messageHintActivity.setClass(activity, MessageHintActivity.class);
            Bundle bundle = new Bundle();
            // The phone number is read from the edit field when the reply arrives, not when the
            // request was sent.
            bundle.putString("telephoneno", activity.phoneNumberEdit.getText().toString());
            bundle.putString("username", activity.userName);
            bundle.putString("num", activity.idNumber);
            bundle.putString("authcode", activity.authCode);
            messageHintActivity.putExtras(bundle);
            activity.startActivity(messageHintActivity);
        } else if (activity.authStatus.equals("99")) {
            AppUtils.showToast(activity.getApplicationContext(), "系统繁忙");
        }
    }

    final NoRealNameActivity activity;
}
