// Stand-in for the Megvii liveness SDK (com.megvii.livenessdetection): the detection steps.
package com.megvii.livenessdetection;

public enum g {
    DONE, BLINK, MOUTH, POS_PITCH, POS_YAW
}
