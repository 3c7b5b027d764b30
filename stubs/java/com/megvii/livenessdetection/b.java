// Stand-in for the Megvii liveness SDK (com.megvii.livenessdetection): DetectionConfig's builder.
package com.megvii.livenessdetection;

public class b {
    private long timeout = 10000L;

    public DetectionConfig a() {
        return new DetectionConfig(timeout);
    }
}
