/*
 * Runs one liveness session that combines face checks from a camera preview with a check of spoken
 * digits. The caller sets a DetectCallback and calls startFaceDetect on the main thread, which
 * builds the CallbackHandler and FaceWorker. It then calls startSpeakerDetect, which builds the
 * microphone source, codec and cloud recognizer for an AudioWorker and begins face collecting.
 * Both workers report through the shared handler. When each worker reaches its end hook, the one
 * that ends second, under resultLock, merges lastResult, the recognized text and the first
 * recorded error into one map and posts it.
 */
package com.elvetia.lib;

import android.content.Context;
import android.os.Looper;

import com.elvetia.lib.audio.AudioRecorder;
import com.elvetia.lib.audio.AudioSource;
import com.elvetia.lib.audio.LoadStatusListener;
import com.elvetia.lib.audio.MicAudioSource;
import com.elvetia.lib.audio.WavPlayer;
import com.elvetia.lib.audio.codec.AudioCodec;
import com.elvetia.lib.audio.codec.PcmCodec;
import com.elvetia.lib.audio.codec.Speex;
import com.elvetia.lib.face.FaceEngine;
import com.elvetia.lib.face.FaceEngineAdapter;
import com.elvetia.lib.face.FrameSource;
import com.elvetia.lib.net.CloudRecognizer;
import com.elvetia.lib.net.RecognizeResult;
import com.elvetia.lib.ui.view.CameraPreview;
import com.elvetia.lib.util.LogMode;
import com.elvetia.lib.util.Logger;
import com.elvetia.lib.util.Utils;
import com.elvetia.lib.worker.AudioWorker;
import com.elvetia.lib.worker.FaceWorker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FaceSpeakerDetector {
    /**
     * Static so that CallbackHandler can read it when a status arrives; each constructor
     * overwrites it, so the most recently built detector's settings apply.
     */
    static boolean playEnabled = false;
    /**
     * Reset by each constructor and set to true by CallbackHandler once playback starts.
     */
    static boolean playStarted = false;
    static String fileName;
    FrameSource faceInput;
    /**
     * faceDone and audioDone are read and written only under resultLock. Each end hook sets its
     * own flag and then checks the other, so the result is posted by whichever worker ends second.
     */
    boolean faceDone = false;
    AudioSource audioSource;
    /**
     * Replaced with a fresh one-element list for every encoded packet.
     */
    List audioChunks = new ArrayList();
    AudioCodec audioCodec;
    boolean audioDone = false;
    AudioRecorder audioRecognizer;
    /**
     * Holds the recognized text with spaces removed; buildResult compares it with ref.digits.
     */
    String asrResult = "";
    CallbackHandler resultHandler;
    FaceEngine faceDetector;

    private static Context appContext;

    private CameraPreview cameraPreview;
    private WavPlayer wavPlayer;
    private AudioWorker audioWorker;
    private Map params;

    private FaceWorker faceWorker;
    private DetectCallback callback;
    /**
     * 如果为空，表示没有异常；不为空，表示有异常，值表示异常的errCode
     */
    private ErrorResult error = null;

    /**
     * Zero-length array used only as the monitor for the completion handshake.
     */
    final byte[] resultLock = new byte[0];

    /**
     * Static, and set from FaceWorker.onResults; buildResult reads and copies it, so onResults is
     * expected to run before both workers finish.
     */
    static Map lastResult = null;

    /**
     * The params given here are not stored. Only isPlay and fileName are read, and a WavPlayer is
     * created only when playback is enabled and a file name is given.
     */
    public FaceSpeakerDetector(Context context, CameraPreview cameraPreview, Map params) {
        appContext = context;
        this.cameraPreview = cameraPreview;

        playStarted = false;
        playEnabled = Utils.getBoolean(params, "isPlay", false);
        fileName = Utils.getString(params, "fileName", "");
        if (playEnabled && !"".equals(fileName)) {
            wavPlayer = new WavPlayer(appContext, fileName, new LoadStatusListener() {
                @Override
                public void onLoadStatus(int status) {
                    Logger.debug(" loadStatus:" + status);
                }
            });
        }
    }


    /**
     * Synchronized so that error hooks from both workers and buildResult keep only the first
     * error.
     */
    private synchronized void setErrorIfAbsent(ErrorResult error) {
        if (this.error == null) {
            this.error = error;
        }
    }

    /**
     * Always returns true. It creates the handler that both workers post to, so it has to run
     * before initSpeakerDetect. It binds whatever callback is set at that moment, so setCallback
     * must be called earlier.
     */
    private boolean initFaceDetect(Map params) {
        resultHandler = new CallbackHandler(appContext);
        resultHandler.setCallback(callback);

        faceInput = cameraPreview;
        faceDetector = new FaceEngineAdapter(params);
        faceWorker = new FaceWorker() {
            @Override
            protected FrameSource createVideoSource() {
                return faceInput;
            }

            @Override
            protected void onFrameResult(int status) {
                resultHandler.sendStatus(status);
            }

            @Override
            protected void onError(ErrorResult error) {
                Logger.debug(" onError ");
                resultHandler.sendError(error);
                // The error is both posted to the callback and kept, so the later result map
                // reports it.
                setErrorIfAbsent(error);
            }

            @Override
            protected void onResults(Map values) {
                Logger.debug(" onResult ");
                // Only stored here; it reaches the caller through buildResult.
                lastResult = values;
            }

            @Override
            protected void onImage(byte[] data) {
                List<byte[]> chunks = new ArrayList<byte[]>();
                chunks.add(data);
                resultHandler.sendFaceFrames(chunks);
            }

            @Override
            protected FaceEngine createFaceProcessor() {
                return faceDetector;
            }

            @Override
            protected void onStart() {
                Logger.debug(" didStartWorking ");
                resultHandler.sendFaceStarted();
            }

            @Override
            protected void onStopping() {
                Logger.debug(" willStopWorking ");
                resultHandler.sendFaceDone();
            }

            @Override
            protected void onWorkEnd() {
                Logger.debug(" didStopWorking ");
                // The face-side half of the handshake with onFinished in the audio worker.
                synchronized (resultLock) {
                    faceDone = true;
                    if (audioDone) {
                        resultHandler.sendResult(buildResult());
                    }
                }
            }
        };

        return true;

    }

    /**
     * Builds the 16 kHz source, the codec and the recognizer in that order. A failure posts an
     * error with code 3 (source or codec) or 5 (recognizer) and returns false, so the worker is
     * not started.
     */
    private boolean initSpeakerDetect(Map params) {

        try {
            audioSource = new MicAudioSource(16000);
        } catch (IOException e) {
            e.printStackTrace();
            resultHandler.sendError(Utils.toErrorResult(e, 3));
            return false;
        }

        try {
            // Speex is used only when the codec parameter equals "speex"; any other value, or
            // none, falls back to PCM.
            if (params.get("codec") != null && params.get("codec").equals("speex")) {
                audioCodec = new Speex(params);
            } else {
                audioCodec = new PcmCodec();
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultHandler.sendError(Utils.toErrorResult(e, 3));
            return false;
        }

        try {
            audioRecognizer = new CloudRecognizer(params);
        } catch (Exception e) {
            e.printStackTrace();
            resultHandler.sendError(Utils.toErrorResult(e, 5));
            return false;
        }

        audioWorker = new AudioWorker() {
            @Override
            protected AudioSource createSource() {
                return audioSource;
            }

            @Override
            protected void onResult(RecognizeResult result) {
                Logger.debug(" onPartialResults ");
            }

            @Override
            protected void onError(ErrorResult error) {
                Logger.debug(" onError ");
                resultHandler.sendError(error);
                setErrorIfAbsent(error);
            }

            @Override
            protected void onAudio(byte[] audio) {
                resultHandler.sendRawData(audio);
            }

            @Override
            protected AudioCodec createCodec() {
                return audioCodec;
            }

            @Override
            protected void onFullResult(RecognizeResult result) {
                Logger.debug(" onResults ");
                try {
                    // Spaces are removed so the text can be compared with the reference digits: "1
                    // 2 3" becomes "123". If parsing fails, asrResult keeps its previous value.
                    asrResult = result.json.getString("result").replace(" ", "");
                } catch (Exception e) {
                    Logger.debug(" 获取content失败, raw: " + result.text);
                }
            }

            @Override
            protected void onEncodedData(byte[] encoded) {
                // A new list for each packet, so a list already handed to the callback is not
                // changed by the next one.
                audioChunks = new ArrayList();
                audioChunks.add(encoded);
                resultHandler.sendAudioFrames(audioChunks);
            }

            @Override
            protected AudioRecorder createRecorder() {
                return audioRecognizer;
            }

            @Override
            protected void onInit() {
                Logger.debug(" didStartWorking ");
                resultHandler.sendAudioStarted();
            }


            @Override
            protected void onRelease() {
                Logger.debug(" willStopWorking ");
                resultHandler.sendAudioStopping();
            }

            @Override
            protected void onFinished() {
                Logger.debug(" didStopWorking ");
                // The audio-side half of the handshake; it is symmetric with onWorkEnd.
                synchronized (resultLock) {
                    audioDone = true;
                    if (faceDone) {
                        resultHandler.sendResult(buildResult());
                    }
                }
            }
        };

        return true;

    }

    /**
     * Runs with resultLock held. The checks run only when no error was recorded, or the recorded
     * error has code 0. A digit mismatch gives code 11. A failed liveness check gives code 52
     * unless 11 is already set. Both add text to the message.
     */
    final Map buildResult() {
        String message = "";
        Integer errorCode = null;
        if (error == null || error.code == 0) {
            String digits = "";
            if (params != null && params.get("ref.digits") != null) {
                digits = (String) params.get("ref.digits");
            }
            // 数字一致性校验
            if (!Utils.isSimilar(asrResult, digits)) {
                errorCode = 11;
                message += "数字内容不符";
                if (Utils.defaultMode == LogMode.TEST) {
                    message += String.format("\n%s vs %s", this.asrResult, digits.replace(" ", ""));
                }
            }
            // 活检得分校验
            int status = -1;
            // status defaults to -1 when it is missing or not an Integer, and any negative value
            // counts as a failed liveness check.
            Object tmp = lastResult.get("status");
            if (tmp != null && (tmp instanceof Integer)) {
                status = (Integer) tmp;
            }
            boolean verified = status >= 0;
            if (!verified) {
                if (errorCode == null) {
                    errorCode = 52;
                }
                message += String.format(Locale.getDefault(), "\n活体检测不通过(%d)", status);
            }
            // 失败提示
            tmp = lastResult.get("livinginfos");
            float[] livingInfos = null;
            if (tmp != null && tmp instanceof float[]) {
                livingInfos = (float[]) tmp;
            }
            // The raw living-info values are appended only when liveness failed and exactly five
            // floats are present.
            if (lastResult != null && livingInfos != null && livingInfos.length == 5) {
                if (!verified) {
                    message += String.format(Locale.getDefault(),
                            "\n错误信息: 0x%.0fE%.0fFA%.0fD%.0fBC%f", livingInfos[0], livingInfos[1],
                            livingInfos[2], livingInfos[3], livingInfos[4]);
                }
            }
        }
        if (errorCode != null) {
            // Does nothing if a worker already recorded an error, so the check codes never replace
            // it.
            setErrorIfAbsent(new ErrorResult(errorCode, message));
        }
        // A copy, so the asrResult and error keys added below do not change the stored lastResult.
        Map result = new HashMap(lastResult);
        result.put("asrResult", asrResult);
        updateErrorMessage();
        result.put("error", error);
        return result;
    }

    private void updateErrorMessage() {
        if (error != null) {
            // After adding 300, a stored 11 becomes "311" and 52 becomes "352", and each picks its
            // extra hint. The "0" to "7" branches match only codes that were -300 to -293 before
            // the shift.
            error.code += 300;
            String code = String.format(Locale.getDefault(), "%d", error.code);
            String errMsg = error.message + "\n ";
            if (code.equalsIgnoreCase("0")) {
                errMsg += "抱歉！请确保人脸始终在屏幕中";
            } else if (code.equalsIgnoreCase("1")) {
                errMsg += "抱歉！请确保屏幕中只有一张脸";
            } else if (code.equalsIgnoreCase("2")) {
                errMsg += "抱歉！您的动作不符合";
            } else if (code.equalsIgnoreCase("3")) {
                errMsg += "抱歉！您的照片损坏太大";
            } else if (code.equalsIgnoreCase("4")) {
                errMsg += "抱歉！您周围的环境光线过暗";
            } else if (code.equalsIgnoreCase("5")) {
                errMsg += "抱歉！您周围的环境光线过亮";
            } else if (code.equalsIgnoreCase("6")) {
                errMsg += "活检受到攻击";
            } else if (code.equalsIgnoreCase("7")) {
                errMsg += "抱歉！超时";
            } else if (code.equalsIgnoreCase("311")) {
                errMsg += "抱歉！您读的数字不正确";
            } else if (code.equalsIgnoreCase("352")) {
                errMsg += "抱歉！没有检测到您的动作";
            }
            error.message = errMsg;
        }
    }

    /**
     * Called from startSpeakerDetect even when the audio worker failed to start; it does nothing
     * if startFaceDetect never ran.
     */
    private void startFaceCollecting() {

        if (faceWorker != null) {
            faceWorker.startCollecting();
        }
    }

    public void finishFaceDetect() {
        Logger.debug(" finishFaceDetect ");
        if (faceWorker != null) {
            faceWorker.finishWorking();
        }
    }

    public void setCallback(DetectCallback callback) {
        this.callback = callback;
    }

    public void startFaceDetect(Map params) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("必须在主线程调用startWatching");
        }
        Logger.debug("startFaceDetect params: " + params);

        if (initFaceDetect(params))
            faceWorker.startWorking();

    }

    /**
     * Only closes the audio source; the AudioWorker itself is not called here.
     */
    public void finishSpeakerDetect() {
        Logger.debug(" finishSpeakerDetect ");
        try {
            if (audioSource != null)
                audioSource.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startSpeakerDetect(Map params) {

        Logger.debug(" startSpeakerDetect ");
        // Kept for buildResult, which reads ref.digits from this map.
        this.params = params;
        Logger.debug("startSpeakerDetect params: " + params);
        if (initSpeakerDetect(params))
            audioWorker.startWorking();

        // Face collecting begins only after the audio worker has been started, or after starting
        // it failed.
        startFaceCollecting();
    }

    public void cancel() {
        Logger.debug(" cancel ");
        if (faceWorker != null) {
            faceWorker.cancel();
        }

        if (audioWorker != null) {
            audioWorker.cancel();
        }

    }
}
