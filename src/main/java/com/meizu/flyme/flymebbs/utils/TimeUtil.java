package com.meizu.flyme.flymebbs.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.flyme.flymebbs.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times from the server come either as Unix seconds ("1500000000") or as
 * "yyyy-MM-dd HH:mm[:ss]" text; both are read here.
 */
public class TimeUtil {

    private static final String FULL_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String[] PATTERNS = {FULL_PATTERN, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /** The time as a Date, or null when it cannot be read. */
    public static Date stringToDate(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        String t = time.trim();
        if (t.matches("\\d+")) {
            long value = Long.parseLong(t);
            // ten digits and fewer are seconds, more are milliseconds
            return new Date(t.length() <= 10 ? value * 1000L : value);
        }
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(t);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    /** Now, in the text form the server uses for created_on. */
    public static String getCurrentTime() {
        return new SimpleDateFormat(FULL_PATTERN, Locale.US).format(new Date());
    }

    /**
     * "just now", "n minutes ago", "n hours ago", "yesterday", then the date (without the year
     * within the current year). Text that is not a time is shown as it is.
     */
    public static String getFriendTime(String time, Context context) {
        Date date = stringToDate(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        long now = System.currentTimeMillis();
        long diff = now - date.getTime();
        if (diff < MINUTE) {
            return context.getString(R.string.time_just_now);
        }
        if (diff < HOUR) {
            return context.getString(R.string.time_minutes_ago, (int) (diff / MINUTE));
        }
        if (diff < 24 * HOUR && isSameDay(date.getTime(), now)) {
            return context.getString(R.string.time_hours_ago, (int) (diff / HOUR));
        }
        if (isSameDay(date.getTime(), now - 24 * HOUR)) {
            return context.getString(R.string.time_yesterday);
        }
        if (isSameYear(date.getTime(), now)) {
            return new SimpleDateFormat("MM-dd", Locale.US).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** Chat time: "HH:mm" today, "yesterday HH:mm", "MM-dd HH:mm" this year, else the full date. */
    public static String getWhisperTime(String time, Context context) {
        Date date = stringToDate(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        long now = System.currentTimeMillis();
        String hm = new SimpleDateFormat("HH:mm", Locale.US).format(date);
        if (isSameDay(date.getTime(), now)) {
            return hm;
        }
        if (isSameDay(date.getTime(), now - 24 * HOUR)) {
            return context.getString(R.string.time_yesterday) + " " + hm;
        }
        if (isSameYear(date.getTime(), now)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
    }

    public static boolean isZhLanguage() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    private static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isSameYear(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR);
    }
}
