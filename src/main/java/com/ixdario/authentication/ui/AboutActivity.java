/*
 * Shows about text fetched from the server. onCreate binds the views and builds a Volley queue on
 * CustomHttpStack, then calls requestAboutInfo, which posts a signed token with a context object
 * to GetAboutInfo. AboutInfoCallback and AboutInfoErrorListener receive the outcome. The request
 * carries the tag "AAGetAboutInfo", so onPause, onStop and onDestroy can cancel it, and onDestroy
 * also stops the queue.
 */
package com.ixdario.authentication.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;
import com.ixdario.authentication.widget.CustomHttpStack;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends AppCompatActivity {

    public TextView contentText;
    public ImageView backButton;

    public String status = "null";
    public String aboutText = "null";
    public String authCode = "null";

    public RequestQueue requestQueue;

    /**
     * The token is DES-encrypted "sessionid|count|sha256(context)" in Base64 without line wraps.
     * For example, sessionid "s1" and stored recount "4" give ct 5 and a raw value of "s1|5|<hex
     * of context JSON>". A recount that is not numeric makes parseInt throw NumberFormatException,
     * which the JSONException catch below does not handle.
     */
    public void requestAboutInfo() {
        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        this.authCode = sp.getString("authcode", "null");

        JSONObject requestData = new JSONObject();
        JSONObject contextData = new JSONObject();
        try {
            // When no auth code is stored, the "null" sentinel keeps context empty, so the digest
            // covers "{}".
            if (!this.authCode.equals("null")) {
                contextData.put("authcode", this.authCode);
            }
            String sessionId = sp.getString("sessionid", "null");
            String recount = sp.getString("recount", "0");
            int ct = Integer.parseInt(recount) + 1;
            // The incremented counter is committed synchronously before the request exists, so
            // every call uses up a count even if the send later fails.
            editor.putString("recount", ct + "");
            editor.commit();
            // token = 加密(sessionid|请求计数|context摘要)
            String shaHex = AppUtils.sha256Hex(contextData.toString());
            String tokenRaw = sessionId + '|' + ct + '|' + shaHex;
            byte[] tokenEncrypted = AppUtils.encryptDes(tokenRaw.getBytes(), "1234567890ABCDEF");
            String tokenBase64 = Base64.encodeToString(tokenEncrypted, android.util.Base64.NO_WRAP);
            requestData.put("token", tokenBase64);
            requestData.put("context", contextData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("doing", "GetAboutInfo request");
        String url = "https://api.example/AuthAppServer/rest/GetAboutInfo";
        JsonObjectRequest aboutInfoRequest = new JsonObjectRequest(Request.Method.POST,
                url,
                requestData,
                new AboutInfoCallback(this, sp),
                new AboutInfoErrorListener(this)
        );
        // This tag is what the lifecycle methods pass to cancelAll.
        aboutInfoRequest.setTag("AAGetAboutInfo");
        // The policy gives a 20000 ms timeout with zero retries, so a timeout goes straight to the
        // error listener.
        aboutInfoRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        requestQueue.add(aboutInfoRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        contentText = findViewById(R.id.tv_content);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new AboutBackListener(this));
        requestQueue = Volley.newRequestQueue(this.getApplicationContext(), new CustomHttpStack());
        requestAboutInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.cancelAll("AAGetAboutInfo");
        requestQueue.stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated back key event closes the screen. Every other key returns
        // false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        requestQueue.cancelAll("AAGetAboutInfo");
    }

    @Override
    protected void onStop() {
        super.onStop();
        requestQueue.cancelAll("AAGetAboutInfo");
    }
}
