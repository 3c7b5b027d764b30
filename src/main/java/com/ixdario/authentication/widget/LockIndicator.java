/*
 * Draws a small 3 by 3 preview of a gesture pattern. A node whose number 1 to 9 appears in the
 * string given to setPath gets the pressed drawable, and every other node gets the normal one.
 * Node size and spacing come from the pressed drawable's intrinsic size.
 */
package com.ixdario.authentication.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ixdario.authentication.R;

public class LockIndicator extends View {

	private int columns = 3;
	private int rows = 3;
	private int nodeWidth = 40;
	private int nodeHeight = 40;

	private int horizontLeftSpacing = 5;
	private int verticalSpacing = 5;

	private int strokeWidth = 3;

	private Paint paint = null;

	private Drawable normalDrawable = null;
	private Drawable selectedDrawable = null;

	private String pattern = null;

	/**
	 * This constructor creates no paint or drawables, so the view measures by default and draws
	 * nothing.
	 */
	public LockIndicator(Context context) {
		super(context);
	}

	public LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);

		normalDrawable = getResources().getDrawable(
				R.mipmap.lock_pattern_node_normal);
		selectedDrawable = getResources().getDrawable(
				R.mipmap.lock_pattern_node_pressed);

		if(selectedDrawable != null) {
			nodeWidth = selectedDrawable.getIntrinsicWidth();
			nodeHeight = selectedDrawable.getIntrinsicHeight();
			// Gaps are a quarter of a node, so a 40 px node gives 10 px gaps.
			horizontLeftSpacing = nodeWidth/4;
			verticalSpacing = nodeHeight/4;

			selectedDrawable.setBounds(0, 0, nodeWidth, nodeHeight);
			normalDrawable.setBounds(0, 0, nodeWidth, nodeHeight);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (selectedDrawable != null) {
			// Example: three 40 px nodes with 10 px gaps measure 140 by 140. Rows feed the width
			// and columns the height, which matters only if they differ.
			int width  = rows * nodeHeight + verticalSpacing * (rows - 1);
			int height = columns * nodeWidth + horizontLeftSpacing * (columns - 1);
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (selectedDrawable != null && normalDrawable != null){

			for (int i = 0; i < columns; i++) {
				for (int j = 0; j < rows; j++) {
					paint.setColor(0x01000000);

					int x = j * nodeHeight + verticalSpacing * (j ) ;
					int y = i * nodeWidth + horizontLeftSpacing * (i );
					// Save and restore undo the translate, so each node is placed from the origin.
					canvas.save();
					canvas.translate(x, y);
					// Row i and column j give node number i*3 + j + 1.
					String text=String.valueOf(i*rows + (j +1 ));
					if(!TextUtils.isEmpty(pattern)){
						// Membership is a substring test, so digits may appear in any order or
						// with separators between them.
						if(pattern.indexOf(text)==-1){
							normalDrawable.draw(canvas);
						}else{
							selectedDrawable.draw(canvas);
						}
					}else{
						normalDrawable.draw(canvas);
					}
					canvas.restore();
				}
			}
		}
	}
	public void setPath(String path){
		this.pattern=path;
		this.invalidate();
	}
}
