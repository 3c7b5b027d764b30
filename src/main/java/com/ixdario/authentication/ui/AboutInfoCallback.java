/*
 * Handles the JSON reply to an about-info request for an AboutActivity, copying the reply's status
 * and aboutinfo strings onto the activity and then acting on the status. Statuses "44" and "50"
 * (the latter only with a msg that is neither empty nor the text "null") empty the given
 * preferences, open NoRealNameActivity and close the about screen. Status "10" fills the
 * activity's content text. A reply missing status, aboutinfo or msg throws before any branch, so
 * the screen stays unchanged.
 */
package com.ixdario.authentication.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Response;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class AboutInfoCallback implements Response.Listener<JSONObject> {
    AboutInfoCallback(AboutActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.e("doing", "GetAboutInfo response" + response.toString());
        try {
            // Both values land on the activity before msg is read, so they stay set even when the
            // msg lookup throws.
            activity.status = response.getString("status");
            activity.aboutText = response.getString("aboutinfo");
            String msg = response.getString("msg");
            // getString returns the four-character text "null" for a JSON null value, so that is
            // the value tested here.
            if (activity.status.equals("null")) {
                AppUtils.showToast(activity.getApplicationContext(), "返回出错!");
            } else if (activity.status.equals("44")) {
                AppUtils.showToast(activity, activity.getString(R.string.session_error));
                // commit() writes synchronously, so the preferences are already empty when the
                // next activity starts.
                preferences.edit().clear().commit();
                Intent noRealNameActivity = new Intent(activity, NoRealNameActivity.class);
                activity.startActivity(noRealNameActivity);
                activity.finish();
            } else if (activity.status.equals("50")) {
                // A "50" with an empty or "null" msg is dropped silently: no toast, no redirect.
                if (!msg.equals("null") && msg.length() != 0) {
                    AppUtils.showToast(activity, msg);
                    preferences.edit().clear().commit();
                    Intent noRealNameActivity = new Intent(activity, NoRealNameActivity.class);
                    activity.startActivity(noRealNameActivity);
                    activity.finish();
                }
            } else if (activity.status.equals("10")) {
                if (!activity.aboutText.equals("null")) {
                    // The text is split on ';' and only the first two parts are shown, one per
                    // line, so "a;b;c" shows "a" and "b" and drops "c".
                    String[] aboutInfo = activity.aboutText.split(";");
                    activity.contentText.setText(aboutInfo[0] + "\n" + aboutInfo[1]);
                } else {
                    activity.contentText.setText("返回为空");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    final AboutActivity activity;
    final SharedPreferences preferences;
}
