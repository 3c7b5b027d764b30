// Stand-in for the Megvii liveness SDK (com.megvii.livenessdetection): one camera frame (NV21) as
// the detector measured it. The frame is cut into a GRID x GRID raster (turned upright by the
// camera angle); cells with detail make up the face box, flat cells are background or covered.
package com.megvii.livenessdetection;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.megvii.livenessdetection.bean.FaceInfo;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class DetectionFrame {
    static final int GRID = 8;
    /** luma deviation from which a cell shows detail */
    static final float DETAIL = 12f;

    private final byte[] luma;
    private final int width, height, turns;
    private final float[] mean = new float[GRID * GRID], dev = new float[GRID * GRID];
    private final float[] grad = new float[GRID * GRID], motion = new float[GRID * GRID];
    private int left = GRID, top = GRID, right = -1, bottom = -1;
    float brightness, sharpness;

    DetectionFrame(byte[] nv21, int width, int height, int angle, DetectionFrame previous) {
        this.width = width;
        this.height = height;
        turns = (angle % 360 + 360) % 360 / 90;
        luma = Arrays.copyOf(nv21, width * height);
        boolean compare = previous != null && previous.width == width && previous.height == height;
        float[] sq = new float[GRID * GRID];
        int[] n = new int[GRID * GRID];
        for (int y = 0; y < height; y += 2) {
            for (int x = 0; x + 1 < width; x += 2) {
                int i = cell(x, y), v = luma[y * width + x] & 0xff;
                mean[i] += v;
                sq[i] += v * v;
                grad[i] += Math.abs(v - (luma[y * width + x + 1] & 0xff));
                if (compare) motion[i] += Math.abs(v - (previous.luma[y * width + x] & 0xff));
                n[i]++;
            }
        }
        for (int i = 0; i < n.length; i++) {
            if (n[i] == 0) continue;
            mean[i] /= n[i];
            grad[i] /= n[i];
            motion[i] /= n[i];
            dev[i] = (float) Math.sqrt(Math.max(0f, sq[i] / n[i] - mean[i] * mean[i]));
            if (dev[i] >= DETAIL) {
                left = Math.min(left, i % GRID);
                right = Math.max(right, i % GRID);
                top = Math.min(top, i / GRID);
                bottom = Math.max(bottom, i / GRID);
            }
        }
        if (right >= 0) {
            brightness = over(mean, 0f, 0f, 1f, 1f);
            sharpness = over(grad, 0f, 0f, 1f, 1f);
        }
    }

    /** the upright raster cell of a sensor pixel */
    private int cell(int x, int y) {
        int gx = x * GRID / width, gy = y * GRID / height;
        for (int k = 0; k < turns; k++) {
            int t = gx;
            gx = GRID - 1 - gy;
            gy = t;
        }
        return gy * GRID + gx;
    }

    /** mean of values (null: share of flat cells) over a part of the face box, in box fractions */
    private float over(float[] values, float x0, float y0, float x1, float y1) {
        float total = 0f;
        int n = 0;
        for (int gy = top; gy <= bottom; gy++) {
            for (int gx = left; gx <= right; gx++) {
                float cx = (gx - left + 0.5f) / (right - left + 1), cy = (gy - top + 0.5f) / (bottom - top + 1);
                if (cx < x0 || cx > x1 || cy < y0 || cy > y1) continue;
                int i = gy * GRID + gx;
                total += values != null ? values[i] : dev[i] < DETAIL ? 1f : 0f;
                n++;
            }
        }
        return n == 0 ? 0f : total / n;
    }

    /** the face box in fractions of the upright frame, null when no face shows */
    public RectF getFacePos() {
        if (right < 0) return null;
        return new RectF((float) left / GRID, (float) top / GRID, (right + 1f) / GRID, (bottom + 1f) / GRID);
    }

    /** face attributes: how far the eyes and the mouth are covered; null when no face shows */
    public FaceInfo getFaceInfo() {
        if (right < 0) return null;
        return new FaceInfo(over(null, 0f, 0f, 0.5f, 0.5f),
                over(null, 0.5f, 0f, 1f, 0.5f), over(null, 0.25f, 0.6f, 0.75f, 1f));
    }

    /** mean luma change since the frame before, where the step's action shows */
    float motion(Detector.DetectionType step) {
        if (right < 0) return 0f;
        if (step == Detector.DetectionType.BLINK) return over(motion, 0f, 0f, 1f, 0.5f);
        if (step == Detector.DetectionType.MOUTH) return over(motion, 0f, 0.5f, 1f, 1f);
        return over(motion, 0f, 0f, 1f, 1f);
    }

    /** the face box of this frame, upright, as a grey JPEG */
    byte[] jpeg() {
        int w = turns % 2 == 0 ? width : height, h = turns % 2 == 0 ? height : width;
        int x0 = left * w / GRID, y0 = top * h / GRID, cw = (right + 1) * w / GRID - x0, ch = (bottom + 1) * h / GRID - y0;
        int[] colors = new int[cw * ch];
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                int sx = x0 + x, sy = y0 + y, sw = w, sh = h;
                for (int k = 0; k < turns; k++) {
                    int t = sx;
                    sx = sy;
                    sy = sw - 1 - t;
                    t = sw;
                    sw = sh;
                    sh = t;
                }
                int v = luma[sy * width + sx] & 0xff;
                colors[y * cw + x] = 0xff000000 | v << 16 | v << 8 | v;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(colors, cw, ch, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
