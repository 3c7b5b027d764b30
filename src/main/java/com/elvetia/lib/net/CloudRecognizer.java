/*
 * Sends encoded audio to a recognition server over HTTP. createTask builds the request through
 * buildRequest, which makes a multipart POST wrapped in an HttpCallTask whose call gives back the
 * server reply. parseResponse turns a reply's JSON text into a RecognizeResult typed partial or
 * full, offers it to resultQueue and returns it.
 */
package com.elvetia.lib.net;

import com.elvetia.lib.audio.AudioRecorder;
import com.elvetia.lib.audio.AudioResponse;
import com.elvetia.lib.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudRecognizer extends AudioRecorder {
    public CloudRecognizer(Map config) throws IOException {
        super(config);
    }

    @Override
    protected boolean supportsPartialResults() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void release() {

    }

    @Override
    protected Callable createTask(final int sampleCount, final byte[] bytes, final int size,
                                  final boolean isLast, final String sessionId) {
        return buildRequest(sampleCount, bytes, size, isLast, sessionId);
    }

    @Override
    protected RecognizeResult parseResponse(final AudioResponse response) throws JSONException {
        // A reply that is not a JSON object throws JSONException here, before anything is queued.
        final JSONObject json = new JSONObject(response.text);
        RecognizeResult result = new RecognizeResult();

        result.text = response.text;
        result.json = json;
        result.type = (response.isFinal) ? ResultType.RESULTS_TYPE_FULL : ResultType.RESULTS_TYPE_PARTIAL;
        resultQueue.offer(result);
        return result;
    }

    protected HttpCallTask buildRequest(int sampleCount, byte[] bytes, int size, boolean isLast, String sessionId) {
        // No uuid entry is put, so MultipartBuilder uses its no-uuid boundary.
        Map postData = new HashMap<String, Object>();

        postData.put("appid", appId);
        postData.put("machineid", getMachineId());
        // The whole array goes in, but MultipartBuilder writes only its first voice_len bytes;
        // file_name and voice_len describe that part and are not sent as fields.
        postData.put("voice", bytes);
        postData.put("voice_len", size);
        postData.put("task", task);
        postData.put("codec", codecName);
        postData.put("file_name", codecName.equals("speex") ? "xxx.speex" : "xxx.raw");
        StringBuilder url = new StringBuilder();

        // The path is wyspeech only when use.weiyu is a Boolean true in config, and asr/offline
        // otherwise.
        url.append(serverUrl).append("/")
                .append(Utils.getBoolean(config, "use.weiyu", false) ? "wyspeech" : "asr/offline");

        return new HttpCallTask(url.toString(), MultipartBuilder.buildMultipart(postData), sampleCount, isLast);
    }
}
