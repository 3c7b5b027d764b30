/*
 * Home screen that, on every resume, signs and sends two POST requests, one to GenerateQCode and
 * one to GetRegUserInfo, and starts a 60-second countdown plus a delayed task. Replies go to
 * listener classes that receive this fragment and write its public fields and views; the string
 * "null" marks a field not yet filled. onPause and onStop cancel the tagged requests, the delayed
 * task and the timer. onResume rebuilds the handler, queue and timer from scratch, so each resume
 * restarts the whole cycle.
 */
package com.ixdario.authentication.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;
import com.ixdario.authentication.widget.CircleImageView;
import com.ixdario.authentication.widget.CustomHttpStack;
import com.ixdario.authentication.widget.MainGridView;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    public String authCode = "null";
    public String lastStatus = "null";
    public String qrImage = "null";
    public String lastUserName = "null";
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    MainGridView gridView;

    Bitmap avatarBitmap = null;
    Bitmap qrBitmap = null;
    /**
     * HomeHandler reads these when it builds the grid adapter, so they must hold the grid's size
     * before message 1 is handled.
     */
    public int gridWidth;
    public int gridHeight;

    public RequestQueue requestQueue;

    Handler handler;
    public String lastUserPic = "null";
    public String lastIdNumber = "null";
    CircleImageView avatarView;
    TextView nameView;
    ImageView qrCodeView;
    TextView timerView;

    /**
     * Created once with the fragment, so removeCallbacks in onPause and onStop matches the same
     * Runnable that onResume posted.
     */
    Runnable expiryTask = new QCodeRefreshTask(this);


    /**
     * Stores para under "ARGS" in the fragment arguments, which Android keeps when it recreates
     * the fragment.
     */
    public static HomeFragment newInstance(String para) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("ARGS", para);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        gridView = (MainGridView) view.findViewById(R.id.gridview);
        nameView = (TextView) view.findViewById(R.id.Uname);
        qrCodeView = (ImageView) view.findViewById(R.id.qrcode);
        avatarView = (CircleImageView) view.findViewById(R.id.imageview);
        timerView = (TextView) view.findViewById(R.id.tv_timer);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler, queue and timer used here are all created in onResume, which the lifecycle
        // runs before onPause.
        requestQueue.cancelAll("HFGetRegUserInfo");
        requestQueue.cancelAll("HFGenerateQCode");
        requestQueue.cancelAll("HFRefreshQCode");
        handler.removeCallbacks(expiryTask);
        countdownTimer.cancel();
    }

    public QCodeCountdownTimer countdownTimer;
    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on each resume. onPause has already removed the old handler's task and cancelled
        // the old queue's tagged requests.
        handler = new HomeHandler(this);
        requestQueue = Volley.newRequestQueue(getContext(), new CustomHttpStack());
        // 宫格视图填充
        gridView.post(new ViewSizeTask(this));
        gridView.setOnItemClickListener(new MenuItemClickListener(this));

        JSONObject landingData = new JSONObject();
        JSONObject context = new JSONObject();

        prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // A missing key yields the string "null", the same value tested below to leave authcode
        // out of the context.
        authCode = prefs.getString("authcode", "null");

        // The token is sessionId|count|hash of context.toString(), passed through
        // AppUtils.encryptDes with desKey and then Base64 without line breaks. Example: sessionid
        // "s1" and stored recount "4" give count 5 and plain text "s1|5|" followed by the hash.
        try {
            if (!authCode.equals("null")) {
                context.put("authcode", authCode);
            }

            String sessionId = prefs.getString("sessionid", "null");
            String strCount = prefs.getString("recount", "0");
            // The counter is bumped and committed before the token is built, so each request
            // carries a new number. Only JSONException is caught, so a non-numeric recount throws
            // NumberFormatException out of onResume.
            int inCount = Integer.parseInt(strCount) + 1;
            strCount = String.valueOf(inCount);
            prefsEditor.putString("recount", strCount);
            prefsEditor.commit();

            String desKey = "1234567890ABCDEF";  // 密钥

            String strToken = sessionId + "|" + inCount + "|";

            // The hash covers context exactly as serialised here, so context must not change after
            // this line.
            String strHash = AppUtils.sha256Hex(context.toString());
            strToken += strHash;
            byte[] desToken = AppUtils.encryptDes(strToken.getBytes(), desKey);
            strToken = Base64.encodeToString(desToken, Base64.NO_WRAP);

            landingData.put("token", strToken);
            landingData.put("context", context);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("doing", "GenerateQCode request");
        Response.Listener listener1 = new HomeQCodeResponseListener(this);
        Response.ErrorListener errListener1 = new HomeQCodeErrorListener(this);

        JsonObjectRequest QCodeRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/AuthAppServer/rest/GenerateQCode",
                landingData,
                listener1,
                errListener1);
        QCodeRequest.setTag("HFGenerateQCode");
        // 20-second timeout and zero retries: a slow or failed request is reported once to the
        // error listener and not resent.
        QCodeRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
        requestQueue.add(QCodeRequest);

        // Second request, with a fresh context, a fresh token and another counter bump. After one
        // resume, recount has grown by two, e.g. from 4 to 6.
        try {
            landingData = new JSONObject();
            context = new JSONObject();
            if (!authCode.equals("null")) {
                context.put("authcode", authCode);
            }

            String sessionId = prefs.getString("sessionid", "null");
            String strCount = prefs.getString("recount", "0");

            int inCount = Integer.parseInt(strCount) + 1;
            strCount = String.valueOf(inCount);
            prefsEditor.putString("recount", strCount);
            prefsEditor.commit();

            String desKey = "1234567890ABCDEF";  // 密钥

            String strToken = sessionId + "|" + inCount + "|";

            String strHash = AppUtils.sha256Hex(context.toString());
            strToken += strHash;
            byte[] desToken = AppUtils.encryptDes(strToken.getBytes(), desKey);
            strToken = Base64.encodeToString(desToken, Base64.NO_WRAP);

            landingData.put("token", strToken);
            landingData.put("context", context);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("doing", "GetRegUserInfo request");

        Response.Listener listener = new UserInfoResponseListener(this);
        Response.ErrorListener errorListener = new UserInfoErrorListener(this);
        JsonObjectRequest UserInfoRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/AuthAppServer/rest/GetRegUserInfo",
                landingData,
                listener,
                errorListener);
        UserInfoRequest.setTag("HFGetRegUserInfo");
        UserInfoRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
        requestQueue.add(UserInfoRequest);


        // The timer runs 60000 ms in 1000 ms steps. expiryTask is posted for the same 60000 ms, so
        // it runs at about the time the countdown ends.
        countdownTimer = new QCodeCountdownTimer(this, 60000L, 1000L);
        countdownTimer.start();
        handler.postDelayed(expiryTask, 60000L);
    }

    @Override
    public void onStop() {
        super.onStop();

        requestQueue.cancelAll("HFGetRegUserInfo");
        requestQueue.cancelAll("HFGenerateQCode");
        requestQueue.cancelAll("HFRefreshQCode");
        handler.removeCallbacks(expiryTask);
        countdownTimer.cancel();
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        // Same rule as the other tabs: the root view is GONE while the fragment is not shown, and
        // nothing happens while there is no view yet.
        if (getView() != null)
            getView().setVisibility(isVisibleToUser ? View.VISIBLE : View.GONE);
    }
}
