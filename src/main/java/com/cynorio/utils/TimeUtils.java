/*
 * Parses the server's date text and builds display formats for time, date and date with time.
 */
package com.cynorio.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * The server's date format.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Null for a null or unreadable text.
     */
    public static Date stringToDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            // A new SimpleDateFormat is made on each call because the class keeps mutable state
            // and isn't thread-safe. Locale.US fixes how the digits are read.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static long secondsToMilliseconds(long seconds) {
        return seconds * 1000;
    }

    /**
     * 90 seconds gives 1.5 minutes, and minutesToSeconds reverses it.
     */
    public static double secondsToMinutes(double seconds) {
        return seconds / 60;
    }

    public static double minutesToSeconds(double minutes) {
        return minutes * 60;
    }

    /**
     * Each getter returns a fresh format in the device's default locale, so no caller shares an
     * instance with another.
     */
    public static DateFormat getTimeFormat() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    public static DateFormat getDateFormat() {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    }

    public static DateFormat getDateTimeFormat() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
    }
}
