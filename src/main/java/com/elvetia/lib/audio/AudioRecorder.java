/*
 * Collects encoded audio chunks and turns them into recognition requests that a subclass builds
 * and parses. addAudio appends each chunk under the object lock. At the partial threshold or at
 * the end, it submits a snapshot of all audio so far to a one-thread executor. The worker runs the
 * request, hands replies to parseResponse and queues errors, then updates pending and finished
 * under the same lock. Callers drain results with pollResult and use isIdle and hasFinished to
 * know when nothing is outstanding. cancel stops new audio and unstarted requests, and release
 * shuts the executor down.
 */
package com.elvetia.lib.audio;

import android.os.Build;

import com.elvetia.lib.ErrorResult;
import com.elvetia.lib.net.RecognizeResult;
import com.elvetia.lib.util.Logger;
import com.elvetia.lib.util.Utils;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base of a speech recognizer. Encoded audio is collected as it comes; every request carries all
 * audio so far, partial ones every PARTIAL_SAMPLES samples when the subclass supports them, and a
 * last one when the source has ended. Requests run one at a time on a worker thread, so their
 * results are queued in order and the full result comes last.
 */
public abstract class AudioRecorder {
    /**
     * 2 s of 16 kHz audio between partial requests.
     */
    private static final int PARTIAL_SAMPLES = 32000;

    protected final Map config;
    protected final String appId;
    protected final String task;
    protected final String codecName;
    protected final String serverUrl;
    /**
     * Holds RecognizeResult and ErrorResult objects until pollResult takes them.
     */
    protected final ConcurrentLinkedQueue resultQueue = new ConcurrentLinkedQueue();

    private final String sessionId = UUID.randomUUID().toString();
    private final ThreadPoolExecutor executor;
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    /**
     * sampleCount counts every sample added, and sentSampleCount holds that count at the last
     * submitted request; both are guarded by the object lock.
     */
    private int sampleCount = 0;
    private int sentSampleCount = 0;
    /**
     * Requests submitted but not yet done; raised in submit under addAudio's lock and lowered by
     * the worker under the same lock.
     */
    private int pending = 0;
    private boolean lastSent = false;
    /**
     * Volatile so hasFinished and the worker see these writes without taking the lock.
     */
    private volatile boolean finished = false;
    private volatile boolean canceled = false;

    public AudioRecorder(Map config) {
        this.config = config;
        appId = Utils.getString(config, "app.id", "elvetia");
        task = Utils.getString(config, "task", "digits");
        codecName = Utils.getString(config, "codec", "pcm");
        // The server base comes from the system property elvetia.server when the config names none.
        serverUrl = Utils.getString(config, "server.url",
                System.getProperty("elvetia.server", "http://asr.elvetia.example"));
        // One worker and an unbounded FIFO queue run requests strictly in submission order, so a
        // partial reply is never queued after the final one; the core thread may exit after 1 s
        // idle.
        executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    protected abstract boolean supportsPartialResults();

    public abstract boolean isAvailable();

    /**
     * Makes the request of all audio so far; its call() returns an AudioResponse or an ErrorResult.
     */
    protected abstract Callable createTask(int sampleCount, byte[] bytes, int size, boolean isLast,
                                           String sessionId);

    /**
     * Turns a reply into a result and queues it.
     */
    protected abstract RecognizeResult parseResponse(AudioResponse response) throws Exception;

    public String getMachineId() {
        // A name-based UUID from the build fingerprint and serial, so the same device always
        // yields the same id.
        return UUID.nameUUIDFromBytes((Build.FINGERPRINT + Build.SERIAL).getBytes()).toString();
    }

    /**
     * Adds one encoded chunk of sampleCount samples; isLast marks the end of the audio, and data may
     * then be empty.
     */
    public synchronized void addAudio(byte[] data, int size, int samples, boolean isLast) {
        // Once the last chunk has been submitted, every later call is ignored, so no request can
        // follow the final one.
        if (canceled || lastSent) {
            return;
        }
        audio.write(data, 0, size);
        sampleCount += samples;
        // Example: with partial results on, sentSampleCount at 32000 and sampleCount reaching
        // 64000, the difference of 32000 meets the threshold and a request carrying all 64000
        // samples goes out.
        if (isLast || (supportsPartialResults() && sampleCount - sentSampleCount >= PARTIAL_SAMPLES)) {
            sentSampleCount = sampleCount;
            lastSent = isLast;
            // toByteArray copies the buffer, so chunks added later do not change a request already
            // queued.
            submit(createTask(sampleCount, audio.toByteArray(), audio.size(), isLast, sessionId), isLast);
        }
    }

    private void submit(final Callable request, final boolean isLast) {
        pending++;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A canceled request is skipped, but the finally block still runs, so pending
                    // still drops and finished is still set for the last chunk.
                    if (!canceled) {
                        Object result = request.call();
                        if (result instanceof AudioResponse) {
                            parseResponse((AudioResponse) result);
                        } else if (result instanceof ErrorResult) {
                            resultQueue.offer(result);
                        }
                    }
                } catch (Exception e) {
                    Logger.error("recognize failed: " + e);
                    // Any exception from the request or from parseResponse becomes an ErrorResult
                    // built by Utils.toErrorResult with 2 and is queued like a reply; a call
                    // result of any other type is dropped.
                    resultQueue.offer(Utils.toErrorResult(e, 2));
                } finally {
                    synchronized (AudioRecorder.this) {
                        pending--;
                        if (isLast) {
                            finished = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * The next result or error, or null when none has come yet.
     */
    public Object pollResult() {
        return resultQueue.poll();
    }

    /**
     * True once the request of the last chunk has been answered.
     */
    public boolean hasFinished() {
        return finished;
    }

    public synchronized boolean isIdle() {
        // Read under the lock because pending is changed from both the caller's thread and the
        // worker.
        return pending == 0;
    }

    /**
     * Later audio is dropped and requests not yet started are skipped.
     */
    public void cancel() {
        canceled = true;
    }

    public void release() {
        // shutdown lets requests already queued complete, but the executor rejects any later
        // submit.
        executor.shutdown();
    }
}
