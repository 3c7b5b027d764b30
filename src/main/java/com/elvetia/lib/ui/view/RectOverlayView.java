/*
 * Draws stroked rectangles for the face and, optionally, the eyes and mouth over the camera
 * preview. setRects replaces all four rectangles together and onDraw reads them under the same
 * lock, so a draw never mixes two sets. Once run is called, the view invalidates itself every 100
 * ms through its Handler until it is detached, so new rectangles appear without callers
 * invalidating it.
 */
package com.elvetia.lib.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;

import com.elvetia.lib.face.FaceRect;
import com.elvetia.lib.util.Logger;

/**
 * This class extends View and renders the found faces on a canvas.
 *
 * 绘制人脸的活体检测框
 */
class RectOverlayView extends View implements Runnable {

    private FaceRect faceRect;

    private FaceRect leftEyeRect;

    private FaceRect rightEyeRect;

    private FaceRect mouthRect;

    private Paint paint;

    private Handler handler;

    /**
     * Zero-length array used only as the monitor shared by setRects and onDraw.
     */
    private byte[] lock;

    /** 检测结果辅助框颜色 */
    public int color;

    private Context context;

    public boolean drawFace;

    /**
     * Off unless set; CameraPreview sets only drawFace, so the eye and mouth boxes stay hidden
     * there.
     */
    public boolean drawExtras;

    RectOverlayView(Context context) {
        super(context);
        this.context = context;
        this.paint = new Paint();
        // A Handler built with no arguments posts to the looper of the constructing thread, where
        // run and invalidate then execute.
        this.handler = new Handler();
        this.lock = new byte[0];
    }

    public void setRects(FaceRect face, FaceRect leftEye, FaceRect rightEye, FaceRect mouth) {
        synchronized (lock) {
            faceRect = face;
            leftEyeRect = leftEye;
            rightEyeRect = rightEye;
            mouthRect = mouth;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (lock) {
            Logger.verbose("onDraw() " + faceRect);
            if (drawFace && faceRect != null) {
                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                // The stroke is 2 density-independent pixels, for example 6 px at density 3.
                paint.setStrokeWidth(2
                        * context.getResources().getDisplayMetrics().density);
                canvas.drawRect(faceRect.left, faceRect.top, faceRect.right, faceRect.bottom,
                        paint);
            }
            if (drawExtras) {
                if (leftEyeRect != null) {
                    paint.setColor(color);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2
                            * context.getResources().getDisplayMetrics().density);
                    canvas.drawRect(leftEyeRect.left, leftEyeRect.top, leftEyeRect.right,
                            leftEyeRect.bottom, paint);
                }

                if (rightEyeRect != null) {
                    paint.setColor(color);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2
                            * context.getResources().getDisplayMetrics().density);
                    canvas.drawRect(rightEyeRect.left, rightEyeRect.top, rightEyeRect.right,
                            rightEyeRect.bottom, paint);
                }

                if (mouthRect != null) {
                    paint.setColor(color);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2
                            * context.getResources().getDisplayMetrics().density);
                    canvas.drawRect(mouthRect.left, mouthRect.top, mouthRect.right,
                            mouthRect.bottom, paint);
                }
            }
        }
    }

    @Override
    public void run() {
        // 每隔100毫秒重绘一次
        invalidate();
        // Reposts itself, so a single run call starts a loop that lasts until onDetachedFromWindow
        // removes it.
        handler.postDelayed(this, 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(this);
    }
}
