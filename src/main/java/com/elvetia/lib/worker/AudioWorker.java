/*
 * Base class for one audio session: subclasses supply the source, codec and recorder, and receive
 * results, audio data and lifecycle callbacks. startWorking creates the three parts and then
 * starts an AudioSourceThread and an AudioThread, which share them through package fields. A
 * static flag allows only one session at a time across all instances. cancel and reportError set
 * the canceled flag that AudioThread checks on each pass.
 */
package com.elvetia.lib.worker;

import com.elvetia.lib.ErrorResult;
import com.elvetia.lib.audio.AudioRecorder;
import com.elvetia.lib.audio.AudioSource;
import com.elvetia.lib.audio.codec.AudioCodec;
import com.elvetia.lib.net.RecognizeResult;
import com.elvetia.lib.util.Logger;

public abstract class AudioWorker {

    /**
     * Static, so it is shared by every subclass; AudioThread clears it after releasing the
     * recorder.
     */
    static boolean isWorking = false;
    AudioSourceThread sourceThread;
    boolean canceled = false;
    boolean finished = false;

    void reportError(final ErrorResult error) {
        // Only the first error reaches onError; later errors, and any error after cancel, are
        // dropped.
        if (canceled) {
            return;
        }
        canceled = true;
        Logger.debug(" onErrorDelegate() ");
        onError(error);
    }

    protected abstract AudioSource createSource();

    protected abstract void onResult(RecognizeResult result);

    protected abstract void onError(ErrorResult error);

    protected abstract void onAudio(byte[] data);

    protected abstract AudioCodec createCodec();

    protected abstract void onFullResult(RecognizeResult result);

    protected abstract void onEncodedData(byte[] data);

    protected abstract AudioRecorder createRecorder();

    protected abstract void onInit();

    protected abstract void onRelease();

    protected abstract void onFinished();

    public void startWorking() {
        // A second start while busy is reported as error code 8 through reportError, which also
        // marks this instance canceled.
        if (isWorking) {
            String error = getClass() + " is busy";
            Logger.error(error);
            reportError(new ErrorResult(8, error));
            return;
        }

        isWorking = true;
        Logger.debug("startWorking");

        // All three parts exist before either thread starts, because both threads read these
        // fields.
        audioSource = createSource();
        codec = createCodec();
        recorder = createRecorder();

        // sourceThread is assigned before AudioThread starts because AudioThread joins it at the end.
        sourceThread = new AudioSourceThread(this);
        sourceThread.start();

        new AudioThread(this).start();
    }

    public void cancel() {
        canceled = true;
        Logger.debug(" cancel() ");
        // The recorder is null until startWorking has run.
        if (recorder != null) {
            recorder.cancel();
        }
    }

    AudioSource audioSource;
    AudioCodec codec;
    AudioRecorder recorder;
}
