/*
 * Unit tests for FaceSpeakerDetector's result rules, for CloudRecognizer against the local speech
 * handler, and for PcmCodec. Private detector state is set through reflection and through the
 * static lastResult, which is shared between tests and overwritten by each one that builds a
 * result. Recognizer answers arrive asynchronously and are polled. The race test holds the
 * detector's resultLock so that both workers end at once.
 */
package com.elvetia.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvetia.lib.audio.codec.PcmCodec;
import com.elvetia.lib.audio.codec.Speex;
import com.elvetia.lib.net.CloudRecognizer;
import com.elvetia.lib.net.RecognizeResult;
import com.ixdario.stubs.AuthServer;
import com.ixdario.stubs.SpeechStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The result rules of FaceSpeakerDetector, the PCM codec, and the recognizer's answers from the
 * speech stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceSpeakerDetectorRulesTest {

    @Test
    public void buildResultCodes() throws Exception {
        assertNull(result("12345678", 0).get("error"));
        assertNull(result("1234567", 0).get("error"));            // one digit missed is allowed
        // 1278 misses four of the eight reference digits, more than the one allowed. The result
        // therefore carries code 311 with both the content-mismatch and the read-wrong texts.
        ErrorResult digits = (ErrorResult) result("1278", 0).get("error");
        assertEquals(311, digits.code);
        assertTrue(digits.message, digits.message.contains("数字内容不符") && digits.message.contains("您读的数字不正确"));
        // Correct digits with a non-zero face status give code 352, with the status value written
        // into the message.
        ErrorResult liveness = (ErrorResult) result("12345678", -3).get("error");
        assertEquals(352, liveness.code);
        assertTrue(liveness.message, liveness.message.contains("活体检测不通过(-3)"));
        assertEquals(311, ((ErrorResult) result("1278", -3).get("error")).code);   // digits come first
    }

    @Test
    public void recognizerAnswers() throws Exception {
        AuthServer server = new AuthServer();
        server.start();
        SpeechStub.register(server.httpServer());
        try {
            Map config = new HashMap();
            config.put("server.url", server.url());
            // Each round passes only if its answer arrives within poll's limit. Otherwise poll
            // returns null, and reading error.code throws a NullPointerException.
            for (int i = 0; i < 6; i++) {                            // more than the 5 pooled connections
                CloudRecognizer empty = new CloudRecognizer(config);
                empty.addAudio(new byte[0], 0, 0, true);             // nothing said: HTTP 400
                ErrorResult error = (ErrorResult) poll(empty);
                // An empty final chunk is answered with error code 2, and the message carries the
                // HTTP status.
                assertEquals(2, error.code);
                assertEquals("HTTP状态错误：400", error.message);
            }

            config.put("codec", "speex");
            CloudRecognizer speex = new CloudRecognizer(config);
            Speex codec = new Speex(config);
            ByteArrayOutputStream speech = new ByteArrayOutputStream();
            // Builds speech for 407: each digit's recording is followed by 6400 zero bytes, that
            // is 3200 silent 16-bit samples (0.2 s at 16 kHz), to separate the digits.
            for (String digit : "4 0 7".split(" ")) {
                speech.write(Files.readAllBytes(Paths.get("src/test/resources/com/elvetia/lib/digits/" + digit + ".raw")));
                speech.write(new byte[6400]);
            }
            short[] pcm = new short[speech.size() / 2];
            // The recordings are 16-bit little-endian, so the bytes are turned back into samples
            // before encoding. An odd trailing byte is dropped by size / 2.
            ByteBuffer.wrap(speech.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
            int frame = codec.getFrameSizeInShort();
            byte[] encoded = new byte[frame * 2];
            // Only whole frames are encoded, and a remainder shorter than one frame is dropped.
            // Each chunk passes the byte count returned by encode and the frame size in samples,
            // and the one encoded buffer is reused for every frame.
            for (int pos = 0; pos + frame <= pcm.length; pos += frame) {
                short[] part = new short[frame];
                System.arraycopy(pcm, pos, part, 0, frame);
                speex.addAudio(encoded, codec.encode(part, frame, encoded), frame, false);
            }
            // An empty chunk with the last flag set marks the end of the speech, and only then is
            // the full result expected.
            speex.addAudio(new byte[0], 0, 0, true);
            RecognizeResult full = (RecognizeResult) poll(speex);
            assertEquals("407", full.json.getString("result"));
            assertTrue(speex.hasFinished() && speex.isIdle());
        } finally {
            server.stop();
        }
    }

    @Test
    public void oneResultWhenFaceAndAudioEndTogether() throws Exception {
        FaceSpeakerDetector detector = new FaceSpeakerDetector(RuntimeEnvironment.getApplication(), null, new HashMap());
        int[] results = {0};
        // A dynamic proxy implements DetectCallback and counts only onResult calls. Every other
        // callback method returns null.
        detector.setCallback((DetectCallback) Proxy.newProxyInstance(DetectCallback.class.getClassLoader(),
                new Class[]{DetectCallback.class}, (proxy, method, args) -> method.getName().equals("onResult") ? results[0]++ : null));
        Thread face = endThread(detector, "initFaceDetect", "faceWorker", "onWorkEnd");
        Thread audio = endThread(detector, "initSpeakerDetect", "audioWorker", "onFinished");
        // buildResult reads the static lastResult, so an empty map is set here to give it a face
        // result with no status.
        FaceSpeakerDetector.lastResult = new HashMap();
        synchronized (detector.resultLock) {                          // both end before either gets the lock
            face.start();
            audio.start();
            // BLOCKED means each thread has entered its end hook and is waiting for resultLock.
            // Leaving the synchronized block then lets both contend for the lock at once, which is
            // the case where a second onResult could slip through.
            while (face.getState() != Thread.State.BLOCKED || audio.getState() != Thread.State.BLOCKED) {
                Thread.sleep(5);
            }
        }
        face.join();
        audio.join();
        // finishSpeakerDetect is called afterwards as a normal stop would call it. Idling the main
        // looper then runs any callbacks posted to it, so a duplicate onResult is counted before
        // the assertion.
        detector.finishSpeakerDetect();
        ShadowLooper.idleMainLooper();
        assertEquals(1, results[0]);
    }

    @Test
    public void pcmEncodesOnlySizeSamples() {
        byte[] dest = new byte[6];
        // Size 2 encodes only the first two samples, little-endian: 0x102 becomes 2, 1 and 0x304
        // becomes 4, 3. The method returns the 4 bytes written, and dest's last two bytes stay 0.
        assertEquals(4, new PcmCodec().encode(new short[]{0x102, 0x304, 0x506}, 2, dest));
        assertArrayEquals(new byte[]{2, 1, 4, 3, 0, 0}, dest);
    }

    /** Runs init, then a thread that calls the worker's end hook. */
    private static Thread endThread(FaceSpeakerDetector detector, String init, String worker, String end) throws Exception {
        // init takes a Map and is called with an empty one. It must run first, because it creates
        // the worker that is read from the field below.
        Method method = FaceSpeakerDetector.class.getDeclaredMethod(init, Map.class);
        method.setAccessible(true);
        method.invoke(detector, new HashMap());
        Field field = FaceSpeakerDetector.class.getDeclaredField(worker);
        field.setAccessible(true);
        Object target = field.get(detector);
        // The hook is looked up on the worker's runtime class and made accessible, so a non-public
        // end method can be invoked.
        Method hook = target.getClass().getDeclaredMethod(end);
        hook.setAccessible(true);
        return new Thread(() -> {
            try {
                hook.invoke(target);
            } catch (ReflectiveOperationException e) {
                // A reflection failure is rethrown unchecked and ends only this thread. The test
                // then fails on the result count instead.
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Builds a fresh detector whose private params hold the reference digits 12345678, sets what
     * the recognizer heard and the face status, and returns buildResult's map. The map has no
     * error entry on success.
     */
    private static Map result(String heard, int status) throws Exception {
        FaceSpeakerDetector detector = new FaceSpeakerDetector(RuntimeEnvironment.getApplication(), null, new HashMap());
        Map params = new HashMap();
        params.put("ref.digits", "12345678");
        Field field = FaceSpeakerDetector.class.getDeclaredField("params");
        field.setAccessible(true);
        field.set(detector, params);
        detector.asrResult = heard;
        Map face = new HashMap();
        face.put("status", status);
        FaceSpeakerDetector.lastResult = face;
        return detector.buildResult();
    }

    private static Object poll(CloudRecognizer recognizer) throws InterruptedException {
        // Tries up to 1000 times, 20 ms apart (about 20 s), and returns null if no result arrived.
        for (int i = 0; i < 1000; i++) {
            Object result = recognizer.pollResult();
            if (result != null) {
                return result;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
