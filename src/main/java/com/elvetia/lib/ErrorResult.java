/*
 * Value object for a detector error with public, changeable fields.
 */
package com.elvetia.lib;

/**
 * An error of the detector: a code and a message. FaceSpeakerDetector changes both when it builds
 * the final result.
 */
public class ErrorResult {
    public int code;
    public String message;

    public ErrorResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // The message comes first and the code follows in parentheses, e.g. code 2 and message
        // "timeout" print as "timeout (2)".
        return message + " (" + code + ")";
    }
}
