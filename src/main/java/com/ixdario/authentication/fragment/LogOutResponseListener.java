/*
 * Finishes a logout once the server answers: it logs the reply, clears all stored preferences,
 * opens NoRealNameActivity and finishes SetFragment's activity.
 */
package com.ixdario.authentication.fragment;

import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.ixdario.authentication.ui.NoRealNameActivity;

import org.json.JSONObject;

class LogOutResponseListener implements Response.Listener {
    final LogOutClickListener clickListener;

    LogOutResponseListener(LogOutClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResponse(Object o) {
        handleLogOutResponse((JSONObject) o);
    }

    public void handleLogOutResponse(JSONObject response) {
        // The reply's content is never inspected, so any successful response ends the session on
        // the device.
        Log.e("doing", "LogOut response -> " + response.toString());
        //清除sprefs内容
        clickListener.fragment.prefs.edit().clear().commit();
        // NoRealNameActivity is started before finish(), so the next screen is already requested
        // when the current activity closes.
        Intent intent = new Intent();
        intent.setClass(clickListener.fragment.getActivity(), NoRealNameActivity.class);
        clickListener.fragment.startActivity(intent);
        clickListener.fragment.getActivity().finish();
    }
}
