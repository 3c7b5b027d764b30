/*
 * GestureDrawView calls this once per finished stroke: onGestureInput in input mode, otherwise
 * onSuccess or onFailure.
 */
package com.ixdario.authentication.widget;

/**
 * Results of a gesture drawn on GestureDrawView: in input mode the drawn node numbers, in check
 * mode whether they matched the saved gesture.
 */
public interface GestureCallback {

    void onGestureInput(String data);

    void onSuccess();

    void onFailure();
}
