/*
 * Lookup table from each Detector.DetectionFailedType ordinal to a small case number: ACTIONBLEND
 * gets 1, NOTVIDEO gets 2, TIMEOUT gets 3, and every other constant stays 0. Each assignment sits
 * in its own try, so a constant missing from the library at run time leaves its slot at 0 instead
 * of failing class initialization.
 */
package com.ixdario.authentication.ui;

class LivenessTypeSwitchMap {
    static final int[] $SwitchMap$com$megvii$livenessdetection$Detector$DetectionFailedType = new int[com.megvii.livenessdetection.Detector.DetectionFailedType.values().length];

    static {
        try {
            $SwitchMap$com$megvii$livenessdetection$Detector$DetectionFailedType[com.megvii.livenessdetection.Detector.DetectionFailedType.ACTIONBLEND.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$megvii$livenessdetection$Detector$DetectionFailedType[com.megvii.livenessdetection.Detector.DetectionFailedType.NOTVIDEO.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$megvii$livenessdetection$Detector$DetectionFailedType[com.megvii.livenessdetection.Detector.DetectionFailedType.TIMEOUT.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }
}
