/*
 * Converts between Unix seconds and java.util.Date milliseconds.
 */
package com.eldezo.bf3statsfetch.util;

import java.util.Calendar;
import java.util.Date;

public class UnixTime {
    public static Date fromUnixSeconds(long timestamp) {
        return new Date(1000 * timestamp);
    }

    /**
     * Integer division truncates toward zero, so 1500 ms gives 1 and -1500 ms gives -1.
     */
    public static long toUnixSeconds(Date date) {
        return date.getTime() / 1000;
    }

    public static long currentUnixSeconds() {
        return toUnixSeconds(Calendar.getInstance().getTime());
    }
}
