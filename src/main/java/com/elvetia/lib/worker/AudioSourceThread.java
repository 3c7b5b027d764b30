/*
 * Worker thread that turns a source into recognizer chunks. It fills one frame from
 * owner.audioSource, publishes the raw bytes and the encoded bytes, and adds the encoded chunk to
 * owner.recorder. It checks owner.canceled between reads and stops on a short frame. Its finally
 * block always closes the codec and calls onRelease.
 */
package com.elvetia.lib.worker;

import com.elvetia.lib.util.Logger;
import com.elvetia.lib.util.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the source one codec frame at a time: the raw frame goes to onAudio, the encoded one to
 * onEncodedData and to the recorder. When the source ends, the recorder gets the last (empty) chunk
 * so that it asks for the full result; a partly filled last frame is dropped.
 */
class AudioSourceThread extends Thread {

    final AudioWorker owner;

    AudioSourceThread(AudioWorker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Logger.debug(" start running ");
        owner.onInit();
        try {
            int frameSize = owner.codec.getFrameSizeInShort();
            short[] frame = new short[frameSize];
            byte[] encoded = new byte[frameSize * 2];
            while (!owner.canceled) {
                int filled = 0;
                // Keeps reading until the frame is full; a read of 0 just loops again, while -1
                // leaves the frame short.
                while (filled < frameSize && !owner.canceled) {
                    int count = owner.audioSource.read(frame, filled, frameSize - filled);
                    if (count < 0) {
                        break;
                    }
                    filled += count;
                }
                if (filled < frameSize) {
                    break;
                }
                // A new little-endian buffer per frame, so onAudio gets its own array of
                // frameSize*2 bytes.
                ByteBuffer raw = ByteBuffer.allocate(frameSize * 2).order(ByteOrder.LITTLE_ENDIAN);
                raw.asShortBuffer().put(frame);
                owner.onAudio(raw.array());

                int size = owner.codec.encode(frame, frameSize, encoded);
                // Copies only the bytes encode wrote, so the chunk handed out is not overwritten
                // when the encoded buffer is reused for the next frame.
                byte[] data = new byte[size];
                System.arraycopy(encoded, 0, data, 0, size);
                owner.onEncodedData(data);
                owner.recorder.addAudio(data, size, frameSize, false);
            }
            if (!owner.canceled) {
                // Skipped on cancel, so a canceled run never asks for the final result.
                owner.recorder.addAudio(new byte[0], 0, 0, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A source or codec failure is reported with code 3.
            owner.reportError(Utils.toErrorResult(e, 3));
        } finally {
            owner.codec.close();
            owner.onRelease();
        }
        Logger.debug(" finished running ");
    }
}
