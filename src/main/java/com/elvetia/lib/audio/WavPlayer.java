/*
 * Plays a single prompt sound through one static SoundPool shared by all instances. Each
 * constructor releases the previous pool, copies the named asset to the cache folder and loads it
 * by path. The load callback sets loaded and tells the listener. play only sounds once loaded is
 * true, so calling it before the callback fires just logs a warning.
 */
package com.elvetia.lib.audio;

import android.content.Context;
import android.media.SoundPool;

import com.elvetia.lib.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
        // Reset first, so play stays silent until the new load reports success.
        loaded = false;
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                loaded = status == 0;
                listener.onLoadStatus(status);
            }
        });
        // The asset is copied to the cache folder and loaded from there by path.
        File file = new File(context.getCacheDir(), fileName);
        try (InputStream in = context.getAssets().open(fileName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB blocks and stops at the first read that returns no bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The returned id is kept in the static field that play uses, so the newest load
            // replaces any earlier sound.
            soundId = soundPool.load(file.getPath(), 1);
        } catch (IOException e) {
            Logger.error("load " + fileName + " failed: " + e.getMessage());
            listener.onLoadStatus(-1);
        }
    }

    public static void play() {
        if (soundPool != null && loaded) {
            // Volume 1 on both channels, priority 1, no loop (0) and normal rate (1).
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        } else {
            Logger.warn("prompt sound not loaded");
        }
    }
}
