package com.zaldato.anthony.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtility {

    /**
     * Reads the text that Date.toString() writes, e.g. "Sat Dec 12 07:51:44 UTC 2026". An empty
     * or null text, as stored for an unset date, or one that does not parse gives null.
     */
    public static Date ParseStringToDate(String dateString) {
        if (dateString == null || dateString.equals("")) {
            return null;
        }
        // A new format is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.ENGLISH matches the English day and month names that Date.toString() writes.
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
        try {
            return format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The same day at 00:00:00.000, so that dates compare by day alone.
     */
    public static Date getZeroTimeDate(Date date) {
        // Calendar.getInstance() uses the default time zone, so the result is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
