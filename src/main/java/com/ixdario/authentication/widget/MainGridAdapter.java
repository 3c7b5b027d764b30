/*
 * Fills the home menu grid with six fixed icon-and-label cells. It sizes each cell so the grid
 * exactly fills the width and height passed in; super.getView builds each cell by position from
 * imageIds and labels.
 */
package com.ixdario.authentication.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.ixdario.authentication.R;

/**
 * 主页菜单宫格: 3列, 每格的宽高由宫格视图量得的宽高均分. 0 网吧查询, 3 关于.
 */
public class MainGridAdapter extends AppGridAdapter {
    private static final int COLUMNS = 3;
    private final int cellWidth;
    private final int cellHeight;

    public MainGridAdapter(Activity activity, int width, int height) {
        super(activity);
        imageIds = new int[]{R.mipmap.grid_internet_bar, R.mipmap.grid_hotel, R.mipmap.grid_restaurant, R.mipmap.grid_other, R.mipmap.grid_bar, R.mipmap.grid_other};
        labels = new String[]{"网吧", "酒店", "饭店", "关于", "酒吧", "其他"};
        // Ceiling division: 6 labels over 3 columns give 2 rows, and 7 would give 3.
        int rows = (labels.length + COLUMNS - 1) / COLUMNS;
        // For example, 1080x900 gives 360x450 cells. Integer division leaves any remainder pixels
        // unused.
        cellWidth = width / COLUMNS;
        cellHeight = height / rows;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Layout params are set only when convertView is null, that is, on a newly made cell.
        if (convertView == null) {
            view.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));
        }
        return view;
    }
}
