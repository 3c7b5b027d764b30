/*
 * Runs one face liveness session on a background thread. It initializes the owner's face engine,
 * passes each frame from the owner's frame source through it, and hands back the per-frame result
 * along with the face, eye and mouth rectangles. When the loop ends, it turns the engine's living
 * info into a result map with a status, adds the images if the check passed, and gives the map to
 * the owner. After cleanup it clears the static busy flag and calls onWorkEnd.
 */
package com.elvetia.lib.worker;

import com.elvetia.lib.face.VideoFrame;
import com.elvetia.lib.util.Logger;
import com.elvetia.lib.util.Utils;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs init, the frame loop and the result map; the finally block always stops detection,
 * releases the processor and closes the session's file sink.
 */
class FaceThread extends Thread {

    final FaceWorker owner;

    FaceThread(FaceWorker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Logger.debug(" start running ");
        try {
            owner.faceProcessor.init();

            owner.onStart();

            VideoFrame frame;
            while (!owner.canceled) {
                frame = owner.videoSource.getVideoFrame();
                // An empty frame ends the stream. A null frame, or one without data, is skipped
                // and the loop polls again.
                if (frame != null && frame.empty) {
                    break;
                }
                if (frame == null || frame.data == null) {
                    continue;
                }
                // Frames are counted only after startCollecting has set the collecting flag.
                if (owner.collecting) {
                    ++owner.frameCount;
                }
                int result = owner.faceProcessor.checkImageAlive(frame.width, frame.height, frame.data, frame.rotation, frame.scale);
                owner.onFrameResult(result);

                float[] faceRect = new float[4];
                owner.faceProcessor.getFaceRect(faceRect);
                float[] eyeLeftRect = null;
                float[] eyeRightRect = null;
                float[] mouthRect = null;
                // Eye and mouth rectangles are fetched only when the third face value is positive;
                // otherwise null is passed for each of them.
                if (faceRect[2] > 0) {
                    eyeLeftRect = new float[4];
                    owner.faceProcessor.getLeftEyeRect(eyeLeftRect);

                    eyeRightRect = new float[4];
                    owner.faceProcessor.getRightEyeRect(eyeRightRect);

                    mouthRect = new float[4];
                    owner.faceProcessor.getMouthRect(mouthRect);
                }

                owner.videoSource.updateResults(faceRect, eyeLeftRect, eyeRightRect, mouthRect);
            }

            // Every slot starts at -1 before getLivingInfos fills the array.
            float[] livingInfos = new float[]{-1, -1, -1, -1, -1};
            int result = owner.faceProcessor.getLivingInfos(livingInfos);
            Map map = new HashMap();
            int mouthCloseTime = Math.round(livingInfos[0]);
            int mouthOpenTime = Math.round(livingInfos[1]);
            int eyeCloseTime = Math.round(livingInfos[2]);
            int eyeOpenTime = Math.round(livingInfos[3]);
            int mouthValue = Math.round(livingInfos[4]);
            map.put("livinginfos", livingInfos);
            // Both mouth times must exceed 1 and the eye close time must exceed 0. The eye open
            // time counts only when it is more than twice the close time: close 2 and open 5 gives
            // 1, because 5 > 4.
            map.put("mouth_close_time", mouthCloseTime > 1 ? 1 : 0);
            map.put("mouth_open_time", mouthOpenTime > 1 ? 1 : 0);
            map.put("eye_close_time", eyeCloseTime > 0 ? 1 : 0);
            map.put("eye_open_time", eyeOpenTime > eyeCloseTime * 2 ? 1 : 0);
            map.put("mouth_value", mouthValue);
            // A negative engine result is kept as the status. Otherwise the status is 0 when the
            // mouth value is 0, or when the eyes closed and then stayed open more than twice as
            // long. With mouth value 3 and eye close 2, an eye open of 5 passes, while an eye open
            // of 4 gives -3.
            if (result >= 0) {
                // 0 = passed, -3 = liveness check failed
                result = mouthValue == 0 || (eyeCloseTime > 0 && eyeOpenTime > eyeCloseTime * 2) ? 0 : -3;
            }
            map.put("status", result);
            if (result == 0) {
                byte[][] rawFace = new byte[1][];
                byte[][] bestFace = new byte[1][];
                // getImageForValid fills the two one-element arrays. The image keys and onImage
                // are added only when it returns a non-negative value.
                if (owner.faceProcessor.getImageForValid(rawFace, bestFace, 200) >= 0) {
                    map.put("raw_image", rawFace[0]);
                    map.put("image", bestFace[0]);
                    owner.onImage(bestFace[0]);
                }
            }

            owner.onResults(map);

            Logger.debug("total processed frames: " + owner.frameCount);

        } catch (Exception ex) {
            ex.printStackTrace();
            owner.reportError(Utils.toErrorResult(ex));
        } finally {
            owner.videoSource.stopDetection();
            owner.faceProcessor.release();
            if (owner.videoWriter != null) {
                owner.videoWriter.close();
            }
            owner.onStopping();
        }

        Logger.debug(" finished running ");

        // The busy flag clears only after cleanup, so a new session cannot start while the engine
        // is still being released.
        FaceWorker.isWorking = false;
        owner.onWorkEnd();
    }
}
