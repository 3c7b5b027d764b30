/*
 * Tracks one touch stroke over a fixed list of GestureNode hit areas. It marks each node selected
 * the first time the finger enters it and keeps the visit order in passed. That order, joined as
 * node numbers, is the gesture string, so the nodes' num values decide what is saved or compared.
 * passed and the node states are shared by touch handling, drawing and the delayed clear task,
 * which all run on the UI thread.
 */
package com.ixdario.authentication.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.ixdario.authentication.gesture.GestureNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the line through the nodes a finger passes. When the finger lifts, input mode hands the
 * node numbers to onGestureInput; check mode compares them with the saved gesture and calls
 * onSuccess or onFailure. The drawing stays until setDelayMillis clears it, or a new touch starts.
 */
public class GestureDrawView extends View {

    private final List<GestureNode> nodes;
    private final boolean checkMode;
    /**
     * Used only in check mode and compared by exact string equality. A null value makes every
     * check fail.
     */
    private final String savedPath;
    private final GestureCallback callback;
    private final List<GestureNode> passed = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * True from ACTION_DOWN until ACTION_UP. It controls the line that follows the finger in
     * onDraw.
     */
    private boolean drawing;
    private float touchX, touchY;

    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            clearPath();
        }
    };

    public GestureDrawView(Context context, List<GestureNode> nodes, boolean checkMode, String savedPath,
                           GestureCallback callback) {
        super(context);
        this.nodes = nodes;
        this.checkMode = checkMode;
        this.savedPath = savedPath;
        this.callback = callback;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
    }

    /** Clears the drawn line and the node states after the given delay. */
    public void setDelayMillis(long millis) {
        // Removing first keeps at most one pending clear, so the latest delay wins.
        removeCallbacks(clearTask);
        postDelayed(clearTask, millis);
    }

    private void clearPath() {
        for (GestureNode node : nodes) {
            node.setState(GestureNode.STATE_NORMAL);
        }
        passed.clear();
        invalidate();
    }

    private String path() {
        StringBuilder path = new StringBuilder();
        for (GestureNode node : passed) {
            // For example, nodes numbered 1, 5 and 9 visited in that order give "159".
            path.append(node.num);
        }
        return path.toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels a pending clear so it cannot wipe the new stroke while it is drawn.
                removeCallbacks(clearTask);
                clearPath();
                drawing = true;
                // Resets to blue, because a failed check left the paint red.
                paint.setColor(Color.parseColor("#3f9bef"));
                // fall through: the first node is picked up like the following ones
            case MotionEvent.ACTION_MOVE:
                for (GestureNode node : nodes) {
                    // Each node is taken at most once. Only touch samples that land inside a node
                    // count, so a fast move can pass over a node without selecting it.
                    if (node.contains(touchX, touchY) && !passed.contains(node)) {
                        node.setState(GestureNode.STATE_SELECTED);
                        passed.add(node);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift with no node passed, or one without a matching down, gives no callback.
                if (!drawing || passed.isEmpty()) {
                    drawing = false;
                    break;
                }
                drawing = false;
                String path = path();
                if (!checkMode) {
                    callback.onGestureInput(path);
                } else if (path.equals(savedPath)) {
                    callback.onSuccess();
                } else {
                    // The red line and wrong states stay until setDelayMillis clears them or a new
                    // touch starts.
                    paint.setColor(Color.parseColor("#c70c1e"));
                    for (GestureNode node : passed) {
                        node.setState(GestureNode.STATE_WRONG);
                    }
                    callback.onFailure();
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps the view receiving the MOVE and UP events of the stroke.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 1; i < passed.size(); i++) {
            canvas.drawLine(passed.get(i - 1).centerX(), passed.get(i - 1).centerY(),
                    passed.get(i).centerX(), passed.get(i).centerY(), paint);
        }
        if (drawing && !passed.isEmpty()) {
            GestureNode last = passed.get(passed.size() - 1);
            // The line to the finger is drawn only while the stroke is in progress.
            canvas.drawLine(last.centerX(), last.centerY(), touchX, touchY, paint);
        }
    }
}
