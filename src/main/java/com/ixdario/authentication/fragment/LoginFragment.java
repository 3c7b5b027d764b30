/*
 * Log list screen that pages through GetLogList with signed POST requests of 12 entries each.
 * onActivityCreated loads prefs, creates the queue and sends the first-page request through
 * loadFirstPage, then binds LogListAdapter to logs and registers for load and refresh callbacks.
 * When the list asks for more, onLoad calls loadPage while currentPage has not passed totalPages.
 * First-page and next-page requests use separate tags and listener classes, and every teardown
 * callback cancels both tags.
 */
package com.ixdario.authentication.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixdario.authentication.R;
import com.ixdario.authentication.gesture.OrderedJsonObject;
import com.ixdario.authentication.util.AppUtils;
import com.ixdario.authentication.widget.AutoListView;
import com.ixdario.authentication.widget.CustomHttpStack;
import com.ixdario.authentication.widget.LogListAdapter;
import com.ixdario.authentication.widget.OnLoadListener;
import com.ixdario.authentication.widget.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LoginFragment extends Fragment implements OnLoadListener, OnRefreshListener {

    /**
     * Created in onActivityCreated and handed to LogListAdapter there.
     */
    public List logs;
    /**
     * Compared with currentPage in onLoad. While it keeps its starting value 0, onLoad never sends
     * a request.
     */
    public int totalPages;
    public int totalLogs;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    AutoListView listView;
    LogListAdapter logAdapter;
    List logBuffer = new ArrayList();

    public String authCode = "null";
    /**
     * The page number sent by both request builders; loadFirstPage resets it to 1.
     */
    public int pageNum = 1;
    public String lastStatus = "null";

    public int currentPage = 1;

    public RequestQueue requestQueue;

    Handler handler = new LogListHandler(this);

    /**
     * Builds a context of authcode, pagenum and pagecount 12, signs it the same way loadFirstPage
     * does, and sends it tagged LFGetLogListNextPage to LogListResponseListener. The pagenum sent
     * is taken from the pageNum field. prefs, prefsEditor and requestQueue must already exist from
     * loadFirstPage.
     */
    private void loadPage(int page) {
        // Unlike the other screens, a missing authcode is sent as "111111" here, so context always
        // holds an authcode.
        authCode = prefs.getString("authcode", "111111");
        // The hash below is taken over context.toString(), so the key order that OrderedJsonObject
        // produces goes straight into the token.
        OrderedJsonObject landingData = new OrderedJsonObject();
        OrderedJsonObject context = new OrderedJsonObject();
        try {
            context.put("authcode", authCode);
            context.put("pagenum", pageNum);
            context.put("pagecount", 12);

            String sessionId = prefs.getString("sessionid", "null");
            // Every request, first page or not, advances the shared recount counter by one and
            // commits it before the token is built.
            String strCount = prefs.getString("recount", "0");
            int inCount = Integer.parseInt(strCount) + 1;
            strCount = String.valueOf(inCount);
            prefsEditor.putString("recount", strCount);
            prefsEditor.commit();

            String desKey = "1234567890ABCDEF";  // 密钥

            // Example: sessionid "s1" with recount advanced to 7 gives "s1|7|" plus the context
            // hash, which is then encrypted with desKey and Base64-encoded on one line.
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
        Log.e("doing", "GetLogList request");
        Response.Listener listener = new LogListResponseListener(this);
        Response.ErrorListener errListener = new LoginLogListErrorListener(this);
        JsonObjectRequest logListRequest;
        logListRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/AuthAppServer/rest/GetLogList",
                landingData,
                listener,
                errListener);
        logListRequest.setTag("LFGetLogListNextPage");
        logListRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
        requestQueue.add(logListRequest);
    }

    /**
     * Entry point for the list. It loads prefs, resets pageNum to 1 and creates the request queue,
     * so it must run before loadPage or any lifecycle cancel call.
     */
    private void loadFirstPage() {
        pageNum = 1;
        prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        authCode = prefs.getString("authcode", "111111");

        requestQueue = Volley.newRequestQueue(getContext(), new CustomHttpStack());
        OrderedJsonObject landingData = new OrderedJsonObject();
        OrderedJsonObject context = new OrderedJsonObject();
        try {
            context.put("authcode", authCode);
            context.put("pagenum", pageNum);
            context.put("pagecount", 12);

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
        Log.e("doing", "GetLogList request");
        Response.Listener listener = new LogListPageResponseListener(this);
        Response.ErrorListener errListener = new LogListErrorListener(this);
        JsonObjectRequest logListRequest;
        logListRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/AuthAppServer/rest/GetLogList",
                landingData,
                listener,
                errListener);
        // A separate tag lets the same cancel calls drop both kinds of request while each kind is
        // answered by its own listener.
        logListRequest.setTag("LFGetLogListFirstPage");
        logListRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
        requestQueue.add(logListRequest);
    }

    public static LoginFragment newInstance(String para) {

        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("ARGS", para);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onLoad() {
        // Same as currentPage <= totalPages. Example: currentPage 2 with totalPages 3 sends a
        // request; currentPage 4 with totalPages 3 calls resetLoadingFlag, so the list stops
        // waiting for a load.
        if  ( (currentPage < totalPages) || (currentPage == totalPages)) {
            loadPage(1);
        }else{
            listView.resetLoadingFlag();
        }

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reset before loadFirstPage, so a recreated view starts again at page 1 with an empty
        // list.
        currentPage = 1;
        logs = new ArrayList();
        loadFirstPage();

        // The adapter is built after the request is queued. Volley hands replies to the main
        // thread, which this method is running on, so the adapter exists before any reply is
        // handled.
        logAdapter = new LogListAdapter(getContext(), logs);
        listView.setAdapter(logAdapter);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        listView = (AutoListView) view.findViewById(R.id.footListView);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same cancels repeat in onPause, onStop, onDetach and onDestroy. Cancelling a tag
        // with no pending request does nothing.
        requestQueue.cancelAll("LFGetLogListFirstPage");
        requestQueue.cancelAll("LFGetLogListNextPage");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        requestQueue.cancelAll("LFGetLogListFirstPage");
        requestQueue.cancelAll("LFGetLogListNextPage");
    }

    @Override
    public void onPause() {
        super.onPause();
        requestQueue.cancelAll("LFGetLogListFirstPage");
        requestQueue.cancelAll("LFGetLogListNextPage");
    }

    @Override
    public void onStop() {
        super.onStop();

        requestQueue.cancelAll("LFGetLogListFirstPage");
        requestQueue.cancelAll("LFGetLogListNextPage");
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        if (getView() != null)
            getView().setVisibility(isVisibleToUser ? View.VISIBLE : View.GONE);
    }
}
