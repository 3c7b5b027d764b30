/*
 * Holds one video frame's size, rotation, scale and pixel bytes; the main constructor copies the
 * given bytes into a new array, so later reuse of the caller's buffer leaves the frame unchanged.
 */
package com.elvetia.lib.face;

/**
 * 封装了一帧视频数据
 */
public class VideoFrame {
    public int width;
    public int height;
    public int rotation;
    public float scale;
    public byte[] data;
    public boolean empty;

    public VideoFrame(int width, int height, int rotation, float scale, byte[] data,
                      boolean empty) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.scale = scale;
        if (data != null) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
        this.empty = empty;
    }

    public VideoFrame(boolean empty) {
        this(0, 0, 0, 0, null, true);
    }
}
