/*
 * Lays out nine node images in a 3 by 3 grid whose cells are one third of the screen width, and
 * pairs it with a GestureDrawView that gets the same node list. Each node is inset by cellSize /
 * padding on every side. initNodes and onLayout use the same formula, so node bounds and the drawn
 * images match. setParentView adds the drawing view first and this layout second, both sized as a
 * square of screen width.
 */
package com.ixdario.authentication.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdario.authentication.R;
import com.ixdario.authentication.gesture.GestureNode;
import com.ixdario.authentication.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GestureLayout extends ViewGroup {

	// 各个点的位置信息
	private List nodes;
	// 每一列之间的距离，也是每个宫格的大小
	private int cellSize;
	// 控制宫格距边缘的空间比例
	private int padding = 6;
	// 屏幕尺寸，宽度用作整个GestureLayout的大小
	private int[] screenSize;
	private Context context;
	private boolean showPath;
	private GestureDrawView lockHelper;

	public GestureLayout(Context context, boolean showPath, String filePath,
                         GestureCallback listener) {
		super(context);
		screenSize = AppUtils.getScreenSize(context);
		// Example: a width of 1080 gives cellSize 360. With padding 6 each node is inset 60, so
		// node 5 spans 420 to 660 on both axes.
		cellSize = screenSize[0] / 3;
		nodes = new ArrayList();

		this.context = context;
		this.showPath = showPath;

		// 初始化所有点的位置信息
		initNodes();

		// The nodes are built first, since the drawing view receives the filled list.
		lockHelper = new GestureDrawView(context, nodes, showPath,
				filePath, listener);
	}

	private void initNodes() {
		for (int i = 0; i < 9; i++) {
			ImageView img = new ImageView(context);
			img.setBackgroundResource(R.mipmap.gesture_node_normal);
			addView(img);
			invalidate();

			// 计算第i个宫格的四个点值
			int m = i / 3;
			int n = i % 3;
			int left = n * cellSize + cellSize / padding;
			int top = m * cellSize + cellSize / padding;
			int right = n * cellSize + cellSize - cellSize / padding;
			int bottom = m * cellSize + cellSize - cellSize / padding;

			// Arguments run left, right, top, bottom, and node numbers run 1 to 9 row by row.
			GestureNode node = new GestureNode(left, right, top, bottom, img,
					i + 1);
			nodes.add(node);
		}
	}

	/**
	 * 设置手势绘制视图的延迟时间
	 *
	 * @param millis
	 */
	public void clearDrawLines(long millis) {
		// Only passes the delay on to the drawing view.
		lockHelper.setDelayMillis(millis);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);

			int m = i / 3;
			int n = i % 3;
			int left = n * cellSize + cellSize / padding;
			int top = m * cellSize + cellSize / padding;
			int right = n * cellSize + cellSize - cellSize / padding;
			int bottom = m * cellSize + cellSize - cellSize / padding;
			child.layout(left, top, right, bottom);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	public void setParentView(ViewGroup parent) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				screenSize[0], screenSize[0]);
		setLayoutParams(params);
		lockHelper.setLayoutParams(params);
		parent.addView(lockHelper);
		// Added after the drawing view, so the node images sit above the drawn lines.
		parent.addView(this);
	}
}
