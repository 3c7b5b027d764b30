// Stand-in for the Megvii liveness SDK (com.megvii.livenessdetection): the face quality check.
package com.megvii.livenessdetection;

import android.graphics.RectF;

import com.megvii.livenessdetection.bean.FaceInfo;

import java.util.ArrayList;
import java.util.List;

public class FaceQualityManager {
    /** how far the face's centre may lie from the frame's centre, and the face's least size, in frame fractions */
    private final float offset, size;

    public FaceQualityManager(float offset, float size) {
        this.offset = offset;
        this.size = size;
    }

    /** what is wrong with the face in this frame; empty when it may be used */
    public List<FaceQualityErrorType> feedFrame(DetectionFrame frame) {
        List<FaceQualityErrorType> errors = new ArrayList<FaceQualityErrorType>();
        RectF face = frame == null ? null : frame.getFacePos();
        if (face == null) {
            errors.add(FaceQualityErrorType.FACE_NOT_FOUND);
            return errors;
        }
        if (Math.abs(face.centerX() - 0.5f) > offset / 2 || Math.abs(face.centerY() - 0.5f) > offset / 2) {
            errors.add(FaceQualityErrorType.FACE_OUT_OF_RECT);
        }
        if (face.width() < size / 2 && face.height() < size / 2) errors.add(FaceQualityErrorType.FACE_TOO_SMALL);
        if (face.width() >= 1f && face.height() >= 1f) errors.add(FaceQualityErrorType.FACE_TOO_LARGE);
        if (frame.brightness < 50f) errors.add(FaceQualityErrorType.FACE_TOO_DARK);
        if (frame.brightness > 210f) errors.add(FaceQualityErrorType.FACE_TOO_BRIGHT);
        if (frame.sharpness < 2f) errors.add(FaceQualityErrorType.FACE_TOO_BLURRY);
        FaceInfo cover = frame.getFaceInfo();
        if (cover.eyeLeftOcclusion > 0.5f || cover.eyeRightOcclusion > 0.5f || cover.mouthOcclusion > 0.5f) {
            errors.add(FaceQualityErrorType.FACE_NONINTEGRITY);
        }
        return errors;
    }

    /** face quality errors */
    public enum FaceQualityErrorType {
        FACE_NOT_FOUND, FACE_POS_DEVIATED, FACE_NONINTEGRITY, FACE_TOO_DARK, FACE_TOO_BRIGHT,
        FACE_TOO_SMALL, FACE_TOO_LARGE, FACE_TOO_BLURRY, FACE_OUT_OF_RECT
    }
}
