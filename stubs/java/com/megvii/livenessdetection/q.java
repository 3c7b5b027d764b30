// Stand-in for the Megvii liveness SDK (com.megvii.livenessdetection): face quality errors.
package com.megvii.livenessdetection;

public enum q {
    FACE_NOT_FOUND, FACE_POS_DEVIATED, FACE_NONINTEGRITY, FACE_TOO_DARK, FACE_TOO_BRIGHT,
    FACE_TOO_SMALL, FACE_TOO_LARGE, FACE_TOO_BLURRY, FACE_OUT_OF_RECT
}
