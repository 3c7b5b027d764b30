/*
 * Applies log-list results to LoginFragment's list view, keyed by the message's what code. The
 * no-argument Handler constructor binds it to the Looper of the thread that creates it.
 */
package com.ixdario.authentication.fragment;

import android.os.Handler;
import android.os.Message;

import com.ixdario.authentication.gesture.StringPair;

import java.util.List;

class LogListHandler extends Handler {
    final LoginFragment fragment;

    LogListHandler(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every branch expects obj to be a list of company/update pairs. The response listeners
        // send fragment.logs itself, so the assignments below usually reassign the same list.
        List<StringPair> pairs = (List<StringPair>) msg.obj;
        switch (msg.what) {
            // Code 0 restamps the update time, empties logBuffer and swaps in the list, but it
            // does not notify the adapter.
            case 0:
                fragment.listView.refreshLastUpdateTime();
                fragment.logBuffer.clear();
                fragment.logs = pairs;
                break;
            // Codes 1 and 10 are handled identically. Each ends the loading state, sets the footer
            // from loaded count versus totalLogs, and redraws the rows.
            case 1:
                fragment.listView.resetLoadingFlag();
                fragment.logs = pairs;
                fragment.listView.setFooterState(fragment.logs.size(), fragment.totalLogs);
                fragment.logAdapter.notifyDataSetChanged();
                break;
            case 10:
                fragment.listView.resetLoadingFlag();
                fragment.logs = pairs;
                fragment.listView.setFooterState(fragment.logs.size(), fragment.totalLogs);
                fragment.logAdapter.notifyDataSetChanged();
                break;
            default:
        }
    }
}
