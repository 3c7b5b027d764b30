package com.ixdario.authentication.ui;

class LivenessTypeSwitchMap {
    static final int[] $SwitchMap$com$megvii$livenessdetection$e = new int[com.megvii.livenessdetection.e.values().length];

    static {
        try {
            $SwitchMap$com$megvii$livenessdetection$e[com.megvii.livenessdetection.e.ACTIONBLEND.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$megvii$livenessdetection$e[com.megvii.livenessdetection.e.NOTVIDEO.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$megvii$livenessdetection$e[com.megvii.livenessdetection.e.TIMEOUT.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }
}
