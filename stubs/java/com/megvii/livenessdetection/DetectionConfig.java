// Stand-in for the Megvii liveness SDK (com.megvii.livenessdetection, proprietary, served by no
// registry): the detector's settings.
package com.megvii.livenessdetection;

public class DetectionConfig {
    /** ms one action step may take */
    public final long timeout;

    DetectionConfig(long timeout) {
        this.timeout = timeout;
    }

    /** the settings' builder */
    public static class Builder {
        private long timeout = 10000L;

        public DetectionConfig build() {
            return new DetectionConfig(timeout);
        }
    }
}
