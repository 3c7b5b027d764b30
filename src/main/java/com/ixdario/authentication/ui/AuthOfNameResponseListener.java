/*
 * Processes the reply to face-based real-name authentication. On an accepted status it decrypts
 * the token into a session id and a recount, stores them and the authcode through the activity's
 * preferences editor, and opens MainActivity. On any other status it shows the server message
 * instead. Both paths finish FaceLiveDetectActivity.
 */
package com.ixdario.authentication.ui;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Response;
import com.ixdario.authentication.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class AuthOfNameResponseListener implements Response.Listener {
    final FaceLiveDetectActivity activity;

    AuthOfNameResponseListener(FaceLiveDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object o) {
        onAuthOfNameResponse((JSONObject) o);
    }

    public void onAuthOfNameResponse(JSONObject response) {
        Log.e("doing", "AuthOfNameByUserFace response received");
        try {

            activity.status = response.getString("status");
            // Statuses 10, 11, 13 and 14 all count as success; any other value, including "null",
            // goes to the message branch.
            if (!activity.status.equals("null")
                    && (activity.status.equals("10") || activity.status.equals("11")
                    || activity.status.equals("13") || activity.status.equals("14"))) {
                activity.token = response.getString("token");
                // The token is Base64 text without line wrapping; decoding yields the bytes passed
                // to AppUtils.decryptDes together with the fixed key.
                byte[] decry = Base64.decode(activity.token, Base64.NO_WRAP);
                String key = "1234567890ABCDEF";
                decry = AppUtils.decryptDes(decry, key);
                // the decrypted token has the form sessionid|recount
                String token = new String(decry);
                String[] sessionIds = AppUtils.splitByDelimiters(token, "|");
                String sessionid = sessionIds[0].toString();
                String recount = sessionIds[1].toString();
                Log.e("doing", "recount:  " + recount);
                // Both parts must be non-empty before either is saved, so a token with an empty
                // part leaves the previously stored values unchanged.
                if (!sessionid.equals("") && !recount.equals("")) {
                    activity.prefsEditor.putString("sessionid", sessionid);
                    activity.prefsEditor.putString("recount", recount);
                    activity.prefsEditor.commit();
                }

                activity.authCode = response.getString("authcode");
                // The authcode is stored only when it is not JSON null; commit writes to
                // preferences synchronously before MainActivity starts.
                if (!activity.authCode.equals("null")) {
                    activity.prefsEditor.putString("authcode", activity.authCode);
                    activity.prefsEditor.commit();
                }

                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                activity.finish();

            } else {
                String msg = response.getString("msg");
                Log.e("doing", "AuthOfNameByUserFace msg  " + msg);
                // The toast appears only for a non-empty, non-null message; the activity finishes
                // either way.
                if (!msg.equals("null") && msg.length() != 0) {
                    AppUtils.showToast(activity, msg);
                }

                activity.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }
}
