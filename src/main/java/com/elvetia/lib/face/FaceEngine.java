/*
 * Declares the face engine contract: init and release, per-frame liveness checks, liveness and
 * frame retrieval, and face, eye and mouth rectangles filled into caller arrays.
 */
package com.elvetia.lib.face;

/**
 * 封装人脸检测引擎的调用
 */
public interface FaceEngine {

    int checkImageAlive(int width, int height, byte[] data, int rotation, float scale);

    int getLivingInfos(float[] out);

    int getImageForValid(byte[][] frame, byte[][] face, int maxSize);

    void init();

    int aliveReset();

    int getFaceRect(float[] out);

    int getLeftEyeRect(float[] out);

    void release();

    int getRightEyeRect(float[] out);

    int getMouthRect(float[] out);
}
