/*
 * Shows a returning user's screen, wires the face and gesture buttons, and at once posts a
 * GetRegUserInfo request whose token carries the stored session. initViews must run before
 * loadUserInfo and onClick, because it fills prefs and requestQueue. loadUserInfo raises the
 * stored recount by one on every call and builds that count into the token, so each request sends
 * a new count. Replies go to RealNameInfoCallback and errors to RealNameInfoErrorCallback.
 * onDestroy cancels the request by its tag, so Volley delivers no reply to a destroyed activity.
 */
package com.ixdario.authentication.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixdario.authentication.R;
import com.ixdario.authentication.control.AgentApplication;
import com.ixdario.authentication.util.AppUtils;
import com.ixdario.authentication.widget.CustomHttpStack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returning user with a stored authcode: shows the photo from GetRegUserInfo and offers login by
 * face (LoginMessageHintActivity) or by gesture (GestureVerifyActivity once a gesture is saved,
 * else GestureEditActivity to set one).
 */
public class RealNameActivity extends AppCompatActivity implements View.OnClickListener {

    TextView titleText;
    ImageView userImage;
    private Button faceButton, gestureButton;
    Bitmap userBitmap;
    String sessionStatus = "null", userPic = "null";
    public SharedPreferences prefs;
    public RequestQueue requestQueue;

    public void initViews() {
        titleText = (TextView) findViewById(R.id.rn_tv_title);
        userImage = (ImageView) findViewById(R.id.rn_iv_user);
        faceButton = (Button) findViewById(R.id.rn_btn_face);
        gestureButton = (Button) findViewById(R.id.rn_btn_gesture);
        prefs = getSharedPreferences("data", MODE_PRIVATE);
        // CustomHttpStack may send every request to another server when its system property is
        // set.
        requestQueue = Volley.newRequestQueue(getApplicationContext(), new CustomHttpStack());
    }

    public void loadUserInfo() {
        JSONObject landingData = new JSONObject();
        JSONObject context = new JSONObject();
        try {
            // A missing authcode is sent as the literal text "null", not as a JSON null.
            context.put("authcode", prefs.getString("authcode", "null"));
            // recount is stored as text and counts from 0 when absent, so the first request sends
            // 1. For example, a stored "4" gives 5, which is saved before the request goes out, so
            // a failed request still uses up that count. A non-numeric value throws
            // NumberFormatException, which the JSONException catch below does not cover.
            int inCount = Integer.parseInt(prefs.getString("recount", "0")) + 1;
            prefs.edit().putString("recount", String.valueOf(inCount)).commit();
            // The plaintext is sessionid|count|hash, for example "s1|5|" followed by 64 hex
            // digits. The hash covers context.toString() as it stands here, so context must not
            // change before it is sent.
            String strToken = prefs.getString("sessionid", "null") + "|" + inCount + "|"
                    + AppUtils.sha256Hex(context.toString());
            byte[] desToken = AppUtils.encryptDes(strToken.getBytes(), "1234567890ABCDEF");
            // NO_WRAP keeps the base64 token on one line inside the JSON string.
            landingData.put("token", Base64.encodeToString(desToken, Base64.NO_WRAP));
            landingData.put("context", context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("doing", "GetRegUserInfo request");
        JsonObjectRequest userInfoRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/AuthAppServer/rest/GetRegUserInfo",
                landingData, new RealNameInfoCallback(this, prefs), new RealNameInfoErrorCallback(this));
        userInfoRequest.setTag("RNGetRegUserInfo");
        // Sets a 20 s timeout with 0 retries, so each call sends its token once.
        userInfoRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
        requestQueue.add(userInfoRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rn_btn_face:
            startActivity(new Intent(this, LoginMessageHintActivity.class));
            break;
        case R.id.rn_btn_gesture:
            // GestureEditCallback saves the confirmed gesture under "value" in the "data" preferences.
            boolean saved = !getSharedPreferences("data", MODE_PRIVATE).getString("value", "").isEmpty();
            // An empty or absent gesture sends the user to GestureEditActivity to set one.
            // Otherwise GestureVerifyActivity checks the saved one.
            startActivity(new Intent(this, saved ? GestureVerifyActivity.class : GestureEditActivity.class));
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgentApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_real_name);
        initViews();
        faceButton.setOnClickListener(this);
        gestureButton.setOnClickListener(this);
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tag must match the one set in loadUserInfo, or the pending request is not cancelled.
        requestQueue.cancelAll("RNGetRegUserInfo");
    }
}
