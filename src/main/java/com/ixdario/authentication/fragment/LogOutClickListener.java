/*
 * Sends SetFragment's logout request on click. It puts the auth code into a context object and
 * bumps the per-session request counter stored in preferences. It then encrypts the session id,
 * that counter and a SHA-256 digest of the context into a Base64 token. The request is queued as a
 * POST whose reply goes to LogOutResponseListener or LogOutErrorListener.
 */
package com.ixdario.authentication.fragment;

import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixdario.authentication.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class LogOutClickListener implements View.OnClickListener {
    final SetFragment fragment;

    LogOutClickListener(SetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        //放置参数
        JSONObject content = new JSONObject();
        // context is what the digest covers, and content is the body actually sent: the token plus
        // this same context.
        JSONObject context = new JSONObject();

        try {
            // An auth code equal to the text null is left out, in which case the digest is taken
            // over an empty object.
            if (!fragment.authCode.equals("null"))
                context.put("authcode", fragment.authCode);
            //非明文检验
            String sessionid = fragment.prefs.getString("sessionid", "null");
            String recount = fragment.prefs.getString("recount", "0");//获取本次会话内请求次数
            // The counter defaults to "0", so a session's first request uses 1. A stored "4" gives
            // 5, and 5 is committed back before the request is even queued.
            int recountadd = Integer.parseInt(recount) + 1;//累加请求次数
            //修改prefs，更改请求次数
            fragment.prefsEditor.putString("recount", String.valueOf(recountadd));
            fragment.prefsEditor.commit();
            String dataDigest = AppUtils.sha256Hex(context.toString()); //context摘要
            // The plain token reads sessionid|count|digest, for example abc|5|<hex digest>. A
            // missing session id contributes the text null.
            String tempstring = sessionid + "|" + recountadd + "|" + dataDigest; //摘要之前拼成加密前的明文
            //给定key加密
            byte[] encrypted = AppUtils.encryptDes(tempstring.getBytes(), "1234567890ABCDEF");
            // NO_WRAP keeps the Base64 token on one line without a trailing newline.
            content.put("token", Base64.encodeToString(encrypted, Base64.NO_WRAP));
            content.put("context", context);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("doing", "LogOut request");
        //退出登录请求
        JsonObjectRequest logOutRequest = new JsonObjectRequest(Request.Method.POST,
                "https://service.example/AuthAppServer/rest/LogOut",
                content,
                new LogOutResponseListener(this),
                new LogOutErrorListener(this));

        //设置logout请求为SetFragment的logOut请求 超时时间
        logOutRequest.setTag("SFLogOut");
        // The request gets a 20-second timeout, no retries and a backoff multiplier of 1, so a
        // timeout goes straight to LogOutErrorListener without a resend.
        logOutRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        // The SFLogOut tag set above lets requests with that tag be cancelled together through
        // this queue.
        fragment.requestQueue.add(logOutRequest);
    }
}
