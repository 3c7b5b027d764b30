/*
 * Feeds a list view from a list of StringPair entries, one row per entry: first goes to
 * log_company and second to log_time. The list is kept by reference, so a caller that changes it
 * must call notifyDataSetChanged to refresh the rows.
 */
package com.ixdario.authentication.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdario.authentication.R;
import com.ixdario.authentication.gesture.StringPair;

import java.util.List;

/**
 * 足迹列表: 每行一次核验, 场所名称与时间.
 */
public class LogListAdapter extends BaseAdapter {
    private final Context context;
    private final List<StringPair> logs;

    public LogListAdapter(Context context, List<StringPair> logs) {
        this.context = context;
        this.logs = logs;
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    @Override
    public Object getItem(int position) {
        return logs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the row id, so ids do not stay tied to an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates a row only when no recycled row is offered. attachToRoot is false because
            // the list view adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.log_list_item, parent, false);
        }
        StringPair pair = logs.get(position);
        ((TextView) ViewHolder.findView(convertView, R.id.log_company)).setText(pair.first);
        ((TextView) ViewHolder.findView(convertView, R.id.log_time)).setText(pair.second);
        return convertView;
    }
}
