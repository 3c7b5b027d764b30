/*
 * Marks a recognition result as partial or as full and final.
 */
package com.elvetia.lib.net;

public enum ResultType {
    RESULTS_TYPE_PARTIAL,
    RESULTS_TYPE_FULL
}
