/*
 * Formatting helpers for timestamps in the default time zone and locale. formatDate gives a
 * yyyy-MM-dd day key, which MobPreferences compares so that some prompts show at most once a day.
 * formatRelativeTime picks a resource pattern from the calendar-day distance computed by
 * daysBetween. formatMessageTime formats a reminder given in seconds.
 */
package com.baidu.inote.mob.util;

import android.content.Context;

import com.baidu.inote.mob.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * Time format processing
 * 
 */

public class DateUtils2 {

    /**
     * Format yyyy-MM-dd
     * 
     * @param timestamp
     * @return
     */
    public static String formatDate(long timestamp) {
        // A new SimpleDateFormat is made per call; instances are not thread-safe, and none is
        // shared here.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(timestamp);
        return sdf.format(date);
    }

    public static String formatRelativeTime(Context context, long time) {
        long now = System.currentTimeMillis();
        // The distance is absolute, so a time one day in the future also selects the yesterday
        // pattern.
        int daysBetween = daysBetween(now, time);
        String format;
        if (daysBetween == 0) {// today
            format = context.getResources().getString(R.string.format_today_time);
        } else if (daysBetween == 1) {// yesterday
            format = context.getResources().getString(R.string.format_yesterday_time);
        } else {// Beyond day
            format = context.getResources().getString(R.string.list_format_time_two_days_ago);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date(time);
        return sdf.format(date);
    }

    /**
     * Number of days between the calendar dates of the two timestamps
     * 
     * @param now
     * @param temp_day
     * @return
     */
    public static int daysBetween(long now, long temp_day) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);

        // Truncating both times to local midnight makes only the calendar date count: 23:59 and
        // 00:01 of the next day give 1, while 00:01 and 23:59 of the same day give 0.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Calendar tempCal = Calendar.getInstance();
        tempCal.setTimeInMillis(temp_day);
        tempCal.set(Calendar.HOUR_OF_DAY, 0);
        tempCal.set(Calendar.MINUTE, 0);
        tempCal.set(Calendar.SECOND, 0);
        tempCal.set(Calendar.MILLISECOND, 0);

        long dayTime = Math.abs(tempCal.getTimeInMillis() - cal.getTimeInMillis());

        // Rounded to the nearest whole day of 86,400,000 ms, so 23- or 25-hour days still count as one.
        int betweenDays = (int) ((dayTime + 43200000L) / 86400000L);
        return betweenDays;
    }

    /**
     * Format a reminder time given in seconds
     *
     * @param reminder_time
     * @return
     */
    public static String formatMessageTime(long reminder_time) {
        String date_str = "";
        Date now = new Date(System.currentTimeMillis());
        // The argument is in seconds, so it is scaled to milliseconds.
        Date sms_time = new Date(reminder_time * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String now_str = sdf.format(now);
        String sms_time_str = sdf.format(sms_time);
        // Same day is tested by comparing the yyyy-MM-dd strings. Today shows only hour and
        // minute, other days add month and day, and both patterns end with a fixed literal suffix.
        if (now_str.equals(sms_time_str)) { // Today
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm提醒");
            date_str = sdf2.format(sms_time);
        } else {
            SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd  HH:mm提醒");
            date_str = sdf2.format(sms_time);
        }
        return date_str;
    }
}
