package com.teldatix.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Epoch milliseconds as text. Dates are written in the server's time zone.
 */
public final class TimeUtil {

    private static final long DAY = 86_400_000L;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ROOT);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ROOT);

    private TimeUtil() {
    }

    /** For example 2024-05-01. */
    public static String date(long millis) {
        return DATE.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    /** For example 2024-05-01 18:30. */
    public static String stamp(long millis) {
        return STAMP.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    /**
     * Rounded down to the largest whole unit: 90 seconds ago is "1m ago". Zero means it never
     * happened, and a time in the future reads as "just now".
     */
    public static String ago(long millis) {
        if (millis <= 0) return "never";
        long seconds = Math.max(0L, System.currentTimeMillis() - millis) / 1000L;
        if (seconds < 60) return seconds < 5 ? "just now" : seconds + "s ago";
        if (seconds < 3600) return seconds / 60 + "m ago";
        if (seconds < 86_400) return seconds / 3600 + "h ago";
        return seconds / 86_400 + "d ago";
    }

    /**
     * Records store 0 for "never expires", so 0 reads as never.
     */
    public static String expiry(long millis) {
        return millis <= 0 ? "never" : date(millis);
    }

    /**
     * Zero or fewer days gives 0, the "never expires" mark, so an expiry setting of 0 days makes
     * records that never run out.
     */
    public static long daysFromNow(int days) {
        return days <= 0 ? 0L : System.currentTimeMillis() + days * DAY;
    }
}
