package com.elvetia.lib.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import com.elvetia.lib.util.Logger;

import java.io.IOException;

/**
 * Loads one prompt sound from the assets; the static play() plays the last one loaded, once.
 */
public class WavPlayer {
    private static SoundPool soundPool;
    private static int soundId = 0;
    private static boolean loaded = false;

    public WavPlayer(Context context, String fileName, final LoadStatusListener listener) {
        if (soundPool != null) {
            soundPool.release();
        }
        loaded = false;
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                loaded = status == 0;
                listener.onLoadStatus(status);
            }
        });
        try {
            AssetFileDescriptor fd = context.getAssets().openFd(fileName);
            soundId = soundPool.load(fd, 1);
            fd.close();
        } catch (IOException e) {
            Logger.error("load " + fileName + " failed: " + e.getMessage());
            listener.onLoadStatus(-1);
        }
    }

    public static void play() {
        if (soundPool != null && loaded) {
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        } else {
            Logger.warn("prompt sound not loaded");
        }
    }
}
