/*
 * Implements FaceEngine by forwarding each call unchanged to the static methods of
 * FaceNativeEngine and returning their results. The only state it holds is the params map, which
 * init hands to the native setup. Because the native side is static, every adapter instance shares
 * one detector, and a later adapter's init, with its own params, is skipped while the detector is
 * already set up. release frees the detector and lets a later init set it up again.
 */
package com.elvetia.lib.face;

import java.util.Map;

/**
 * 适配人脸检测引擎
 */
public class FaceEngineAdapter implements FaceEngine {

    private Map params;

    public FaceEngineAdapter(Map params) {
        this.params = params;
    }

    @Override
    public int checkImageAlive(int width, int height, byte[] pixels, int rotation, float scale) {
        return FaceNativeEngine.imageAliveValid(width, height, pixels, rotation, scale);
    }

    @Override
    public int getLivingInfos(float[] out) {
        return FaceNativeEngine.getLivingInfos(out);
    }

    @Override
    public int getImageForValid(byte[][] frame, byte[][] face, int maxSize) {
        return FaceNativeEngine.getImageForValid(frame, face, maxSize);
    }

    @Override
    public void init() {
        FaceNativeEngine.init(params);
    }

    @Override
    public int aliveReset() {
        return FaceNativeEngine.aliveReset();
    }

    @Override
    public int getFaceRect(float[] out) {
        return FaceNativeEngine.getFaceRect(out);
    }

    @Override
    public int getLeftEyeRect(float[] out) {
        return FaceNativeEngine.getLeftEyeRect(out);
    }

    @Override
    public void release() {
        FaceNativeEngine.release();
    }

    @Override
    public int getRightEyeRect(float[] out) {
        return FaceNativeEngine.getRightEyeRect(out);
    }

    @Override
    public int getMouthRect(float[] out) {
        return FaceNativeEngine.getMouthRect(out);
    }
}
