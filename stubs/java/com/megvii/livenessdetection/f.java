// Stand-in for the Megvii liveness SDK (com.megvii.livenessdetection): the detection listener.
package com.megvii.livenessdetection;

public interface f {
    /** the current step passed on this frame; returns the next step (g.DONE when none is left) */
    g a(DetectionFrame frame);

    /** one frame seen during a step, with the ms the step has left (0 before a step is set) */
    void a(long timeLeft, DetectionFrame frame);

    /** the detection failed */
    void a(e failure);
}
