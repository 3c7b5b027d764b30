/*
 * Runnable for SplashActivity. It waits one second, reads the installed package's versionCode (as
 * text) and versionName onto the activity, then builds a Volley queue on CustomHttpStack and
 * stores it in activity.requestQueue. Finally it sends a POST version request whose reply goes to
 * AppVersionResponseListener or AppVersionErrorListener, both built around this task.
 */
package com.ixdario.authentication.ui;

import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.ixdario.authentication.widget.CustomHttpStack;

import org.json.JSONObject;

class SplashVersionCheckTask implements Runnable {
    SplashVersionCheckTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // An interrupt during this wait jumps to the outer catch, which skips the version
            // lookup and the request altogether.
            Thread.sleep(1000);
            try {
                // If the package lookup fails, the version fields keep their earlier values and
                // the request below is still sent.
                activity.versionCode = activity.getApplicationContext().getPackageManager().getPackageInfo("com.ixdario.authentication", 0).versionCode + "";
                activity.versionName = activity.getApplicationContext().getPackageManager().getPackageInfo("com.ixdario.authentication", 0).versionName;
                Log.e("doing", "项目主版本号：" + activity.versionCode + "  项目完整版本名称" + activity.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Log.e("doing", "版本号请求地址：https://api.service.example/AuthAppServer/rest/GetAPPVersion");
            activity.requestQueue = Volley.newRequestQueue(activity.getApplicationContext(), new CustomHttpStack());
            // A null JSON body makes this a POST with no request body.
            JsonObjectRequest getClientPropertyRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://api.service.example/AuthAppServer/rest/GetAPPVersion", (JSONObject) null,
                    new AppVersionResponseListener(this), new AppVersionErrorListener(this));
            // The tag allows the queue to cancel this request later with
            // cancelAll("SAGetAPPVersion").
            getClientPropertyRequest.setTag("SAGetAPPVersion");
            // A 20-second timeout with 0 retries and backoff multiplier 1 gives a single attempt;
            // after a timeout, the error listener receives the failure.
            getClientPropertyRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            activity.requestQueue.add(getClientPropertyRequest);
        } catch (InterruptedException e) {
        }
    }

    final SplashActivity activity;
}
