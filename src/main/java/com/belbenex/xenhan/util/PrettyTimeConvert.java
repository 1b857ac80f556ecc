/*
 * Turns a past timestamp into a short relative label from string resources, or into a clock time
 * for yesterday or older. isYesterday supplies the local-day window, which is checked first.
 */
package com.belbenex.xenhan.util;

import android.content.Context;

import com.belbenex.xenhan.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PrettyTimeConvert {

    public static String getTimePrettyTime(Context context, long time)
    {
        // Values below 10^12 are taken as seconds and scaled to milliseconds.
        if (time < 1000000000000L)
            time *= 1000;

        long now = System.currentTimeMillis();
        // Future or non-positive times return null, so callers must handle a missing label.
        if (time > now || time <= 0) {
            return null;
        }
        // This is checked before the age buckets, so just after midnight an event 30 minutes
        // earlier reads as yesterday, not minutes ago.
        if (isYesterday(time))
        {
            Date date = new Date(time);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

            // Pass Date object
            String timeFormatted = formatter.format(date);

            return timeFormatted + " " + context.getString(R.string.yesterday);
        }

        final long diff = now - time;
        if (diff < 60 * 1000) {
            return context.getString(R.string.just_now);
        } else if (diff < 2 * 60 * 1000) {
            return context.getString(R.string.minute_ago);
        } else if (diff < 50 * 60 * 1000) {
            // Integer division floors the minutes, e.g. a diff of 125000 ms gives "2" plus
            // minutes_ago.
            return diff / (60 * 1000) + " " + context.getString(R.string.minutes_ago);
        } else if (diff < 90 * 60 * 1000) {
            return context.getString(R.string.hour_ago);
        } else if (diff < 24 * 60 * 60 * 1000) {
            return String.valueOf((int) (diff / (60 * 60 * 1000))) + " " + context.getString(R.string.hours_ago);
        } else {
            Date date = new Date(time);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm dd/MM");

            // Pass Date object
            String timeFormatted = formatter.format(date);
            return timeFormatted;
        }
    }

    public static boolean isYesterday(long timeStamp)
    {
        Long time = new Date().getTime();
        // Day boundaries come from the local time modulo 86400000 ms, so they fall at midnight in
        // the device's default time zone, as the formatted times do.
        long localTime = time + TimeZone.getDefault().getOffset(time);
        // At 10:00 local time the remainder is ten hours, so this is today's local midnight; the
        // window then runs from yesterday's midnight to that instant.
        long dateYesterday = time - (localTime % (1000 * 60 * 60 * 24));
        long dateBeforeYesterday = time - (localTime % (1000 * 60 * 60 * 24)) - (1000 * 60 * 60 * 24);

        return (timeStamp <= dateYesterday && timeStamp >= dateBeforeYesterday);
    }

}
