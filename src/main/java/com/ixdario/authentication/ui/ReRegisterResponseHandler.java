/*
 * Interprets the server's reply to the re-registration request from FaceDetectCallback and drives
 * the shared activity accordingly. Status 10 continues to MainActivity. Statuses 44 and 50 wipe
 * the activity's preferences and send the user to NoRealNameActivity. The listed failure codes and
 * any other status show a toast and close the activity. The status is also written to the
 * activity's status field.
 */
package com.ixdario.authentication.ui;

import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ReRegisterResponseHandler implements Response.Listener
{
    final FaceDetectCallback parent;

    ReRegisterResponseHandler(FaceDetectCallback callback)
    {
        super();
        parent = callback;
    }

    @Override
    public void onResponse(Object obj)
    {
        handleReRegisterResponse((JSONObject)obj);
    }

    public void handleReRegisterResponse(JSONObject object)
    {
        Log.e("doing", (new StringBuilder("ReRegeister response -> ")).append(object.toString()).toString());

        try
        {
            parent.activity.status = object.getString("status");
            // "msg" is read before any branch, so a reply without it throws JSONException even on
            // status 10. Because the catch only prints, the activity then stays open.
            String result = object.getString("msg");
            if(!parent.activity.status.equals("null"))
            {
                if(parent.activity.status.equals("10"))
                {
                    Intent intent = new Intent(parent.activity, MainActivity.class);
                    parent.activity.startActivity(intent);
                    parent.activity.finish();
                }else if(parent.activity.status.equals("13"))
                {
                    AppUtils.showToast(parent.activity.getApplicationContext(), "人脸验证失败!");
                    parent.activity.finish();
                }else if(parent.activity.status.equals("14"))
                {
                    AppUtils.showToast(parent.activity.getApplicationContext(), "人证信息不统一!");
                    parent.activity.finish();
                }else if(parent.activity.status.equals("44"))
                {
                    AppUtils.showToast(parent.activity, parent.activity.getString(R.string
                            .session_error));
                    // Clearing the whole preferences file drops the stored authcode, sessionid and
                    // recount that the login and re-registration requests read, so the user must
                    // register again.
                    parent.activity.prefs.edit().clear().commit();
                    parent.activity.startActivity(new Intent(parent.activity, NoRealNameActivity.class));
                    parent.activity.finish();
                }
                else if(parent.activity.status.equals("50"))
                {
                    // Status 50 only acts when msg is non-empty and not the text "null"; otherwise
                    // nothing is shown and the activity stays open.
                    if(!result.equals("null") && result.length() != 0)
                    {
                        AppUtils.showToast(parent.activity, result);
                        parent.activity.prefs.edit().clear().commit();
                        parent.activity.startActivity(new Intent(parent.activity, NoRealNameActivity.class));
                        parent.activity.finish();
                    }
                }
                else if(parent.activity.status.equals("22"))
                {
                    AppUtils.showToast(parent.activity.getApplicationContext(), "身份证号码数据不合法!");
                    parent.activity.finish();
                }else if(parent.activity.status.equals("45"))
                {
                    AppUtils.showToast(parent.activity.getApplicationContext(), "您尚未成年!");
                    parent.activity.finish();
                }else
                {
                    AppUtils.showToast(parent.activity.getApplicationContext(), "重新实名失败");
                    parent.activity.finish();
                }
            }else
            {
                // A JSON null status arrives as the text "null" and is treated as a failure.
                AppUtils.showToast(parent.activity.getApplicationContext(), "状态码为空");
                parent.activity.finish();
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }
}
