/*
 * Model of one gesture node: its pixel bounds, its ImageView and its number. contains hit-tests a
 * touch point, the center methods give the midpoint of the bounds, and setState swaps the image
 * background.
 */
package com.ixdario.authentication.gesture;

import android.widget.ImageView;

import com.ixdario.authentication.R;

/**
 * One of the nine gesture nodes: its bounds in the gesture layout, its image and its number (1 to 9).
 */
public class GestureNode {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_SELECTED = 1;
    public static final int STATE_WRONG = 2;

    public final int left, right, top, bottom;
    public final ImageView image;
    public final int num;

    public GestureNode(int left, int right, int top, int bottom, ImageView image, int num) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.image = image;
        this.num = num;
    }

    public int centerX() {
        // Integer division rounds down: left 0 and right 101 give 50.
        return (left + right) / 2;
    }

    public int centerY() {
        return (top + bottom) / 2;
    }

    public boolean contains(float x, float y) {
        // Half-open bounds, so a point on an edge shared with the next node belongs to one node
        // only.
        return x >= left && x < right && y >= top && y < bottom;
    }

    public void setState(int state) {
        // Any state other than selected or wrong shows the normal image.
        image.setBackgroundResource(state == STATE_SELECTED ? R.mipmap.gesture_node_pressed
                : state == STATE_WRONG ? R.mipmap.gesture_node_wrong : R.mipmap.gesture_node_normal);
    }
}
