package com.elvetia.lib;

import java.util.List;
import java.util.Map;

/**
 * Called on the main looper through CallbackHandler. After onError, only onFaceDone, onStopping
 * and onResult still arrive.
 */
public interface DetectCallback {
    void onStatus(int status);
    void onError(ErrorResult error);

    void onFaceFrames(List<byte[]> frames);



    void onFaceDone();


    void onStarted();

    void onAudioFrames(List<byte[]> frames);

    void onRawData(byte[] data);

    void onStopping();

    void onFaceStarted();

    void onResult(Map result);
}
