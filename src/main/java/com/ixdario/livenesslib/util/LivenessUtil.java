/*
 * Static helpers that produce a millisecond timestamp string used to tag one detection run, and
 * read the bundled liveness_model asset whole into memory as text.
 */
package com.ixdario.livenesslib.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LivenessUtil {

    /** 时间戳, 作为一次检测的标记 */
    public static String getTimeString(long time) {
        // The pattern gives 17 digits, from the year down to milliseconds, so two runs started in
        // the same millisecond get the same tag. A new formatter is made on each call, so no
        // formatter instance is shared between threads.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date(time));
    }

    /** 检测器的模型 (assets/liveness_model), 读取失败返回 null */
    public static String getDetectorModel(Context context) {
        try {
            InputStream in = context.getAssets().open("liveness_model");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the asset in 1 KB chunks until read returns -1. The bytes are decoded as
            // UTF-8 only once all are read, so a multi-byte character split across two chunks
            // still decodes whole.
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
