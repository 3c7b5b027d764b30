/*
 * Settings screen that fetches the registered user's name, ID number, account and avatar from
 * GetRegUserInfo, and offers log-out, re-verification and refresh actions. onActivityCreated
 * builds the queue, the progress dialog and prefs, then calls loadUserInfo, which shows the dialog
 * and sends a signed POST. SetUserInfoResponseListener or SetUserInfoErrorListener then dismisses
 * the dialog and fills the public view and data fields. Every teardown callback cancels the
 * SFGetRegUserInfo and SFLogOut tags and dismisses the dialog.
 */
package com.ixdario.authentication.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SetFragment extends Fragment {

    public CircleImageView avatarView;
    public TextView nameView;
    public TextView idCardView;
    public TextView realNameView;
    public Button exitButton;
    public Button realNameButton;
    public ImageView refreshView;

    /**
     * Relies on requestQueue and progressDialog from onActivityCreated. Dismissing a dialog that
     * is already hidden has no effect.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.cancelAll("SFGetRegUserInfo");
        requestQueue.cancelAll("SFLogOut");
        progressDialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        requestQueue.cancelAll("SFGetRegUserInfo");
        requestQueue.cancelAll("SFLogOut");
        progressDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        requestQueue.cancelAll("SFGetRegUserInfo");
        requestQueue.cancelAll("SFLogOut");
        progressDialog.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        requestQueue.cancelAll("SFGetRegUserInfo");
        requestQueue.cancelAll("SFLogOut");
        progressDialog.dismiss();
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        if (getView() != null)
            getView().setVisibility(isVisibleToUser ? View.VISIBLE : View.GONE);
    }

    /**
     * Each string starts as "null", the value SetUserInfoResponseListener checks before writing a
     * field to the screen.
     */
    public String avatarUrl = "null";
    public Bitmap avatarBitmap = null;
    public String userName = "null";
    public String idNumber = "null";
    public String account = "null";
    public String authCode = "null";
    public String status = "null";
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public RequestQueue requestQueue;

    /**
     * Created in onActivityCreated, shown by loadUserInfo, and dismissed by both listeners and by
     * the lifecycle callbacks.
     */
    ProgressDialog progressDialog = null;

    public static SetFragment newInstance(String para) {
        SetFragment fragment = new SetFragment();
        Bundle args = new Bundle();
        args.putString("ARGS", para);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each call shows the dialog, bumps and commits recount, and builds the token
     * sessionId|count|hash of context, encrypted with desKey and Base64-encoded. Example: a stored
     * recount of "9" sends count 10 and leaves "10" in prefs. Requires prefs, prefsEditor,
     * progressDialog and requestQueue, all of which are set in onActivityCreated.
     */
    public void loadUserInfo() {
        progressDialog.show();

        // 构建请求JSON
        JSONObject landingData = new JSONObject();
        JSONObject context = new JSONObject();
        try {
            // authCode is read once in onActivityCreated, and a refresh reuses that value. If it
            // was "null", the context is sent empty.
            if (!authCode.equals("null")) {
                context.put("authcode", authCode);
            }
            String sessionId = prefs.getString("sessionid", "null");
            String strCount = prefs.getString("recount", "0");
            // A non-numeric recount throws NumberFormatException, which the JSONException handler
            // does not catch.
            int inCount = Integer.parseInt(strCount) + 1;
            strCount = String.valueOf(inCount);
            prefsEditor.putString("recount", strCount);
            prefsEditor.commit();

            String desKey = "1234567890ABCDEF";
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
        Response.Listener listener = new SetUserInfoResponseListener(this);
        Response.ErrorListener errorListener = new SetUserInfoErrorListener(this);
        JsonObjectRequest userInfoRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/AuthAppServer/rest/GetRegUserInfo",
                landingData,
                listener,
                errorListener);
        userInfoRequest.setTag("SFGetRegUserInfo");
        // 20-second timeout and no retries. On failure the error listener dismisses the dialog and
        // shows a network error toast.
        userInfoRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
        requestQueue.add(userInfoRequest);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: the queue, dialog, prefs and authCode must all exist before loadUserInfo,
        // which uses each of them.
        requestQueue = Volley.newRequestQueue(getContext(), new CustomHttpStack());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("请稍等...");
        progressDialog.setMessage("获取数据中...");
        // Touches outside do not close the dialog. The back key still can, because setCancelable
        // is left at its default.
        progressDialog.setCanceledOnTouchOutside(false);

        prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        authCode = prefs.getString("authcode", "null");

        loadUserInfo();

        // The buttons were found in onCreateView, which runs before this method, so they are
        // non-null here.
        exitButton.setOnClickListener(new LogOutClickListener(this));
        realNameButton.setOnClickListener(new ReRealNameClickListener(this));
        refreshView.setOnClickListener(new RefreshClickListener(this));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.set_fragment, container, false);
        avatarView = (CircleImageView) view.findViewById(R.id.userImg);
        nameView = (TextView) view.findViewById(R.id.user_name);
        idCardView = (TextView) view.findViewById(R.id.user_idcard);
        realNameView = (TextView) view.findViewById(R.id.u_name);
        exitButton = (Button) view.findViewById(R.id.btn_exit);
        realNameButton = (Button) view.findViewById(R.id.btn_realname);
        refreshView = (ImageView) view.findViewById(R.id.iv_refresh);
        return view;
    }
}
