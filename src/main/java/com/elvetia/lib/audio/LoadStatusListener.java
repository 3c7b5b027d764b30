/*
 * Callback that WavPlayer calls per load attempt, with -1 when copying fails.
 */
package com.elvetia.lib.audio;

/**
 * Told when a prompt sound has loaded; status 0 means success.
 */
public interface LoadStatusListener {
    void onLoadStatus(int status);
}
