/*
 * Declares a frame source: detection start, finish and stop control, frame retrieval, and a
 * callback for detected rectangles.
 */
package com.elvetia.lib.face;

/**
 * 用来获取视频帧
 */
public interface FrameSource {

    void startDetection();

    void updateResults(float[] faceRect, float[] leftEyeRect,
                       float[] rightEyeRect, float[] mouthRect);

    void clearFrames();

    void requestFinish();

    void stopDetection();

    VideoFrame getVideoFrame();
}
