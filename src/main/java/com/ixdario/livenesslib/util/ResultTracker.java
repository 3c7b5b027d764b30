/*
 * Keeps an in-memory list of event strings for each session tag and logs each event under the
 * liveness tag as it is recorded.
 */
package com.ixdario.livenesslib.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 记录检测失败的事件, 按检测标记归类 */
public class ResultTracker {
    private final HashMap<String, List<String>> events = new HashMap<String, List<String>>();

    /**
     * Synchronized because of the get-then-put on the HashMap: otherwise two callers could each
     * create a list for the same new tag, and one list would be lost.
     */
    public synchronized void record(String sessionTag, String event) {
        List<String> list = events.get(sessionTag);
        if (list == null) {
            list = new ArrayList<String>();
            events.put(sessionTag, list);
        }
        list.add(event);
        Log.i("liveness", sessionTag + " " + event);
    }
}
