/*
 * Overlay that outlines the detected face on the camera preview. setFaceInfo takes the face
 * rectangle of a detection frame and redraws. onDraw treats the rectangle as fractions of the
 * frame, scales it to the view size, and mirrors it horizontally when frontal is set.
 */
package com.ixdario.livenesslib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** 预览画面上的人脸框 */
public class FaceMask extends View {
    private final Paint paint = new Paint();
    private RectF faceRect;
    private boolean frontal = false;

    public FaceMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
    }

    /** 该帧的人脸位置, null 清除人脸框 */
    public void setFaceInfo(com.megvii.livenessdetection.DetectionFrame detectionFrame) {
        faceRect = detectionFrame == null ? null : detectionFrame.getFacePos();
        invalidate();
    }

    /** 前置摄像头的画面是镜像的 */
    public void setFrontal(boolean frontal) {
        // Does not redraw by itself; the change shows at the next setFaceInfo or draw.
        this.frontal = frontal;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (faceRect == null) {
            return;
        }
        // Mirroring swaps the edges so that l stays below r. For example, left 0.2 and right 0.5
        // become 0.5 and 0.8.
        float l = frontal ? 1f - faceRect.right : faceRect.left;
        float r = frontal ? 1f - faceRect.left : faceRect.right;
        canvas.drawRect(l * getWidth(), faceRect.top * getHeight(), r * getWidth(), faceRect.bottom * getHeight(), paint);
    }
}
