/*
 * Draws its text as a left-to-right fill, blue sweeping over white across the view width over
 * duration milliseconds, and shrinks the text size to fit the width. startAnimation clears
 * startTime and posts a ProgressRunnable, which invalidates every 20 ms while progress is at most
 * 1. Each onDraw derives progress from the elapsed time. While the displayed text differs from
 * progressText, the view shows plain white text and draws no fill.
 */
package com.ixdario.authentication.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeProgressTextView extends TextView {
    /**
     * Paint and bounds are reused by fitTextSize and onDraw, so each call resets size and typeface
     * before measuring.
     */
    private Paint paint = new Paint();
    private Rect textBounds = new Rect();
    private int duration = 3000;
    private long startTime = 0;
    Runnable animationRunner = new ProgressRunnable(this);
    float progress = 0;
    /**
     * Holds the text present at construction. setProgressText keeps it and the displayed text the
     * same.
     */
    private String progressText = getText().toString();
    Handler handler = new Handler();

    public AutoResizeProgressTextView(Context context) {
        this(context, null);
    }

    public AutoResizeProgressTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeProgressTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void fitTextSize() {
        if (getWidth() == 0) {
            // Before the first layout the width is 0, leaving nothing to fit against.
            return;
        }
        float textSize = getTextSize();
        float size = getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT);
        paint.getTextBounds(progressText, 0, progressText.length(), textBounds);
        // The size shrinks by 1 sp in pixels per step until the text fits the padded width less 10
        // sp. With width 300, no padding and density 3, the text must be narrower than 270 px. The
        // size stops above 0 where no size fits.
        while (textSize > size && textBounds.width() >= (getWidth() - getPaddingLeft() - getPaddingRight() - 10 * size)) {
            textSize -= size;
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT);
            paint.getTextBounds(progressText, 0, progressText.length(), textBounds);
        }
        // Set in pixels, so the scaledDensity steps above are not scaled a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void startAnimation() {
        // A zero startTime makes the next onDraw record the start and draw at progress 0.
        startTime = 0;
        handler.post(animationRunner);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!getText().equals(progressText)) {
            setTextColor(Color.WHITE);
            return;
        }
        // A transparent colour hides TextView's own rendering, so only the gradient copy drawn
        // below shows.
        setTextColor(Color.TRANSPARENT);
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            progress = 0;
        } else {
            if (progress <= 1) {
                // Example: a duration of 3000 with 1500 ms elapsed gives 0.5. Past 1 the value is
                // clamped to 1 and stays there.
                progress = (System.currentTimeMillis() - startTime) / (float) duration;
            }
            if (progress > 1) {
                progress = 1;
            }
        }
        float width = getWidth();
        float height = getHeight();
        int[] mColor = new int[]{0xFF2599FA, 0xFFFFFFFF};
        // Both colour stops sit at progress, so the split is hard: blue up to progress times the
        // width, then white. CLAMP carries each colour to its edge.
        LinearGradient shader = new LinearGradient(0, 0, width, 0, mColor, new float[]{progress, progress},
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        paint.setTextSize(getTextSize());
        paint.setTypeface(Typeface.DEFAULT);
        paint.getTextBounds(progressText, 0, progressText.length(), textBounds);
        float x = (getWidth() - textBounds.width()) / 2f;
        // Centres the text bounds vertically. Subtracting bounds.bottom lifts the baseline by the
        // part of the text that falls below it.
        float y = (height - (height - textBounds.height()) / 2) - textBounds.bottom;
        canvas.drawText(progressText, x, y, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refitting after each layout keeps the size in step with the current width.
        fitTextSize();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setProgressText(String text) {
        com.elvetia.lib.util.Logger.debug("setProgressText: " + text);
        progressText = text;
        setText(text);
    }
}
