/*
 * Debounces clicks using one static timestamp shared by both overloads.
 */
package com.brarilin.glt.util;

import java.util.concurrent.atomic.AtomicLong;

public class ClickableUtils {

    private static final long MIN_OFFSET = 500L;
    private static final AtomicLong lastTime = new AtomicLong();

    public static boolean clickable() {
        long newDate = System.currentTimeMillis();
        long oldDate = lastTime.get();
        // The timestamp moves even when a click is rejected: calls at 0, 300 and 700 ms return
        // false for both later calls, since each gap is under 500 ms.
        lastTime.set(newDate);
        return newDate - oldDate >= MIN_OFFSET;
    }

    public static boolean clickable(long minVal) {
        long newDate = System.currentTimeMillis();
        long oldDate = lastTime.get();
        lastTime.set(newDate);
        return newDate - oldDate >= minVal;
    }
}
