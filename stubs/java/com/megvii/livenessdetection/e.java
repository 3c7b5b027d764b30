// Stand-in for the Megvii liveness SDK (com.megvii.livenessdetection): why a detection failed.
package com.megvii.livenessdetection;

public enum e {
    ACTIONBLEND, NOTVIDEO, TIMEOUT
}
