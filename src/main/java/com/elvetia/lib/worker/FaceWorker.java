/*
 * Base class for one face liveness session: subclasses supply the frame source and face engine,
 * and receive frame results, the final result map, the best image and lifecycle callbacks.
 * startWorking creates both, starts detection, opens a file sink and launches FaceThread, which
 * reads these package fields directly. startCollecting begins the counted phase, finishWorking
 * asks the source to finish, and cancel sets the flag the frame loop checks. A static flag allows
 * only one session at a time.
 */
package com.elvetia.lib.worker;

import com.elvetia.lib.ErrorResult;
import com.elvetia.lib.face.FaceEngine;
import com.elvetia.lib.face.FrameSource;
import com.elvetia.lib.util.FileSink;
import com.elvetia.lib.util.Logger;
import java.io.IOException;
import java.util.Map;

public abstract class FaceWorker {

    static boolean isWorking = false;
    private FaceThread thread;
    boolean canceled = false;
    int frameCount = 0;
    boolean collecting = false;

    final void reportError(final ErrorResult error) {
        // Every error reaches onError; setting canceled also stops a running frame loop.
        canceled = true;
        Logger.debug(" onErrorDelegate() ");
        onError(error);
    }

    protected abstract FrameSource createVideoSource();

    protected abstract void onFrameResult(int result);

    protected abstract void onError(ErrorResult error);

    protected abstract void onResults(Map map);

    protected abstract void onImage(byte[] data);

    protected abstract FaceEngine createFaceProcessor();

    protected abstract void onStart();

    protected abstract void onStopping();

    protected abstract void onWorkEnd();

    public void startWorking() {
        // Starting while another session runs is reported as error code 8.
        if (isWorking) {
            String error = getClass() + " is busy";
            Logger.error(error);
            reportError(new ErrorResult(8, error));
            return;
        }

        isWorking = true;
        Logger.debug("startWorking");

        videoSource = createVideoSource();
        this.faceProcessor = createFaceProcessor();

        // If either factory returns null, error code 5 is reported and the busy flag is cleared
        // here, because no thread will clear it.
        if (videoSource == null || this.faceProcessor == null) {
            Logger.error(String.format("mVideoSource: %s, mFaceAliveProcessor: %s", videoSource, this.faceProcessor));
            reportError(new ErrorResult(5, "getVideoSource() or getFaceAliveProcessor() returned null"));
            isWorking = false;
            return;
        }

        videoSource.startDetection();

        try {
            // A sink that fails to open is set to null, so FaceThread skips closing it and the
            // session still runs.
            videoWriter = new FileSink("/sdcard/vendor/face/best.jpg", 1);
            videoWriter.clear();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(" Exception: " + e.getMessage());
            videoWriter = null;
        }

        thread = new FaceThread(this);
        thread.start();
    }

    public void startCollecting() {
        // Resets the count, buffered frames and engine liveness state, so the result covers only
        // frames from this point on.
        frameCount = 0;
        collecting = true;
        if (videoSource != null) {
            videoSource.clearFrames();
        }
        if (faceProcessor != null) {
            faceProcessor.aliveReset();
        }
    }

    public void finishWorking() {
        Logger.debug(" finishWorking() ");
        if (videoSource != null) {
            videoSource.requestFinish();
        }
    }

    public void cancel() {
        canceled = true;
        Logger.debug(" cancel() ");
    }

    FaceEngine faceProcessor;
    FileSink videoWriter = null;
    FrameSource videoSource;
}
