/*
 * Passes audio through uncompressed: encode writes each 16-bit sample as two little-endian bytes,
 * and frames are 640 samples.
 */
package com.elvetia.lib.audio.codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PcmCodec implements AudioCodec {
    @Override
    public int getFrameSizeInShort() {
        return 640;
    }

    @Override
    public int encode(short[] src, int size, byte[] dest) {
        // For example, a 640-sample frame gives 1280 bytes; dest must hold size * 2 bytes or
        // arraycopy throws.
        final int byteLen = size * 2;
        ByteBuffer byteBuffer = ByteBuffer.allocate(byteLen).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < size; i++) {
            byteBuffer.putShort(src[i]);
        }
        System.arraycopy(byteBuffer.array(), 0, dest, 0, byteLen);
        return byteLen;
    }

    @Override
    public void close() {

    }

}
