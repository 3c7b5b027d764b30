/*
 * Plays raw sound resources one at a time, and each play stops and releases the previous player.
 * setNextStep queues a detection step's prompt after whatever is currently playing, and release
 * frees the last MediaPlayer.
 */
package com.ixdario.livenesslib.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.ixdario.authentication.R;
import com.megvii.livenessdetection.Detector.DetectionType;

/** 播放提示音: 动作的提示, 以及当前提示之后的下一个动作的提示 */
public class VoicePlayer {
    private final Context context;
    private MediaPlayer player;

    public VoicePlayer(Context context) {
        this.context = context;
    }

    /**
     * A resId of 0 (a step with no sound) still stops the current sound. If MediaPlayer.create
     * returns null, player stays null, and the next setNextStep then plays at once.
     */
    public void play(int resId) {
        stop();
        if (resId == 0) {
            return;
        }
        player = MediaPlayer.create(context, resId);
        if (player != null) {
            player.start();
        }
    }

    /** 当前提示音播完后播放该动作的提示 */
    public void setNextStep(final DetectionType step) {
        // With nothing playing there is nothing to wait for, so the prompt starts now. Otherwise
        // it becomes the completion callback, which replaces any step queued earlier.
        if (player == null) {
            play(getStepSoundRes(step));
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play(getStepSoundRes(step));
            }
        });
    }

    public int getStepSoundRes(DetectionType step) {
        switch (step) {
            case BLINK:
                return R.raw.meglive_eye_blink;
            case MOUTH:
                return R.raw.meglive_mouth_open;
            case POS_PITCH:
                return R.raw.meglive_pitch_down;
            case POS_YAW:
                return R.raw.meglive_yaw;
            // Any other step type maps to 0, which play treats as silence.
            default:
                return 0;
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public void release() {
        stop();
    }
}
