/*
 * Requests a new QR code for HomeFragment. It builds the token from the session id, an incremented
 * request counter and a digest of the context, then posts GenerateQCode with QCodeResponseListener
 * and QCodeErrorListener. It then schedules the fragment's expiryTask for 60000 ms later and
 * starts its countdown timer. The fragment's request queue, handler, preferences and editor are
 * shared with the other fragment listeners.
 */
package com.ixdario.authentication.fragment;

import android.util.Base64;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixdario.authentication.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class QCodeRefreshTask implements Runnable {
    final HomeFragment fragment;

    QCodeRefreshTask(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The outer catch takes any exception from building or queueing, including a non-numeric
        // stored counter, so the scheduling at the end always runs.
        try {
            String genQCodeUrl = "https://service.example/AuthAppServer/rest/GenerateQCode";

            //请求参数
            JSONObject content = new JSONObject();
            JSONObject context = new JSONObject();
            try {
                // An auth code equal to the text null is omitted, and the digest is then taken
                // over an empty object.
                if (!fragment.authCode.equals("null"))
                    context.put("authcode", fragment.authCode);
                //非明文检验
                String sessionid = fragment.prefs.getString("sessionid", "null");
                String recount = fragment.prefs.getString("recount", "0");//获取本次会话内请求次数
                // A missing counter defaults to "0", so the first request uses 1. The incremented
                // value is committed before queueing and stays committed even if the request later
                // fails.
                int recountadd = Integer.parseInt(recount) + 1;//累加请求次数
                //修改prefs，更改请求次数
                fragment.prefsEditor.putString("recount", String.valueOf(recountadd));
                fragment.prefsEditor.commit();
                String dataDigest = AppUtils.sha256Hex(context.toString()); //context摘要
                // The plain token is sessionid|count|digest, for example abc|3|<hex digest>. It is
                // encrypted with AppUtils.encryptDes and sent Base64-encoded without line breaks.
                String tempstring = sessionid + "|" + recountadd + "|" + dataDigest; //摘要之前拼成加密前的明文

                byte[] encrypted = AppUtils.encryptDes(tempstring.getBytes(), "1234567890ABCDEF");
                content.put("token", Base64.encodeToString(encrypted, Base64.NO_WRAP));
                content.put("context", context);
            } catch (JSONException e) {
                // A failure here is only printed, and the request still goes out with whatever
                // fields were already put.
                e.printStackTrace();
            }

            Log.e("doing", "GenerateQCode request");
            //二维码生成请求
            JsonObjectRequest genQCodeRequest = new JsonObjectRequest(Request.Method.POST,
                    genQCodeUrl,
                    content,
                    new QCodeResponseListener(this),
                    new QCodeErrorListener(this));

            genQCodeRequest.setTag("HFRefreshQCode");
            // The request gets a 20-second timeout and no retries. The HFRefreshQCode tag lets
            // pending refreshes be cancelled together through the queue.
            genQCodeRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            fragment.requestQueue.add(genQCodeRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //定时60s
        fragment.handler.postDelayed(fragment.expiryTask, 60000);
        // These last two steps run whether or not the request was queued. Each run posts another
        // expiryTask 60000 ms out, so two runs inside one minute leave two pending.
        fragment.countdownTimer.start();
    }
}
