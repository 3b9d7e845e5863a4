/*
 * Formats a timestamp against local midnight of the current day, using a shorter form the closer
 * the time is to today.
 */
package com.netease.im.uikit.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * Time text of a list entry: "HH:mm" today, "昨天" yesterday, "M月d日" this year, else
     * "yyyy年M月d日"; without abbreviate the older ones also carry " HH:mm".
     */
    public static String getTimeShowString(long milliseconds, boolean abbreviate) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(milliseconds);
        Calendar today = Calendar.getInstance();
        // Midnight today is the boundary: any time from it onward, future times included, shows
        // only the clock.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Cloned so that yesterday's midnight is derived without moving today's.
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        String clock = format("HH:mm", milliseconds);
        String day;
        // For example, at 10:00 a message from 23:30 the previous day is before today but not
        // before yesterday. It shows 昨天 23:30, or 昨天 when abbreviated.
        if (!then.before(today)) {
            return clock;
        } else if (!then.before(yesterday)) {
            day = "昨天";
        } else if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            day = format("M月d日", milliseconds);
        } else {
            day = format("yyyy年M月d日", milliseconds);
        }
        return abbreviate ? day : day + " " + clock;
    }

    private static String format(String pattern, long milliseconds) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
        // the default locale applies.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(milliseconds));
    }
}
