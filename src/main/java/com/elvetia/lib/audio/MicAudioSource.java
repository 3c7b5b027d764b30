/*
 * Microphone source that opens and starts an AudioRecord in its constructor and throws IOException
 * with code 3 if any setup step fails. read and close share the object lock, and after close every
 * read returns -1, which ends a reader's loop.
 */
package com.elvetia.lib.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.elvetia.lib.util.Utils;

import java.io.IOException;

/**
 * 麦克风录音：单声道 16 bit PCM，构造时开始录音
 */
public class MicAudioSource implements AudioSource {
    private final AudioRecord record;
    private boolean closed = false;

    public MicAudioSource(int sampleRate) throws IOException {
        int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code for parameters the device does not
        // support.
        if (minSize <= 0) {
            throw new IOException(Utils.formatError(3, "不支持的录音参数"));
        }
        // Room for one second, so a slow reader does not lose samples.
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minSize, sampleRate * 2));
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            // Released before throwing so the failed instance does not keep holding native
            // resources.
            record.release();
            throw new IOException(Utils.formatError(3, "麦克风打开失败"));
        }
        record.startRecording();
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            record.release();
            throw new IOException(Utils.formatError(3, "麦克风录音失败"));
        }
    }

    /**
     * Synchronized with close, so the record is never released during a read.
     */
    @Override
    public synchronized int read(short[] buffer, int offset, int size) throws IOException {
        if (closed) {
            return -1;
        }
        // May be 0 when no samples are ready yet; negative values are AudioRecord error codes and
        // become an IOException.
        int count = record.read(buffer, offset, size);
        if (count < 0) {
            throw new IOException(Utils.formatError(3, "录音读取失败: " + count));
        }
        return count;
    }

    @Override
    public synchronized void close() throws IOException {
        // The flag makes close idempotent, so stop and release run only once.
        if (!closed) {
            closed = true;
            record.stop();
            record.release();
        }
    }
}
