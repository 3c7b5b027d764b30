/*
 * Handles the server's reply to a face login. On status "10" it decrypts the returned token,
 * stores its sessionid and recount through the activity's preferences editor, and moves on to
 * MainActivity. Status "51" shows a toast saying at most five logins are allowed in 30 minutes.
 * Any other status, or a malformed reply, shows a face-login-failed toast. Every path finishes the
 * FaceLiveDetectActivity, and the status and raw token are left on its fields.
 */
package com.ixdario.authentication.ui;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Response;
import com.ixdario.authentication.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class StoredAuthCodeLoginResponseListener implements Response.Listener {
    final FaceLiveDetectActivity activity;

    StoredAuthCodeLoginResponseListener(FaceLiveDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object o) {
        // Volley hands the reply as Object. Anything other than a JSONObject throws
        // ClassCastException here.
        onLoginResponse((JSONObject) o);
    }

    public void onLoginResponse(JSONObject response) {
        Log.e("doing", "LoginByUserFace response received");
        try {

            activity.status = response.getString("status");
            // getString also returns a numeric 10 as the text "10", so either JSON form matches.
            if (!activity.status.equals("null") && activity.status.equals("10")) {
                activity.token = response.getString("token");
                // Reverses the base64 and DES steps that loadUserInfo in RealNameActivity uses to
                // build its outgoing token.
                byte[] decry = Base64.decode(activity.token, Base64.NO_WRAP);
                String key = "1234567890ABCDEF";
                decry = AppUtils.decryptDes(decry, key);
                // the decrypted token has the form sessionid|recount
                String token = new String(decry);
                String[] sessionIds = AppUtils.splitByDelimiters(
                        token, "|");
                String sessionid = sessionIds[0].toString();
                // For example, "s1|7" splits into "s1" and "7". The stored recount then becomes 7,
                // and the next loadUserInfo call sends 8.
                String recount = sessionIds[1].toString();
                Log.e("doing", "recount:  " + recount);
                if (!sessionid.equals("") && !recount.equals("")) {
                    activity.prefsEditor.putString("sessionid", sessionid);
                    activity.prefsEditor.putString("recount", recount);
                    // Committed synchronously, so MainActivity and any later request read the new
                    // session values.
                    activity.prefsEditor.commit();
                }


                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                // Finishing removes the face-detection screen from the back stack.
                activity.finish();

            } else if (!activity.status.equals("null")&&activity.status.equals("51")) {
                AppUtils.showToast(activity.getApplicationContext(), "30分钟内只允许登录5次，请稍候再登录!");
                activity.finish();
            } else {
                AppUtils.showToast(activity.getApplicationContext(), "人脸登录失败");
                activity.finish();
            }
        } catch (JSONException e) {
            // A reply without a status or token is treated like any other failed login.
            e.printStackTrace();
            AppUtils.showToast(activity.getApplicationContext(), "人脸登录失败");
            activity.finish();
        }
    }
}
