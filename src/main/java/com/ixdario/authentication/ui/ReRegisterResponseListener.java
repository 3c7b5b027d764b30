/*
 * Processes the re-registration reply. Status 10 opens MainActivity. Statuses 44 and 50 show the
 * server message, wipe the activity's shared preferences and send the user to NoRealNameActivity.
 * Other statuses only show the message. Each handled status finishes FaceLiveDetectActivity.
 */
package com.ixdario.authentication.ui;

import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.ixdario.authentication.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ReRegisterResponseListener implements Response.Listener {
    final FaceLiveDetectActivity activity;

    ReRegisterResponseListener(FaceLiveDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object o) {
        onReRegisterResponse((JSONObject) o);
    }

    public void onReRegisterResponse(JSONObject response) {
        Log.e("doing", "ReRegeister response -> " + response.toString());
        try {

            activity.status = response.getString("status");
            // A JSON null status skips to the toast that reports an empty status code, and then
            // the activity closes.
            if (!activity.status.equals("null")) {
                if (activity.status.equals("10")) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    activity.startActivity(intent);
                    activity.finish();

                }else if(activity.status.equals("44")){
                    String msg = response.getString("msg");
                    Log.e("doing", "ReRegeister 44   " + msg);
                    if (!msg.equals("null") && msg.length() != 0) {
                        AppUtils.showToast(activity, msg);
                    }

                    // Clears every key in activity.prefs, and commit writes this synchronously
                    // before NoRealNameActivity starts.
                    activity.prefs.edit().clear().commit();

                    activity.startActivity(new Intent(activity, NoRealNameActivity.class));
                    activity.finish();
                }else if(activity.status.equals("50")){

                    String msg = response.getString("msg");
                    Log.e("doing", "ReRegeister 50   " + msg);
                    if (!msg.equals("null") && msg.length() != 0) {
                        AppUtils.showToast(activity, msg);
                    }

                    // Status 50 takes the same path as 44; only the log label differs.
                    activity.prefs.edit().clear().commit();

                    activity.startActivity(new Intent(activity, NoRealNameActivity.class));
                    activity.finish();
                } else {
                    String msg = response.getString("msg");
                    Log.e("doing", "ReRegeister msg   " + msg);
                    // Without braces, only the toast depends on this check; finish always runs.
                    if (!msg.equals("null") && msg.length() != 0)
                        AppUtils.showToast(activity, msg);
                    activity.finish();
                }
            } else {
                AppUtils.showToast(activity.getApplicationContext(), "状态码为空");
                activity.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }
}
