/*
 * Draws the drawable's bitmap as a disc. It scales the picture to cover the circle, centres it in
 * the padded area and paints it through a shader, so only the disc is filled. Drawables that are
 * not bitmaps, or have no bitmap, fall back to ImageView's normal drawing.
 */
package com.ixdario.authentication.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: 图片按中心裁剪后画在内切圆里.
 */
public class CircleImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The smaller content side sets the diameter, so a 300x200 area gets a circle of radius
        // 100.
        float radius = Math.min(width, height) / 2f;
        // 缩放到能铺满圆的大小, 居中
        float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        matrix.setScale(scale, scale);
        // For a 200x200 content area with no padding and a 400x300 bitmap: radius is 100 and scale
        // is max(0.5, 0.667) = 0.667. The scaled size is 267x200, offset (-33.3, 0), so about 33
        // px are cut from each side.
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // A new shader is built on every draw, so a changed drawable or view size always shows.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // super.onDraw is skipped on this path, so ImageView's scaleType and image matrix do not
        // apply.
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
