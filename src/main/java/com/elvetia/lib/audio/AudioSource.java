/*
 * Pull source of 16-bit mono samples; AudioSourceThread fills codec frames from read until it
 * returns -1.
 */
package com.elvetia.lib.audio;

import java.io.IOException;

/**
 * 音频输入：16 bit 单声道采样
 */
public interface AudioSource {

    /**
     * Reads up to size samples into buffer at offset. Returns the count read, 0 if none are ready
     * yet, or -1 once the source is closed.
     */
    int read(short[] buffer, int offset, int size) throws IOException;

    void close() throws IOException;
}
