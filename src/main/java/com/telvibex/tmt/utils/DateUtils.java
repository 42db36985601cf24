package com.telvibex.tmt.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers. All times are epoch milliseconds in the device's time zone; day checks
 * compare calendar days, not 24-hour spans.
 */
public final class DateUtils {

    public static final long SECOND = 1000L;
    public static final long MINUTE = 60 * SECOND;
    public static final long HOUR = 60 * MINUTE;
    public static final long DAY = 24 * HOUR;
    public static final long WEEK = 7 * DAY;

    public static final String DEFAULT_PATTERN = "MM-dd-yyyy HH:mm";

    private DateUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static String millis2String(long millis) {
        return millis2String(millis, DEFAULT_PATTERN);
    }

    public static String millis2String(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * Returns -1 when the text does not match the pattern.
     */
    public static long string2Millis(String time, String pattern) {
        if (time == null) {
            return -1;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(time.trim()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The distance between two times in whole units of unit milliseconds (for example 86400000
     * for days), whichever time is earlier.
     */
    public static long getTimeSpan(long millis0, long millis1, int unit) {
        return Math.abs(millis0 - millis1) / unit;
    }

    /**
     * Full years from the birthday to now; 0 for a birthday in the future.
     */
    public static long getAgeFromBirthTime(long birthMillis) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthMillis);
        if (birth.after(now)) {
            return 0;
        }
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int birthMonth = birth.get(Calendar.MONTH);
        if (nowMonth < birthMonth
                || (nowMonth == birthMonth && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    /** True when millis falls on today's calendar day. */
    public static boolean isSameDay(long millis) {
        return dayStart(millis) == dayStart(System.currentTimeMillis());
    }

    /** True when today is the calendar day right after the day of millis. */
    public static boolean isSecondDay(long millis) {
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(dayStart(millis));
        next.add(Calendar.DAY_OF_MONTH, 1);
        return next.getTimeInMillis() == dayStart(System.currentTimeMillis());
    }

    /** True when at least seven days have passed since millis. */
    public static boolean isThanWeek(long millis) {
        return System.currentTimeMillis() - millis >= WEEK;
    }

    /** True when at least days days have passed since millis. */
    public static boolean isThandays(long millis, int days) {
        return System.currentTimeMillis() - millis >= days * DAY;
    }

    /**
     * Notification time: "HH:mm" today, "Yesterday HH:mm", "MM-dd HH:mm" this year, else
     * "MM-dd-yyyy".
     */
    public static String getChatTimeStr(long millis) {
        long now = System.currentTimeMillis();
        long todayStart = dayStart(now);
        if (millis >= todayStart) {
            return millis2String(millis, "HH:mm");
        }
        if (millis >= dayStart(todayStart - 1)) {
            return "Yesterday " + millis2String(millis, "HH:mm");
        }
        if (isSameYear(millis, now)) {
            return millis2String(millis, "MM-dd HH:mm");
        }
        return millis2String(millis, "MM-dd-yyyy");
    }

    /**
     * Comment time relative to now: "just now", "5m ago", "3h ago", "2d ago" within a week, then
     * "MM-dd" this year, else "MM-dd-yyyy". A time ahead of the clock counts as just now.
     */
    public static String getFitTimeSpanByNow2(long millis) {
        long now = System.currentTimeMillis();
        long span = now - millis;
        if (span < MINUTE) {
            return "just now";
        }
        if (span < HOUR) {
            return span / MINUTE + "m ago";
        }
        if (span < DAY) {
            return span / HOUR + "h ago";
        }
        if (span < WEEK) {
            return span / DAY + "d ago";
        }
        if (isSameYear(millis, now)) {
            return millis2String(millis, "MM-dd");
        }
        return millis2String(millis, "MM-dd-yyyy");
    }

    private static boolean isSameYear(long millis0, long millis1) {
        Calendar c0 = Calendar.getInstance();
        c0.setTimeInMillis(millis0);
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(millis1);
        return c0.get(Calendar.YEAR) == c1.get(Calendar.YEAR);
    }

    private static long dayStart(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
