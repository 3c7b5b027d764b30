// Stand-in for the Megvii liveness SDK (com.megvii.livenessdetection): a face's attributes.
package com.megvii.livenessdetection.bean;

public class FaceInfo {
    /** how far the left eye, the right eye and the mouth are covered, 0..1 */
    public final float eyeLeftOcclusion, eyeRightOcclusion, mouthOcclusion;

    public FaceInfo(float eyeLeftOcclusion, float eyeRightOcclusion, float mouthOcclusion) {
        this.eyeLeftOcclusion = eyeLeftOcclusion;
        this.eyeRightOcclusion = eyeRightOcclusion;
        this.mouthOcclusion = mouthOcclusion;
    }
}
