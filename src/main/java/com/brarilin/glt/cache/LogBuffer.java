/*
 * get drains every queued string into one newline-separated buffer. The queue field is never
 * assigned in this class and add stores nothing, so get returns null here and enable is false.
 */
package com.brarilin.glt.cache;

import java.util.concurrent.LinkedBlockingQueue;

@SuppressWarnings("ALL")
public class LogBuffer {
    public static final boolean enable = false;
    private static LinkedBlockingQueue<String> logBuffer;

    public static StringBuffer get() {
        if (logBuffer != null) {
            StringBuffer sb = new StringBuffer();
            while (!logBuffer.isEmpty()) {
                sb.append(logBuffer.poll());
                sb.append("\n");
            }
            return sb;
        }
        return null;
    }

    public static void add(String str) {
    }

}
