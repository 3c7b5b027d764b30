/*
 * Handles the server's reply to the real-name request that FaceDetectCallback sends with phone,
 * name, ID number and face picture, and writes the outcome into that callback's activity. The
 * reply's status string picks the branch. Statuses 10, 11, 13 and 14 unpack the returned token and
 * authcode into preferences and move on to MainActivity. Every other status shows a toast. All
 * branches except status 24 close the activity, so the user must start capture again to retry.
 */
package com.ixdario.authentication.ui;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Response;
import com.ixdario.authentication.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class AuthOfNameResponseHandler implements Response.Listener
{
    final FaceDetectCallback parent;

    AuthOfNameResponseHandler(FaceDetectCallback callback)
    {
        super();
        parent = callback;
    }

    @Override
    public void onResponse(Object obj)
    {
        handleAuthOfNameResponse((JSONObject)obj);
    }

    public void handleAuthOfNameResponse(JSONObject object)
    {
        Log.e("doing", (new StringBuilder("AuthOfNameByUserFace response status -> ")).append(object.optString("status")).toString());
        try
        {
            // The status is kept on the shared activity field. A missing key throws JSONException,
            // which the catch below only prints, so no toast or navigation follows.
            parent.activity.status = object.getString("status");
            if(!parent.activity.status.equals("null") && parent.activity.status.equals("24"))
                AppUtils.showToast(parent.activity.getApplicationContext(), "手机号不合法!");
            else
            if(!parent.activity.status.equals("null") && (parent.activity.status.equals("10") || parent.activity.status.equals("11") || parent.activity.status.equals("13") || parent.activity.status.equals("14")))
            {
                parent.activity.token = object.getString("token");
                String key = "1234567890ABCDEF";
                // The token is Base64 text of a DES-encrypted string. Once decrypted it is split
                // on '|': the first part is stored as the session id and the second as the recount
                // that FaceDetectCallback later increments.
                byte encrypted[] = Base64.decode(parent.activity.token, Base64.NO_WRAP);
                byte decrypted[] = AppUtils.decryptDes(encrypted, key);
                String absessionids[] = AppUtils.splitByDelimiters(new String(decrypted), "|");
                String s=absessionids[0].toString();
                String recount=absessionids[1].toString();
                Log.e("doing", (new StringBuilder("recount:  ")).append(recount).toString());
                // Both parts must be non-empty before either is saved, so a token that decrypts to
                // 'abc|' leaves the stored values unchanged.
                if(!s.equals("") && !recount.equals(""))
                {
                    parent.activity.prefsEditor.putString("sessionid", s);
                    parent.activity.prefsEditor.putString("recount", recount);
                    parent.activity.prefsEditor.commit();
                }
                parent.activity.authCode = object.getString("authcode");
                // A JSON null authcode comes back from getString as the text "null" and is not
                // stored.
                if(!parent.activity.authCode.equals("null"))
                {
                    parent.activity.prefsEditor.putString("authcode", parent.activity.authCode);
                    parent.activity.prefsEditor.commit();
                }
                Intent intent = new Intent(parent.activity, MainActivity.class);
                parent.activity.startActivity(intent);
                parent.activity.finish();
            }else if(!parent.activity.status.equals("null") && parent.activity.status.equals("22"))
            {
                AppUtils.showToast(parent.activity.getApplicationContext(), "身份证号码数据不合法!");
                parent.activity.finish();
            }else if(!parent.activity.status.equals("null") && parent.activity.status.equals("45"))
            {
                AppUtils.showToast(parent.activity.getApplicationContext(), "您尚未成年!");
                parent.activity.finish();
            } else if(!parent.activity.status.equals("null") && parent.activity.status.equals("29"))
            {
                AppUtils.showToast(parent.activity.getApplicationContext(), "手机号已经被实名过!");
                parent.activity.finish();
            } else{
                AppUtils.showToast(parent.activity.getApplicationContext(), "实名认证失败");
                parent.activity.finish();
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }
}
