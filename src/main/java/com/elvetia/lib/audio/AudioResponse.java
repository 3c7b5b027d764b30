/*
 * Immutable reply record that a createTask request returns and parseResponse reads; sampleCount
 * and isFinal let the parser tell partial replies from the final one.
 */
package com.elvetia.lib.audio;

/**
 * One reply of the recognizer's server: its text, the samples the request held, and whether the
 * request carried the last chunk.
 */
public class AudioResponse {
    public final String text;
    public final int sampleCount;
    public final boolean isFinal;

    public AudioResponse(String text, int sampleCount, boolean isFinal) {
        this.text = text;
        this.sampleCount = sampleCount;
        this.isFinal = isFinal;
    }
}
