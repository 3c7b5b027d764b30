/*
 * Static logging helpers that send each message to Android's log and, while filePath is non-null,
 * also append it with a timestamp to one of two files used in turn. The one-argument methods frame
 * the message with dashes and tag it with AWLogger and the calling file and line. They then pass
 * it to the two-argument form, which filters by level before logging and writing.
 */
package com.elvetia.lib.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
    private static String TAG = "AWLogger";
    /**
     * Compared with Android's ascending level constants: at VERBOSE everything passes, and at WARN
     * only warn and error do. isLoggable for DEBUG on the fixed TAG, not the given tag, lets any
     * message through.
     */
    private static int level = Log.VERBOSE;
    private static String filePath = null;
    /**
     * Per-file limit: 2 gives 2 * 1024 * 1024 = 2097152 bytes.
     */
    private static int maxSizeMb = 2; // 2MB
    /**
     * Picks the active file: false writes to filePath, and true to filePath with _1 appended.
     */
    private static boolean rotated = false; // ping-pong

    private static String callerLocation() {
        // Index 4 skips the two stack-walking frames, callerLocation and the one-argument wrapper,
        // so it names the wrapper's caller. Calling this from any other depth picks the wrong
        // frame. A JVM has one stack-walking frame less, so on a thread's first method the index
        // is kept inside the stack.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StackTraceElement ste = stack[Math.min(4, stack.length - 1)];
        // The file name is right-aligned in 30 characters and the line number in 5.
        String caller = String.format("%30s:%5s", ste.getFileName(), ste.getLineNumber());

        return caller;
    }

    public static void verbose(String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("----- ").append(message).append(" -----");
        Logger.verbose(TAG + "|" + callerLocation(), sb.toString());
    }

    public static void verbose(String tag, String msg) {
        if (level <= Log.VERBOSE || Log.isLoggable(TAG, Log.DEBUG)) {
            Log.v(tag, msg);
            Logger.writeToFile(tag + "\t" + msg);
        }
    }

    public static void debug(String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("----- ").append(message).append(" -----");
        Logger.debug(TAG + "|" + callerLocation(), sb.toString());
    }

    public static void debug(String tag, String msg) {
        if (level <= Log.DEBUG || Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(tag, msg);
            Logger.writeToFile(tag + "\t" + msg);
        }
    }

    public static void warn(String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("----- ").append(message).append(" -----");
        Logger.warn(TAG + "|" + callerLocation(), sb.toString());
    }

    public static void warn(String tag, String msg) {
        if (level <= Log.WARN || Log.isLoggable(TAG, Log.DEBUG)) {
            Log.w(tag, msg);
            Logger.writeToFile(tag + "\t" + msg);
        }
    }

    public static void error(String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("----- ").append(message).append(" -----");
        Logger.error(TAG + "|" + callerLocation(), sb.toString());
    }

    public static void error(String tag, String msg) {
        if (level <= Log.ERROR || Log.isLoggable(TAG, Log.DEBUG)) {
            Log.e(tag, msg);
            Logger.writeToFile(tag + "\t" + msg);
        }
    }

    private static void writeToFile(String str) {
        if (filePath == null) {
            return;
        }
        File file = new File(filePath + ((rotated) ? "_1" : ""));
        // Once the active file reaches the limit, rotated flips, the other file is emptied and
        // writing moves there. So at most two files of about 2 MB exist, and the older one is lost
        // at each switch.
        if (file.length() >= maxSizeMb * 1024 * 1024) {
            rotated = !rotated;
            try {
                // A failure to empty it is ignored, and the append below still tries.
                PrintWriter writer = new PrintWriter(filePath + ((rotated) ? "_1" : ""));
                writer.print("");
                writer.close();
            } catch (FileNotFoundException e) {
            }
        }
        try {
            BufferedWriter out = new BufferedWriter(
                    new FileWriter(filePath + ((rotated) ? "_1" : ""), true)
            );
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            out.append(date + "\t" + str + "\n");
            out.close();
        } catch (IOException e) {
        }
    }
}
