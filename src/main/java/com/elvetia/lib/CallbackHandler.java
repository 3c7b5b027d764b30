/*
 * Carries detector events onto the main thread. Each send method wraps its payload in a Message
 * with a numeric code and posts it to this Handler, which is bound to the context's main looper.
 * handleMessage maps the code back to one DetectCallback method. Once an error has been delivered,
 * a flag filters out most later messages. Status messages can also start the one-time prompt
 * playback, using static flags that FaceSpeakerDetector sets.
 */
package com.elvetia.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elvetia.lib.audio.WavPlayer;
import com.elvetia.lib.util.Logger;

import java.util.List;
import java.util.Map;

class CallbackHandler extends Handler {

    /**
     * Set when the first error message is delivered and never cleared, so the filter in
     * handleMessage stays active for the rest of this handler's life.
     */
    private boolean errorReported = false;
    /**
     * While this is null every message is dropped, errors included, so errorReported stays false
     * as well.
     */
    private DetectCallback callback;

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {

        // once an error was reported, only the stopping and result messages are still delivered
        if (!errorReported || msg.what == 4 || msg.what == 15 || msg.what == 17) {

            if (callback != null) {
                Logger.debug("handleMessage: " + msg.what);
                switch (msg.what) {
                    case 3:
                        // sendStatus autoboxes the int into msg.obj, so it comes back here as an
                        // Integer and is unboxed.
                        int status = (int) msg.obj;
                        callback.onStatus(status);
                        // Starts the prompt at most once per detector, because playStarted is set
                        // before play(). With statuses -1, 0, 2 and playback configured, playback
                        // starts on the 0, and the 2 skips this block.
                        if (FaceSpeakerDetector.playEnabled && status >= 0 && !FaceSpeakerDetector.fileName.equals("")
                                && !FaceSpeakerDetector.playStarted) {
                            FaceSpeakerDetector.playStarted = true;
                            WavPlayer.play();
                        }
                        break;
                    case 14:
                        callback.onRawData((byte[]) msg.obj);
                        break;
                    case 13:
                        callback.onFaceFrames((List) msg.obj);
                        break;
                    case 16:
                        // The flag is set before the callback runs, and code 16 is not among the
                        // codes that pass the filter, so the callback sees at most one onError.
                        errorReported = true;
                        callback.onError((ErrorResult) msg.obj);
                        break;
                    case 4:
                        callback.onFaceDone();
                        break;
                    case 17:
                        callback.onResult((Map) msg.obj);
                        break;
                    case 11:
                        callback.onAudioStarted();
                        break;
                    case 15:
                        callback.onAudioStopping();
                        break;
                    case 1:
                        callback.onFaceStarted();
                        break;
                    case 12:
                        callback.onAudioFrames((List) msg.obj);
                        break;
                }
            }
        }
    }

    public CallbackHandler(Context context) {
        // Binding to the main looper is what runs every callback on the main thread, whatever
        // thread calls the send methods.
        super(context.getMainLooper());
    }

    public void sendFaceDone() {
        Message msg = Message.obtain(this, 4);
        msg.sendToTarget();
    }

    public void sendStatus(int status) {
        Message msg = Message.obtain(this, 3, status);
        msg.sendToTarget();
    }

    public void setCallback(DetectCallback callback) {
        this.callback = callback;
    }

    public void sendError(ErrorResult err) {
        Message msg = Message.obtain(this, 16, err);
        msg.sendToTarget();
    }

    public void sendFaceFrames(List faceDatas) {
        Message msg = Message.obtain(this, 13, faceDatas);
        msg.sendToTarget();
    }

    /**
     * The caller's map goes into msg.obj as is, and onResult receives that same instance.
     */
    public void sendResult(Map<String, Object> apiResult) {
        Message msg = Message.obtain(this, 17, apiResult);
        msg.sendToTarget();
    }

    public void sendRawData(byte[] audioData) {
        Message msg = Message.obtain(this, 14, audioData);
        msg.sendToTarget();
    }

    public void sendFaceStarted() {
        Message msg = Message.obtain(this, 1);
        msg.sendToTarget();
    }

    public void sendAudioFrames(List audioDatas) {
        Message msg = Message.obtain(this, 12, audioDatas);
        msg.sendToTarget();
    }

    public void sendAudioStarted() {
        Message msg = Message.obtain(this, 11);
        msg.sendToTarget();
    }

    public void sendAudioStopping() {
        Message msg = Message.obtain(this, 15);
        msg.sendToTarget();
    }
}
