/*
 * Parses the server's app version reply for the splash screen and decides whether to prompt for an
 * update. The results are written into fields of the splash activity (status, serverMajor,
 * serverMinor, downloadUrl, serverCode), and the dialog button listeners later read them through
 * owner.activity. A different major version shows a dialog whose negative button exits the whole
 * app. A different full version shows a dialog that can be skipped. Every other path calls
 * checkFirstOpen to continue startup.
 */
package com.ixdario.authentication.ui;

import android.app.AlertDialog;
import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class AppVersionResponseListener implements Response.Listener {
    final SplashVersionCheckTask owner;

    AppVersionResponseListener(SplashVersionCheckTask task) {
        owner = task;
    }

    @Override
    public void onResponse(Object o) {
        // Volley hands over the body as Object, so the request must be built to return a
        // JSONObject; any other type throws ClassCastException here.
        onVersionResponse((JSONObject) o);
    }

    public void onVersionResponse(JSONObject response) {
        Log.e("doing", "GetAPPVersion response ->" + response.toString());
        JSONObject appVersion = new JSONObject();
        try {
            // If status is missing, the exception is only printed and activity.status keeps
            // whatever value it held before.
            owner.activity.status = response.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Status is compared with the text "null" because Android's JSONObject.getString returns a
        // JSON null as that string.
        if (!owner.activity.status.equals("null")) {
            // Only status "10" carries version data; any other status skips the update check and
            // continues startup.
            if (owner.activity.status.equals("10")) {
                try {
                    appVersion = response.getJSONObject("appversion");
                    owner.activity.serverMajor = appVersion.getString("major");
                    owner.activity.serverMinor = appVersion.getString("minor");
                    owner.activity.downloadUrl = response.getString("downloadurl");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Example: major "2" and minor "3" give serverCode "2.3", which is then compared
                // with the local versionName.
                owner.activity.serverCode = owner.activity.serverMajor+"."+owner.activity.serverMinor;

                Log.e("doing", "major:"+owner.activity.serverMajor+" minor:"+owner.activity.serverMinor+" url"+owner.activity.downloadUrl+" serverCode"+owner.activity.serverCode);

                // a changed major version forces the update, a changed full version may be skipped
                if(!owner.activity.versionCode.equals("null")&&!owner.activity.serverMajor.equals("null")&&!owner.activity.versionCode.equals(owner.activity.serverMajor)){
                    // Local versionCode is compared with serverMajor only. For example, local "1"
                    // against server major "2" shows this dialog. Because setCancelable is false,
                    // the user must choose update or exit.
                    new AlertDialog.Builder(owner.activity)
                            .setMessage("有新版本需要更新!")
                            .setTitle("版本更新")
                            .setCancelable(false)
                            .setPositiveButton("更新", new MajorUpdateOpenListener(this))
                            .setNegativeButton("取消",new ExitAppClickListener(this))
                            .create()
                            .show();
                }else if(!owner.activity.versionName.equals("null")&&!owner.activity.serverCode.equals("null")&&!owner.activity.versionName.equals(owner.activity.serverCode)){
                    // Reached when the major check does not fire. For example, versionName "2.2"
                    // against serverCode "2.3" shows this dialog, and its negative button
                    // continues startup instead of exiting.
                    new AlertDialog.Builder(owner.activity)
                            .setMessage("有新版本需要更新!")
                            .setTitle("版本更新")
                            .setCancelable(false)
                            .setPositiveButton("更新", new MinorUpdateOpenListener(this))
                            .setNegativeButton("忽略", new SkipUpdateClickListener(this))
                            .create()
                            .show();
                } else {
                    // Versions match, so startup proceeds without a prompt.
                    owner.activity.checkFirstOpen();
                }
            } else {
                owner.activity.checkFirstOpen();
            }
        } else {
            owner.activity.checkFirstOpen();
        }


    }
}
