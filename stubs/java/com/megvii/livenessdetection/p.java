// Stand-in for the Megvii liveness SDK (com.megvii.livenessdetection): the face quality check.
package com.megvii.livenessdetection;

import android.graphics.RectF;

import com.megvii.livenessdetection.bean.FaceInfo;

import java.util.ArrayList;
import java.util.List;

public class p {
    /** how far the face's centre may lie from the frame's centre, and the face's least size, in frame fractions */
    private final float offset, size;

    public p(float offset, float size) {
        this.offset = offset;
        this.size = size;
    }

    /** what is wrong with the face in this frame; empty when it may be used */
    public List<q> a(DetectionFrame frame) {
        List<q> errors = new ArrayList<q>();
        RectF face = frame == null ? null : frame.getFacePos();
        if (face == null) {
            errors.add(q.FACE_NOT_FOUND);
            return errors;
        }
        if (Math.abs(face.centerX() - 0.5f) > offset / 2 || Math.abs(face.centerY() - 0.5f) > offset / 2) {
            errors.add(q.FACE_OUT_OF_RECT);
        }
        if (face.width() < size / 2 && face.height() < size / 2) errors.add(q.FACE_TOO_SMALL);
        if (face.width() >= 1f && face.height() >= 1f) errors.add(q.FACE_TOO_LARGE);
        if (frame.brightness < 50f) errors.add(q.FACE_TOO_DARK);
        if (frame.brightness > 210f) errors.add(q.FACE_TOO_BRIGHT);
        if (frame.sharpness < 2f) errors.add(q.FACE_TOO_BLURRY);
        FaceInfo cover = frame.getFaceInfo();
        if (cover.eyeLeftOcclusion > 0.5f || cover.eyeRightOcclusion > 0.5f || cover.mouthOcclusion > 0.5f) errors.add(q.FACE_NONINTEGRITY);
        return errors;
    }
}
