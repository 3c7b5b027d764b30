/*
 * Opens a camera off the UI thread and hands it to the CameraPreview it was built with.
 * doInBackground picks the first front-facing camera, else the first back-facing one, and records
 * its id on the preview. onPostExecute then stores the camera and calls configure, which starts
 * the preview once the surface size is also known.
 */
package com.elvetia.lib.ui.view;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;

import com.elvetia.lib.util.Logger;

/**
 * 打开摄像头，优先使用前置摄像头
 */
class CameraOpenTask extends AsyncTask<Void, Void, Camera> {

    final CameraPreview preview;

    CameraOpenTask(CameraPreview preview) {
        this.preview = preview;
    }

    @Override
    protected Camera doInBackground(Void... params) {
        Camera camera = null;
        // When the preview already holds a camera nothing is opened; null is returned and the
        // existing camera is kept.
        if (preview.camera == null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int count = Camera.getNumberOfCameras();
            Logger.debug("----- Camera.getNumberOfCameras(): " + count);
            int id = -1;
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                Logger.debug("----- camera: " + info.facing);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    id = i;
                    break;
                }
            }

            if (id == -1) {
                for (int i = 0; i < count; i++) {
                    Camera.getCameraInfo(i, info);
                    Logger.debug("----- camera: " + info.facing);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        id = i;
                        break;
                    }
                }
            }

            if (id == -1) {
                // 无摄像头
                Log.e("CameraPreview", "无摄像头");
                // camera is still null here, so onPostExecute only calls configure, which returns
                // at once without a camera.
                return camera;
            }
            Logger.debug("Trying to open camera with new open(" + id + ")");
            try {
                camera = Camera.open(id);
                preview.cameraId = id;
            } catch (RuntimeException e) {
                // An open failure is only logged; null reaches onPostExecute the same way as when
                // no camera exists.
                Logger.error("Camera #" + id + "failed to open: " + e.getLocalizedMessage());
            }
        }
        return camera;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Camera camera) {
        // If the surface was destroyed while the camera was opening, the new camera is released at
        // once instead of being kept.
        if (preview.stopped && camera != null) {
            camera.release();
            camera = null;
        }
        if (camera != null) {
            preview.camera = camera;
        }
        preview.configure();
    }
}
