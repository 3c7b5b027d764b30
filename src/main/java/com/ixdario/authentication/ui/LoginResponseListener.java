/*
 * Volley success handler that interprets a JSON login reply by its "status" value and stores
 * results on the FaceDetectCallback's activity. On "10" the token is Base64-decoded, DES-decrypted
 * with the fixed key and split on "|" into a session id and a count. These are committed only when
 * both are non-empty, and then MainActivity is started. "51" shows a login-limit toast, and any
 * other status shows a failure toast. A malformed reply (JSONException) also gets the failure
 * toast. Every path finishes the screen.
 */
package com.ixdario.authentication.ui;

import static com.ixdario.authentication.util.AppUtils.decryptDes;
import static com.ixdario.authentication.util.AppUtils.splitByDelimiters;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Response;
import com.ixdario.authentication.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseListener implements Response.Listener {
    final FaceDetectCallback callback;

    LoginResponseListener(FaceDetectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Object response) {
        handleLoginResponse((JSONObject) response);
    }

    public void handleLoginResponse(JSONObject response) {
        JSONObject res = response;
        Log.e("doing", "LoginByUserFace response received");
        try {
            // getString throws JSONException when "status" is absent, which leads to the failure
            // toast in the catch block.
            callback.activity.status = res.getString("status");
    
            if (!callback.activity.status.equals("null")
                    && callback.activity.status.equals("10")) {
            	
                callback.activity.token = res.getString("token");
                // The token must be single-line Base64. Decryption uses the same fixed key the
                // registration requests are encrypted with.
                byte[] decrypted = decryptDes(Base64.decode(callback.activity.token, Base64.NO_WRAP), "1234567890ABCDEF");
                String token = new String(decrypted);
                String[] tokenParts = splitByDelimiters(token, "|");
                String sessionid = tokenParts[0];
                // The split must yield at least two parts: element 0 is the session id and element
                // 1 the count.
                String recount = tokenParts[1];
                Log.e("doing", "sessionid:  ***  recount:  " + recount);
                if (!sessionid.equals("") && !recount.equals("")) {
                    callback.activity.prefsEditor.putString("sessionid", sessionid);
                    callback.activity.prefsEditor.putString("recount", recount);
                    // Commit happens only inside this check, so an empty session id or count
                    // leaves the stored preferences unchanged before MainActivity opens.
                    callback.activity.prefsEditor.commit();
                }

                Intent intent = new Intent(callback.activity, MainActivity.class);
                callback.activity.startActivity(intent);
                // Finishing keeps this screen out of the back stack behind MainActivity.
                callback.activity.finish();

            } else if (!callback.activity.status.equals("null")
                    && callback.activity.status.equals("51")) {
                AppUtils.showToast(callback.activity.getApplicationContext(), "30分钟内只允许登录5次，请稍候再登录!");
                callback.activity.finish();
            } else {
                AppUtils.showToast(callback.activity.getApplicationContext(), "人脸登录失败");
                callback.activity.finish();
            }
        } catch (JSONException e) {
            // Unlike a bad status, a parse failure here still closes the screen after the toast.
            e.printStackTrace();
            AppUtils.showToast(callback.activity.getApplicationContext(), "人脸登录失败");
            callback.activity.finish();
        }
    }
}
