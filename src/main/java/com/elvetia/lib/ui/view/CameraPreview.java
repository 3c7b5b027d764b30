/*
 * Shows the camera preview on a SurfaceView and serves its frames to a detector through
 * FrameSource. Surface callbacks drive the life cycle: surfaceCreated starts an asynchronous
 * camera open, surfaceChanged records the view size, and configure runs once both a camera and a
 * size exist, choosing the preview size, orientation and layout, adding a rectangle overlay and
 * starting the preview. Preview callbacks copy frames into a two-frame queue while detection is
 * on, and getVideoFrame drains it under the queue's lock. updateResults scales detector rectangles
 * into view pixels for the overlay, and surfaceDestroyed releases the camera.
 */
package com.elvetia.lib.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elvetia.lib.face.FaceRect;
import com.elvetia.lib.face.FrameSource;
import com.elvetia.lib.face.VideoFrame;
import com.elvetia.lib.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CameraPreview extends SurfaceView
        implements Camera.PreviewCallback, SurfaceHolder.Callback, FrameSource {
    /**
     * 系统摄像头
     */
    Camera camera;
    /**
     * 当前打开的摄像头编号
     */
    int cameraId = -1;
    /**
     * 视频预览宽
     */
    protected int previewWidth;
    /**
     * 视频预览高
     */
    protected int previewHeight;
    private SurfaceHolder holder;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Rotation given to setDisplayOrientation and stamped on each queued frame; -1 until configure
     * runs.
     */
    private int displayOrientation = -1;
    /**
     * Multiplier from detector coordinates to view pixels, set in configure to the displayed width
     * divided by 300; 0 until then.
     */
    private float scale = 0;
    /**
     * 页面构建阶段，完成摄像机设置后为true
     */
    private boolean previewing = false;
    /**
     * Frames are queued only while this is true; startDetection sets it, stopDetection and stop
     * clear it.
     */
    private boolean detecting = false;
    /**
     * Set by stop and cleared by start; CameraOpenTask reads it to release a camera that finished
     * opening after the surface was gone.
     */
    boolean stopped = false;
    /**
     * detecting=true, finishRequested=false 时采集预览帧放入队列
     * finishRequested=true 后不再采集，队列为空时返回空帧
     */
    private boolean finishRequested = false;
    /**
     * 视频预览缓冲区
     */
    private byte[] previewBuffer;
    private Context context;

    /**
     * Holds at most two VideoFrame copies, oldest first; every access locks the list itself.
     */
    private final ArrayList frameQueue;
    private RectOverlayView overlay;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.holder = getHolder();
        this.holder.addCallback(this);
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.frameQueue = new ArrayList();
    }

    /**
     * Among sizes within 0.1 of the target aspect ratio, picks the one whose height is closest to
     * targetHeight; if none qualify, takes the closest height over all sizes, with ties going to
     * the closest width. For a 1920x1080 target (1.78), 640x480 (1.33) is skipped and 1280x720
     * (1.78) wins. A null list gives null.
     */
    private Camera.Size chooseSize(List sizes, int targetWidth, int targetHeight) {
        Camera.Size best = null;
        if (sizes == null) {
            return best;
        }
        double ratio = (double) targetWidth / targetHeight;
        double minHeightDiff = Double.MAX_VALUE;
        for (Iterator iter = sizes.iterator(); iter.hasNext(); ) {
            Camera.Size size = (Camera.Size) iter.next();
            double sizeRatio = (double) size.width / size.height;
            if (Math.abs(sizeRatio - ratio) > 0.1) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minHeightDiff) {
                best = size;
                minHeightDiff = Math.abs(size.height - targetHeight);
            }
        }
        if (best == null) {
            minHeightDiff = Double.MAX_VALUE;
            double minWidthDiff = Double.MAX_VALUE;
            for (Iterator iter = sizes.iterator(); iter.hasNext(); ) {
                Camera.Size size = (Camera.Size) iter.next();
                if (Math.abs(size.height - targetHeight) < minHeightDiff) {
                    best = size;
                    minHeightDiff = Math.abs(size.height - targetHeight);
                    minWidthDiff = Math.abs(size.width - targetWidth);
                } else if (Math.abs(size.height - targetHeight) == minHeightDiff
                        && Math.abs(size.width - targetWidth) < minWidthDiff) {
                    best = size;
                    minWidthDiff = Math.abs(size.width - targetWidth);
                }
            }
        }
        return best;
    }

    /**
     * Turns an [x, y, width, height] array into view coordinates by multiplying by scale, and
     * gives null unless there are exactly four values and a positive width. With scale 3.6, {100,
     * 50, 80, 90} becomes left 360, top 180, right 648, bottom 504.
     */
    private FaceRect toRect(float[] src) {
        FaceRect face = null;
        if (src.length == 4 && !(src[2] <= 0)) {
            face = new FaceRect();
            face.left = src[0] * scale;
            face.top = src[1] * scale;
            face.right = (src[0] + src[2]) * scale;
            face.bottom = (src[1] + src[3]) * scale;
        }
        return face;
    }

    private void openCamera() {
        new CameraOpenTask(this).execute();
    }

    final void configure() {
        // Whichever comes last, the opened camera or the measured surface, triggers the real work;
        // previewing blocks a repeat until stop clears it.
        if (previewing || camera == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List sizes = parameters.getSupportedPreviewSizes();
        List foci = parameters.getSupportedFocusModes();
        if (foci.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            // 自动对焦
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        boolean swapped = false;
        int orientation = ((WindowManager) (context.getSystemService(Context.WINDOW_SERVICE)))
                .getDefaultDisplay().getRotation();
        switch (orientation) {
            case Surface.ROTATION_0:
                swapped = true;
                break;
            case Surface.ROTATION_90:
                swapped = false;
                break;
            case Surface.ROTATION_180:
                swapped = true;
                break;
            case Surface.ROTATION_270:
                swapped = false;
                break;
        }

        Camera.Size size = null;
        // In ROTATION_0 and ROTATION_180 the view's width and height are swapped before they are
        // matched against preview sizes.
        if (swapped) {
            size = chooseSize(sizes, viewHeight, viewWidth);
        } else {
            size = chooseSize(sizes, viewWidth, viewHeight);
        }
        parameters.setPreviewSize(size.width, size.height);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (orientation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int displayRotation = 0;
        // Front cameras mirror the image, so the sum is inverted: a front sensor at 270 with the
        // display at 0 gives (270+0)%360=270, then (360-270)%360=90, while a back sensor at 90
        // with the display at 0 gives 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayRotation = (info.orientation + degrees) % 360;
            displayRotation = (360 - displayRotation) % 360;
        } else {
            displayRotation = (info.orientation - degrees + 360) % 360;
        }
        displayOrientation = displayRotation;
        camera.setDisplayOrientation(displayOrientation);
        camera.setParameters(parameters);
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        previewWidth = parameters.getPreviewSize().width;
        previewHeight = parameters.getPreviewSize().height;
        // The overlay lies over this view in the same FrameLayout and redraws itself every 100 ms.
        if (overlay == null) {
            overlay = new RectOverlayView(context);
            overlay.color = Color.GREEN;
            overlay.drawFace = true;
            // The parent must be a FrameLayout or the cast throws; the overlay goes just above
            // this view so it draws over the preview.
            FrameLayout parent = (FrameLayout) getParent();
            parent.addView(overlay, parent.indexOfChild(this) + 1);
            overlay.run();
        }
        // The preview is laid out upright, previewHeight wide and previewWidth tall. If the view
        // is relatively wider, the width fills the view and the taller height is centered
        // vertically; otherwise the height fills and the width is centered. A 1080x1920 view with
        // a 1280x720 preview gives 0.5625 >= 0.5625, so the layout is 1080x1920 and scale is 3.6.
        if ((float) viewWidth / viewHeight >= (float) previewHeight / previewWidth) {
            scale = (float) viewWidth / 300;
            FrameLayout.LayoutParams layer = new FrameLayout.LayoutParams(viewWidth,
                    viewWidth * previewWidth / previewHeight, Gravity.CENTER_VERTICAL);
            setLayoutParams(layer);
            if (overlay != null) {
                overlay.setLayoutParams(layer);
            }
        } else {
            scale = (float) viewHeight * previewHeight / previewWidth / 300;
            FrameLayout.LayoutParams layer = new FrameLayout.LayoutParams(
                    viewHeight * previewHeight / previewWidth, viewHeight, Gravity.CENTER_HORIZONTAL);
            setLayoutParams(layer);
            if (overlay != null) {
                overlay.setLayoutParams(layer);
            }
        }

        int previewFormat = parameters.getPreviewFormat();
        // One buffer holds a whole frame: width times height times bits per pixel over 8, so
        // 1280x720 at 12 bits is 1,382,400 bytes.
        int bufferSize = previewWidth * previewHeight *
                ImageFormat.getBitsPerPixel(previewFormat) / 8;
        Logger.debug(" size: " + bufferSize);
        previewBuffer = new byte[bufferSize];
        camera.addCallbackBuffer(previewBuffer);
        camera.setPreviewCallbackWithBuffer(this);
        previewing = true;
        camera.startPreview();
    }

    /**
     * Acts only when no camera is held. The flags are reset at once, before the asynchronous open
     * finishes, so a stop in between sets stopped again and CameraOpenTask releases the late
     * camera.
     */
    private void start() {
        if (camera == null) {
            Logger.debug("-------- start() --------");
            openCamera();
            finishRequested = false;
            stopped = false;
        }
    }

    /**
     * Guarded by stopped, so a second call does nothing; clearing previewing lets configure run
     * again after the next start, and queued frames are dropped.
     */
    private void stop() {
        if (!stopped) {
            Logger.debug("-------- stop() --------");
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            detecting = false;
            previewing = false;
            stopped = true;
            synchronized (frameQueue) {
                frameQueue.clear();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // 修改页面展示比例
        configure();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (this.camera != null) {
            // The single buffer goes back to the camera on every callback, even for frames that
            // are not used, because with setPreviewCallbackWithBuffer the camera delivers no
            // further frames without a free buffer.
            this.camera.addCallbackBuffer(previewBuffer);
        }
        if (!detecting || finishRequested || stopped) {
            return;
        }

        // 将采集到的帧放入队列，最多缓存两帧
        synchronized (frameQueue) {
            // When the queue is full the new frame is dropped; queued frames are never replaced.
            if (frameQueue.size() < 2) {
                VideoFrame frame = new VideoFrame(previewHeight, previewWidth,
                        displayOrientation, 300, data, false);
                frameQueue.add(frame);
            }
        }
    }

    @Override
    public void startDetection() {
        this.detecting = true;
    }

    @Override
    public void updateResults(float[] face, float[] left, float[] right, float[] mouth) {
        FaceRect faceRect = null;
        FaceRect leftEyeRect = null;
        FaceRect rightEyeRect = null;
        FaceRect mouthRect = null;
        // Results that arrive before configure creates the overlay are dropped; face[2] is the
        // face width, and when no face is found the eye and mouth boxes stay null and are not
        // drawn.
        if (overlay != null) {
            faceRect = toRect(face);
            if (face[2] > 0) {
                leftEyeRect = toRect(left);
                rightEyeRect = toRect(right);
                mouthRect = toRect(mouth);
            }
            overlay.setRects(faceRect, leftEyeRect, rightEyeRect, mouthRect);
        }
    }

    @Override
    public void clearFrames() {
        synchronized (frameQueue) {
            frameQueue.clear();
        }
    }

    @Override
    public void requestFinish() {
        // Only stops new frames from being queued; frames already queued are still handed out
        // before empty frames begin.
        this.finishRequested = true;
    }

    @Override
    public void stopDetection() {
        this.detecting = false;
    }

    @Override
    public VideoFrame getVideoFrame() {
        // After stop, an empty frame is returned without touching the queue.
        if (stopped) {
            return new VideoFrame(true);
        }
        VideoFrame frame = null;
        // 从队列中获取帧数据
        synchronized (frameQueue) {
            // The oldest queued frame comes out first; with the queue empty, an empty frame after
            // requestFinish marks the end, and null otherwise means no frame is ready yet.
            if (frameQueue.size() > 0) {
                frame = (VideoFrame) frameQueue.remove(0);
            } else {
                if (finishRequested) {
                    frame = new VideoFrame(true);
                }
            }
        }
        return frame;
    }
}
