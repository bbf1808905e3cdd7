/*
 * Formats a timestamp string relative to now. Times before the start of this year show the full
 * date, times after today's midnight and within 24 hours show 今天 plus the time, and all others
 * show month, day and time.
 */
package com.dallevan.dc.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static String formatRelativeTime(String str_DateTime, String pattern) {

        String strResult = "";
        try {
            if (str_DateTime != null) {
                SimpleDateFormat inputFormat = new SimpleDateFormat(pattern);
                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
                SimpleDateFormat dayFormat = new SimpleDateFormat(
                        "yyyy-MM-dd");
                // A null input, or text that does not match pattern, returns an empty string;
                // parse errors land in the catch block.
                Date dateTime = inputFormat.parse(str_DateTime);
                // Formatting now as yyyy and parsing it back yields midnight on the first day of
                // the current year; doing the same with yyyy-MM-dd yields today's midnight.
                Date curYear = yearFormat.parse(yearFormat
                        .format(new Date()));
                Date curDay = dayFormat.parse(dayFormat
                        .format(new Date()));
                curYear = new Date(curYear.getTime());
                curDay = new Date(curDay.getTime());
                Date curDateTime = new Date();
                if (dateTime != null) {
                    long elapsedMillis = (curDateTime.getTime() - dateTime.getTime());
                    if (dateTime.before(curYear)) {
                        strResult = new SimpleDateFormat("yyyy-MM-dd HH:mm")
                                .format(dateTime);

                    } else if (elapsedMillis < 60 * 60 * 24 * 1000
                            && dateTime.after(curDay)) {

                        strResult = "今天"
                                + new SimpleDateFormat(" HH:mm")
                                .format(dateTime);
                    } else {
                        strResult = new SimpleDateFormat("MM-dd HH:mm")
                                .format(dateTime);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

}
