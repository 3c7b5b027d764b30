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

class LoginAuthcodeListener implements Response.Listener {
    final FaceDetectCallback outerActivity;

    LoginAuthcodeListener(FaceDetectCallback activity) {
        outerActivity = activity;
    }

    @Override
    public void onResponse(Object response) {
        handleLoginResponse((JSONObject) response);
    }

    public void handleLoginResponse(JSONObject response) {
        JSONObject res = response;
        Log.e("doing", "LoginByUserFace response received");

        try {
            outerActivity.activity.status = res.getString("status");
    
            if (!outerActivity.activity.status.equals("null")
                    && outerActivity.activity.status.equals("10")) {
                outerActivity.activity.token = res.getString("token");
                byte[] decrypted = decryptDes(Base64.decode(outerActivity.activity.token, Base64.NO_WRAP), "1234567890ABCDEF");
                String token = new String(decrypted);
                String[] tokenParts = splitByDelimiters(token, "|");
                String sessionid = tokenParts[0];
                String recount = tokenParts[1];
                Log.e("doing", "sessionid:  ***  recount:  " + recount);
                if (!sessionid.equals("") && !recount.equals("")) {
                    outerActivity.activity.prefsEditor.putString("sessionid", sessionid);
                    outerActivity.activity.prefsEditor.putString("recount", recount);
                }
                
                outerActivity.activity.prefsEditor.putString("authcode", outerActivity.activity.authCode);
                outerActivity.activity.prefsEditor.commit();

                Intent intent = new Intent(outerActivity.activity, MainActivity.class);
                outerActivity.activity.startActivity(intent);
                outerActivity.activity.finish();

            } else if (!outerActivity.activity.status.equals("null")
                    && outerActivity.activity.status.equals("51")) {
                AppUtils.showToast(outerActivity.activity.getApplicationContext(), "30分钟内只允许登录5次，请稍候再登录!");
                outerActivity.activity.finish();
            } else {
                AppUtils.showToast(outerActivity.activity.getApplicationContext(), "人脸登录失败");
                outerActivity.activity.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
