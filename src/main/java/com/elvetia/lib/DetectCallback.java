package com.elvetia.lib;

import java.util.List;
import java.util.Map;

/**
 * Called on the main looper through CallbackHandler. After onError, only onFaceDone, onAudioStopping
 * and onResult still arrive.
 */
public interface DetectCallback {
    void onStatus(int status);
    void onError(ErrorResult error);

    void onFaceFrames(List<byte[]> frames);



    void onFaceDone();


    void onAudioStarted();

    void onAudioFrames(List<byte[]> frames);

    void onRawData(byte[] data);

    void onAudioStopping();

    void onFaceStarted();

    void onResult(Map result);
}
