/*
 * Binds the face detector's native library and exposes it as static calls, so the whole process
 * shares one detector. A static initialized flag, read and written only inside the synchronized
 * init and release, makes init run the native setup once with a user name and optional tuning
 * values, and makes release free it only when it is set up. Setup, release and the liveness and
 * frame calls lock the class; aliveReset and the rectangle getters do not.
 */
package com.elvetia.lib.face;

import com.elvetia.lib.util.Logger;
import com.elvetia.lib.util.Utils;

import java.util.Map;

public class FaceNativeEngine {
    static {
        try {
            System.loadLibrary("elvetia");
        } catch (Throwable t) {
            // A failed load is only logged, so the error shows up at the first native call instead
            // of at class loading.
            Logger.debug("default loadLibrary failed");
        }
    }

    private static boolean initialized = false;

    public static native int aliveReset();

    private static synchronized native int freeFaceDetector();

    public static synchronized void release() {
        if (initialized) {
            freeFaceDetector();
            initialized = false;
        }
        Logger.debug("FaceNativeEngine.release: " + !initialized);
    }

    public static native int getFaceRect(float[] out);

    public static native int getLeftEyeRect(float[] out);

    private static synchronized native void initFaceDetector(String username);

    private static synchronized native void setMouthMarginThreshold(float ratio);

    private static synchronized native void setCutBlackSide(boolean cutBlackSide);

    public static native int getRightEyeRect(float[] out);

    public static native int getMouthRect(float[] out);

    public static synchronized void init(Map params) {
        try {
            if (initialized) {
                Logger.debug("FaceNativeEngine inited, pass");
                return;
            }
            if (params == null) {
                throw new Exception("params cannot be null");
            }

            // The name stays "elvetia" unless params has a "user.name" entry, which must be a
            // String or the cast throws.
            String username = "elvetia";
            if (params.containsKey("user.name")) {
                username = (String) params.get("user.name");
            }

            Utils.checkUsername(username);
            initFaceDetector(username);
            // Keys whose values are not Float or Boolean are ignored without error, and a
            // threshold equal to Float.MIN_VALUE is not passed on.
            if (params.containsKey("mouth.margin.threshold")
                    && params.get("mouth.margin.threshold") instanceof Float) {
                Float f = (Float) params.get("mouth.margin.threshold");
                if (f != Float.MIN_VALUE) {
                    setMouthMarginThreshold(f);
                }
            }
            if (params.containsKey("cut.black.side")
                    && params.get("cut.black.side") instanceof Boolean) {
                setCutBlackSide((Boolean) params.get("cut.black.side"));
            }
            // The flag is set only after every setup step returned, so a throw leaves it false and
            // a later init runs the setup again.
            initialized = true;
            Logger.debug("FaceNativeEngine.init: " + initialized);
        } catch (Throwable t) {
            // Rethrows the original throwable, checked ones included, without wrapping, so callers
            // receive the "params cannot be null" Exception itself.
            throw sneakyThrow(t);
        }
    }

    public static synchronized native int imageAliveValid(
            int width, int height, byte[] pixels, int rotation, float scale);

    public static synchronized native int getLivingInfos(float[] out);

    public static synchronized native int getImageForValid(byte[][] frame, byte[][] face, int maxSize);

    // 不经包装地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
