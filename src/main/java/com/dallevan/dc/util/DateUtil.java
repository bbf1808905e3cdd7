package com.dallevan.dc.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static String formatRelativeTime(String str_DateTime, String pattern) {

        String strResult = "";
        try {
            if (str_DateTime != null) {
                SimpleDateFormat formatForCurrentYear = new SimpleDateFormat(pattern);
                SimpleDateFormat formatForCurrentDay = new SimpleDateFormat("yyyy");
                SimpleDateFormat formatForCurrentDay2 = new SimpleDateFormat(
                        "yyyy-MM-dd");
                Date dateTime = formatForCurrentYear.parse(str_DateTime.toString());
                Date curYear = formatForCurrentDay.parse(formatForCurrentDay
                        .format(new Date()));
                Date curDay = formatForCurrentDay2.parse(formatForCurrentDay2
                        .format(new Date()));
                curYear = new Date(curYear.getTime());
                curDay = new Date(curDay.getTime());
                Date curDateTime = new Date();
                if (dateTime != null) {
                    long minute = (curDateTime.getTime() - dateTime.getTime());
                    if (dateTime.before(curYear)) {
                        strResult = new SimpleDateFormat("yyyy-MM-dd HH:mm")
                                .format(dateTime);

                    } else if (minute < 60 * 60 * 24 * 1000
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
