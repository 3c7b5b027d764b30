/*
 * Parses a GetLogList reply for LoginFragment. On status "10" it stores totalcount, derives the
 * page count at 12 entries per page, and appends every company/update entry to fragment.logs. It
 * then sends LogListHandler a what-1 message to end loading and redraw, and advances the paging
 * counters. Statuses "44" and "50" clear preferences and switch to NoRealNameActivity; any other
 * status leaves everything unchanged.
 */
package com.ixdario.authentication.fragment;

import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.ixdario.authentication.R;
import com.ixdario.authentication.gesture.StringPair;
import com.ixdario.authentication.ui.NoRealNameActivity;
import com.ixdario.authentication.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LogListResponseListener implements Response.Listener {
    final LoginFragment fragment;

    LogListResponseListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object o) {
        handleLogListResponse((JSONObject) o);
    }

    public void handleLogListResponse(JSONObject response) {
        Log.e("doing", "GetLogList response -> " + response.toString());
        try {
            // getString coerces a numeric status to text, so a numeric 10 still matches "10".
            fragment.lastStatus = response.getString("status");
            if (!fragment.lastStatus.equals("null")) {
                if (fragment.lastStatus.equals("10")) {
                    fragment.totalLogs = response.getInt("totalcount");
                    // The page count is rounded up. For example, 13 entries give 13 / 12 + 1 = 2
                    // pages, 36 give exactly 3, and an empty log gives 0.
                    if (fragment.totalLogs % 12 == 0)
                        fragment.totalPages = fragment.totalLogs / 12;
                    else
                        fragment.totalPages = fragment.totalLogs / 12 + 1;
                    JSONArray loglist = response.getJSONArray("loglist");
                    // The list is appended to, not replaced, so replies accumulate. A malformed
                    // entry throws and skips the message and the counters, but earlier entries
                    // remain added.
                    for (int idx = 0; idx < loglist.length(); idx++) {
                        JSONObject opInfo = (JSONObject) loglist.get(idx);
                        String company = opInfo.getString("company");
                        String update = opInfo.getString("update");
                        StringPair tmp_pair = new StringPair(company, update);
                        fragment.logs.add(tmp_pair);
                    }
                    // what = 1 tells LogListHandler to reset the loading flag, update the footer
                    // and notify the adapter. obj is the same shared list.
                    Message message = fragment.handler.obtainMessage();
                    message.what = 1;
                    message.obj = fragment.logs;
                    fragment.handler.sendMessage(message);
                    // pageNum never passes totalPages, while currentPage is incremented on every
                    // successful reply regardless.
                    if (fragment.pageNum < fragment.totalPages)
                        fragment.pageNum++;

                    fragment.currentPage++;
                } else if (fragment.lastStatus.equals("44")) {
                    AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.session_error));
                    // The synchronous clear removes the session data, including the request
                    // counter, before the switch to NoRealNameActivity.
                    fragment.prefs.edit().clear().commit();
                    fragment.startActivity(new Intent(fragment.getActivity(), NoRealNameActivity.class));
                    fragment.getActivity().finish();
                } else if (fragment.lastStatus.equals("50")) {
                    // Only this branch needs msg. A blank message, or one that is the text null,
                    // leaves the user on the current screen.
                    String errmsg = response.getString("msg");
                    if (!errmsg.equals("null") && errmsg.length() != 0) {
                        AppUtils.showToast(fragment.getContext(), errmsg);
                        fragment.prefs.edit().clear().commit();
                        fragment.startActivity(new Intent(fragment.getActivity(), NoRealNameActivity.class));
                        fragment.getActivity().finish();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
