/*
 * Wraps a native Speex encoder: the constructor loads the native library and initialises the
 * encoder at a quality taken from config, and frame size, encoding and close are then native
 * calls.
 */
package com.elvetia.lib.audio.codec;

import com.elvetia.lib.util.Utils;

import java.util.Map;

public class Speex implements AudioCodec {
    private native int native_init(int quality);

    public Speex(Map config) {
        try {
            try {
                System.loadLibrary("elvetia");
            } catch (Throwable e) {
                e.printStackTrace();
                throw new Exception(Utils.formatError(5, "Speex动态库加载失败"));
            }

            // A missing or non-Integer value, or one outside 1 to 10, gives quality 8.
            int quality = Utils.getInt(config, "speex.quality", 8);
            if (quality < 1 || quality > 10) {
                quality = 8;
            }
            if (native_init(quality) != 0) {
                throw new Exception(Utils.formatError(5, "Speex初始化失败"));
            }
        } catch (Throwable t) {
            // sneakyThrow never returns, so any failure leaves the constructor unwrapped,
            // including the checked Exceptions above, though none is declared.
            throw sneakyThrow(t);
        }
    }

    @Override
    public native int getFrameSizeInShort();

    @Override
    public native int encode(short[] src, int size, byte[] dest);

    @Override
    public native void close();

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
