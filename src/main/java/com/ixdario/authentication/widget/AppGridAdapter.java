/*
 * Fills a grid with five cells, each showing the image from imageIds beside the label at the same
 * index in labels. getCount reads only imageIds, so both arrays must keep the same length and
 * order.
 */
package com.ixdario.authentication.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.authentication.R;

public class AppGridAdapter extends BaseAdapter {
	public Context context;
	public ImageView imageView;
	public TextView textView;
	public int[] imageIds = {R.mipmap.grid_hotel, R.mipmap.grid_internet_bar, R.mipmap.grid_restaurant, R.mipmap.grid_bar, R.mipmap.grid_other};
	public String[] labels = {"酒店", "网吧", "饭店", "酒吧", "其他"};
	public AppGridAdapter(Context context) {
		this.context = context;
	}
	@Override
	public int getCount() {
		return imageIds.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed image resource id, not the label.
		return imageIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A cell is inflated only when no recycled view is passed in. A recycled cell keeps
			// its tag cache, so ViewHolder returns its children without searching again.
			convertView = LayoutInflater.from(context).inflate(R.layout.app_gridview, parent, false);
		}
		imageView = (ImageView) ViewHolder.findView(convertView, R.id.app_image);
		textView = (TextView) ViewHolder.findView(convertView, R.id.app_text);
		imageView.setImageResource(imageIds[position]);
		textView.setText(labels[position]);
		return convertView;
	}
}
