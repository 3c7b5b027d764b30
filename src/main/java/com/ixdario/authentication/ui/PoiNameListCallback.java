/*
 * Handles the name-list reply for PoiKeywordSearchActivity. The status goes into the activity's
 * sessionStatus. "null" shows an error toast, while "44" and "50" (the latter only with a usable
 * msg) clear the preferences, open NoRealNameActivity and close the search screen. "10" stores the
 * reply's city in cityName, adds each companyList entry's "company" name to activity.keywords,
 * then calls searchPoi. Other statuses do nothing.
 */
package com.ixdario.authentication.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Response;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PoiNameListCallback implements Response.Listener<JSONObject> {
    PoiNameListCallback(PoiKeywordSearchActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.e("doing", "GetInternetBarNameList response -> " + response.toString());
        try {
            // msg is read for every status, so a reply without msg throws here and no branch runs.
            activity.sessionStatus = response.getString("status");
            String msg = response.getString("msg");
            if (activity.sessionStatus.equals("null")) {
                AppUtils.showToast(activity.getApplicationContext(), "网吧列表请求出错!");
            } else if (activity.sessionStatus.equals("44")) {
                AppUtils.showToast(activity, activity.getString(R.string.session_error));
                preferences.edit().clear().commit();
                Intent noRealNameActivity = new Intent(activity, NoRealNameActivity.class);
                activity.startActivity(noRealNameActivity);
                activity.finish();
            } else if (activity.sessionStatus.equals("50")) {
                // A "50" with an empty or "null" msg is ignored and the user stays on the search
                // screen.
                if (!msg.equals("null") && msg.length() != 0) {
                    AppUtils.showToast(activity, msg);
                    preferences.edit().clear().commit();
                    Intent noRealNameActivity = new Intent(activity, NoRealNameActivity.class);
                    activity.startActivity(noRealNameActivity);
                    activity.finish();
                }
            } else if (activity.sessionStatus.equals("10")) {
                try {
                    activity.cityName = response.getString("city");
                    JSONArray companyList = response.getJSONArray("companyList");
                    // An empty list only adds a toast; searchPoi below still runs.
                    if (companyList.length() == 0) {
                        AppUtils.showToast(activity, "没有可显示的网吧!");
                    } else {
                        // Names are added to whatever keywords already holds, since nothing here
                        // clears it first.
                        for (int i = 0; i < companyList.length(); i++) {
                            JSONObject jsonObject = (JSONObject) companyList.get(i);
                            String name = jsonObject.getString("company");
                            activity.keywords.add(name);
                        }
                    }
                    activity.searchPoi();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final PoiKeywordSearchActivity activity;
    final SharedPreferences preferences;
}
