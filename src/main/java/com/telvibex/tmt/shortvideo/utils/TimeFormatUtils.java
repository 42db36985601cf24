package com.telvibex.tmt.shortvideo.utils;

import java.util.Locale;

/**
 * Formats durations for display.
 */
public class TimeFormatUtils {

    private TimeFormatUtils() {
    }

    /**
     * seconds as "mm:ss", or "h:mm:ss" from one hour on; for example 65 gives "01:05" and 3725
     * gives "1:02:05". Negative values count as 0.
     */
    public static String formattedTime(long seconds) {
        long s = Math.max(0, seconds);
        long hours = s / 3600;
        long minutes = (s % 3600) / 60;
        long secs = s % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
