/*
 * Frame encoder; AudioSourceThread always passes exactly getFrameSizeInShort samples and closes
 * the codec when reading ends.
 */
package com.elvetia.lib.audio.codec;

/**
 * Encodes 16-bit mono audio one frame at a time.
 */
public interface AudioCodec {
    /**
     * Samples per frame that encode takes.
     */
    int getFrameSizeInShort();

    /**
     * Encodes size samples of src into dest and returns the count of bytes written.
     */
    int encode(short[] src, int size, byte[] dest);

    void close();
}
