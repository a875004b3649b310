/*
 * Turns a numeric time stamp given as text into a local date and time string, telling seconds from
 * milliseconds by size.
 */
package com.quaberio.yujian.reader.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for the record lists.
 */
public class DateUtils {

    /**
     * A server time stamp (seconds, or milliseconds when it has 13 or more digits) as
     * yyyy-MM-dd HH:mm in the device's time zone. Text that is not a number is returned as given;
     * null gives "".
     */
    public static String formatTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        long stamp;
        try {
            stamp = Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return time;
        }
        // Below 10^12 counts as seconds: a 10-digit value is multiplied by 1000, while a 13-digit
        // millisecond value is left as is.
        if (stamp < 1000000000000L) {
            stamp *= 1000;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(stamp));
    }
}
