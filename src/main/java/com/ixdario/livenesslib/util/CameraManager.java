/*
 * Wraps the android.hardware.Camera API for a front-facing preview. openCamera finds and opens the
 * first front camera, picks a preview size and sets the display orientation. startPreview and
 * setPreviewCallback then act on that camera, and closeCamera stops and releases it. These methods
 * do nothing while no camera is open. The chosen preview size is kept so getLayoutParams can size
 * the preview view.
 */
package com.ixdario.livenesslib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.IOException;

/** 前置摄像头 */
public class CameraManager {
    public Camera camera;
    /**
     * Stays 1 until openCamera finds a front camera. getCameraAngle reads it even when no camera
     * is open.
     */
    public int cameraId = 1;
    /**
     * The 640x480 defaults remain when no preview size is chosen.
     */
    private int previewWidth = 640;
    private int previewHeight = 480;

    /** 打开前置摄像头, 预览尺寸取最接近 640x480 的; 失败返回 null */
    public Camera openCamera(Activity activity) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    camera = Camera.open(i);
                    break;
                }
            }
            // Without a front camera the method returns null; there is no fallback to a back
            // camera.
            if (camera == null) {
                return null;
            }
            Camera.Parameters params = camera.getParameters();
            Camera.Size best = null;
            for (Camera.Size size : params.getSupportedPreviewSizes()) {
                // Picks the size closest by pixel area, not by aspect ratio. For example, 720x480
                // (off by 38400) beats 800x600 (off by 172800). On a tie, the earlier size stays.
                if (best == null || Math.abs(size.width * size.height - 640 * 480)
                        < Math.abs(best.width * best.height - 640 * 480)) {
                    best = size;
                }
            }
            if (best != null) {
                params.setPreviewSize(best.width, best.height);
                camera.setParameters(params);
                previewWidth = best.width;
                previewHeight = best.height;
            }
            camera.setDisplayOrientation(getCameraAngle(activity));
            return camera;
        } catch (RuntimeException e) {
            e.printStackTrace();
            camera = null;
            return null;
        }
    }

    public void startPreview(SurfaceTexture texture) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (IOException e) {
            // On failure the preview is not started, and the caller is not told.
            e.printStackTrace();
        }
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    /** 画面需顺时针转过的角度 */
    public int getCameraAngle(Context context) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = rotation * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the angle is subtracted from 360. With orientation
            // 270 and rotation 0 this gives 90. For a back camera with orientation 90 and a
            // rotation of 90°, the line below gives 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** 竖屏时预览的宽为屏宽, 高按预览的比例 */
    public RelativeLayout.LayoutParams getLayoutParams() {
        int width = ScreenUtil.screenWidth;
        // Preview sizes are landscape, so width and height swap for portrait. A 1080 px screen
        // with a 640x480 preview gives a height of 1440.
        int height = width * previewWidth / previewHeight;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }

    public void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            // The callback is cleared before release so no more frames reach it.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }
}
