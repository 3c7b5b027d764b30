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
    public String lastMessage = "null";
    public String lastUserName = "null";
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    MainGridView gridView;

    Bitmap avatarBitmap = null;
    Bitmap qrBitmap = null;
    public int pageIndex;
    public int pageSize;

    public com.a.a.s requestQueue;

    Handler handler;
    public String lastUserPic = "null";
    public String lastIdNumber = "null";
    CircleImageView avatarView;
    TextView nameView;
    ImageView qrCodeView;
    TextView timerView;

    Runnable expiryTask = new QCodeRefreshTask(this);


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
        requestQueue.a("HFGetRegUserInfo");
        requestQueue.a("HFGenerateQCode1");
        requestQueue.a("HFGenerateQCode2");
        handler.removeCallbacks(expiryTask);
        countdownTimer.cancel();
    }

    public QCodeCountdownTimer countdownTimer;
    @Override
    public void onResume() {
        super.onResume();

        handler = new HomeHandler(this);
        requestQueue = com.a.a.a.p.a(getContext(), new CustomHttpStack());
        // 宫格视图填充
        gridView.post(new ViewSizeTask(this));
        gridView.setOnItemClickListener(new MenuItemClickListener(this));

        JSONObject landingData = new JSONObject();
        JSONObject context = new JSONObject();

        prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        authCode = prefs.getString("authcode", "1111");

        try {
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

        Log.e("doing", "GenerateQCode request");
        com.a.a.y listener1 = new HomeQCodeResponseListener(this);
        com.a.a.x errListener1 = new HomeQCodeErrorListener(this);

        com.a.a.a.n QCodeRequest = new GenerateQCodeRequest(this,
                1, "https://api.example/AuthAppServer/rest/GenerateQCode",
                landingData,
                listener1,
                errListener1);
        QCodeRequest.a((Object) "HFGenerateQCode1");
        QCodeRequest.a(new com.a.a.f(20 * 1000, 0, 1.0f));
        requestQueue.a(QCodeRequest);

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

        com.a.a.y listener = new UserInfoResponseListener(this);
        com.a.a.x errorListener = new UserInfoErrorListener(this);
        com.a.a.a.n UserInfoRequest = new GetRegUserInfoRequest(this,
                1, "https://api.example/AuthAppServer/rest/GetRegUserInfo",
                landingData,
                listener,
                errorListener);
        UserInfoRequest.a((Object) "HFGetRegUserInfo");
        UserInfoRequest.a(new com.a.a.f(20 * 1000, 0, 1.0f));
        requestQueue.a(UserInfoRequest);


        countdownTimer = new QCodeCountdownTimer(this, 60000L, 1000L);
        countdownTimer.start();
        handler.postDelayed(expiryTask, 60000L);
    }

    @Override
    public void onStop() {
        super.onStop();

        requestQueue.a("HFGetRegUserInfo");
        requestQueue.a("HFGenerateQCode1");
        requestQueue.a("HFGenerateQCode2");
        handler.removeCallbacks(expiryTask);
        countdownTimer.cancel();
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        if (getView() != null)
            getView().setVisibility(isVisibleToUser ? View.VISIBLE : View.GONE);
    }
}
