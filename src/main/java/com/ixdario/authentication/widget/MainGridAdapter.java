package com.ixdario.authentication.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.authentication.R;

/**
 * 主页菜单宫格: 3列, 每格的宽高由宫格视图量得的宽高均分. 0 网吧查询, 3 关于.
 */
public class MainGridAdapter extends BaseAdapter {
    private static final int COLUMNS = 3;
    private final Activity activity;
    private final int cellWidth;
    private final int cellHeight;
    private final int[] imageIds = {R.mipmap.image2, R.mipmap.image1, R.mipmap.image3, R.mipmap.image5, R.mipmap.image4, R.mipmap.image5};
    private final String[] labels = {"网吧", "酒店", "饭店", "关于", "酒吧", "其他"};

    public MainGridAdapter(Activity activity, int width, int height) {
        this.activity = activity;
        int rows = (labels.length + COLUMNS - 1) / COLUMNS;
        cellWidth = width / COLUMNS;
        cellHeight = height / rows;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.app_gridview, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));
        }
        ((ImageView) ViewHolder.findView(convertView, R.id.app_image)).setImageResource(imageIds[position]);
        ((TextView) ViewHolder.findView(convertView, R.id.app_text)).setText(labels[position]);
        return convertView;
    }
}
