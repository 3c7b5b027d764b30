// Stand-in for the Megvii liveness SDK (com.megvii.livenessdetection, proprietary, served by no
// registry): the liveness detector. It measures each camera frame (DetectionFrame); a step passes
// when the face changes enough, where the step's action shows, over some frames in a row; a step
// that does not pass in its time fails with TIMEOUT. The model gives the two thresholds.
package com.megvii.livenessdetection;

import android.content.Context;
import android.os.SystemClock;

import com.megvii.livenessdetection.data.Attributes;

import java.util.ArrayList;
import java.util.List;

public class Detector {
    private final DetectionConfig config;
    private DetectionListener listener;
    private DetectionType step;
    private long stepStart;
    private float motion;
    private int frames, moving;
    private DetectionFrame last, best;
    private final List<DetectionType> passed = new ArrayList<DetectionType>();

    public Detector(Context context, DetectionConfig config) {
        this.config = config;
    }

    /** loads the model ("motion=..." and "frames=..." lines); false when it gives no thresholds */
    public boolean init(Context context, String model, String key) {
        if (model == null) return false;
        for (String line : model.split("\n")) {
            String[] pair = line.trim().split("=");
            if (pair.length != 2) continue;
            if (pair[0].trim().equals("motion")) motion = Float.parseFloat(pair[1].trim());
            if (pair[0].trim().equals("frames")) frames = Integer.parseInt(pair[1].trim());
        }
        return motion > 0f && frames > 0;
    }

    public void setDetectionListener(DetectionListener listener) {
        this.listener = listener;
    }

    /** forgets the steps, frames and results so far */
    public void reset() {
        step = null;
        last = null;
        best = null;
        passed.clear();
    }

    /** the step to detect from now on */
    public void changeDetectionType(DetectionType step) {
        this.step = step;
        stepStart = SystemClock.uptimeMillis();
        moving = 0;
    }

    /** one camera frame */
    public void doDetection(byte[] nv21, int width, int height, int angle) {
        if (listener == null || frames == 0 || step == DetectionType.DONE) return;
        DetectionFrame frame = new DetectionFrame(nv21, width, height, angle, last);
        last = frame;
        if (step == null) {
            listener.onFrameDetected(0L, frame);
            return;
        }
        long left = config.timeout - (SystemClock.uptimeMillis() - stepStart);
        if (left <= 0L) {
            step = DetectionType.DONE;
            listener.onDetectionFailed(DetectionFailedType.TIMEOUT);
            return;
        }
        if (frame.getFacePos() != null && (best == null || frame.sharpness > best.sharpness)) best = frame;
        moving = frame.motion(step) >= motion ? moving + 1 : 0;
        if (moving < frames) {
            listener.onFrameDetected(left, frame);
            return;
        }
        passed.add(step);
        changeDetectionType(listener.onDetectionSuccess(frame));
    }

    /** the result: the steps passed, and "image_best", the sharpest face seen during them */
    public Attributes getFaceIDDataStruct() {
        Attributes result = new Attributes();
        result.label = passed.toString();
        if (best != null) result.attributes.put("image_best", best.jpeg());
        return result;
    }

    public void release() {
        listener = null;
        step = DetectionType.DONE;
        last = null;
        best = null;
    }

    /** the detection steps */
    public enum DetectionType {
        DONE, BLINK, MOUTH, POS_PITCH, POS_YAW
    }

    /** why a detection failed */
    public enum DetectionFailedType {
        ACTIONBLEND, NOTVIDEO, TIMEOUT
    }

    /** the detection listener */
    public interface DetectionListener {
        /** the current step passed on this frame; returns the next step (DONE when none is left) */
        DetectionType onDetectionSuccess(DetectionFrame frame);

        /** one frame seen during a step, with the ms the step has left (0 before a step is set) */
        void onFrameDetected(long timeLeft, DetectionFrame frame);

        /** the detection failed */
        void onDetectionFailed(DetectionFailedType failure);
    }
}
