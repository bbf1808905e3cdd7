/*
 * Static helpers that turn epoch times and "yyyy-MM-dd HH:mm:ss" strings into short display text,
 * plus a few string checks. Inputs come in three forms: milliseconds (formatDateTime), seconds
 * (formatMonthOrYear, formatMonthDay and formatHourMinute multiply by 1000), and text parsed with
 * dateTimePattern, so a caller must pick the method that matches its unit. Every date method
 * builds a fresh SimpleDateFormat per call in the default locale and time zone, so no formatter is
 * shared between calls or threads. Parse errors are caught, and the method then returns an empty
 * string or 0.
 */
package com.dallevan.dc.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * The two bike-prefix helpers search for this marker anywhere in a key, not only at its start.
     */
    private static String bikeKeyPrefix = "bike:";
    /**
     * Public and not final, so reassigning it changes what formatShortDateTime and
     * formatRelativeDateTime accept. parseDateTime keeps its own literal copy of the same pattern
     * and is not affected.
     */
    public static String dateTimePattern = "yyyy-MM-dd HH:mm:ss";

    /**
     * Takes milliseconds, unlike the second-based formatters below. The output uses slashes and
     * drops seconds, so it cannot be fed back into parseDateTime.
     */
    public static String formatDateTime(long time) {
        String temp = "";
        try {
            SimpleDateFormat inputDf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            temp = inputDf.format(new Date(time));
        } catch (NumberFormatException e) {
        }
        return temp;
    }

    /**
     * Returns milliseconds since the epoch for text read in local time. Null, text that does not
     * start in this shape, or any other parse error gives 0, which a caller cannot tell apart from
     * the epoch itself.
     */
    public static long parseDateTime(String timeText) {
        long time = 0;
        try {
            SimpleDateFormat inputDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            time = inputDf.parse(timeText).getTime();
        } catch (Exception e) {
        }
        return time;
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !"".equals(text);
    }

    /**
     * Takes seconds, not milliseconds, and returns "" for 0. A time before the current year keeps
     * its year in the year-and-month pattern. Any time from this year on, including later years,
     * shows only the month.
     */
    public static String formatMonthOrYear(long time) {
        String temp = "";
        if (time != 0) {
            try {
                Date date = new Date(time * 1000);
                // Formatting now as a bare year and parsing that back gives local midnight at the
                // start of the current year. That instant is the cut-off for the two branches
                // below.
                Date now = new Date();
                /*创建指定格式的简单日期格式对象*/
                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
                /*依据指定格式解析传入字符串，创建日期对象*/
                Date yearStart = new Date(yearFormat.parse(yearFormat.format(now)).getTime());

                if (date != null) {
                    if (date.before(yearStart)) {
                        SimpleDateFormat formatBegin = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
                        temp = formatBegin.format(date);
                    } else {
                        SimpleDateFormat formatBegin = new SimpleDateFormat("MM月", Locale.getDefault());
                        temp = formatBegin.format(date);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * Seconds in, month and day out with no year, whatever the year is; 0 gives "".
     */
    public static String formatMonthDay(long time) {
        String temp = "";
        if (time != 0) {
            try {
                Date date = new Date(time * 1000);
                SimpleDateFormat formatBegin = new SimpleDateFormat("MM-dd", Locale.getDefault());
                temp = formatBegin.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    public static boolean isEmpty(String text) {
        return text == null || "".equals(text);
    }

    /**
     * Seconds in, 24-hour clock time out with the date dropped entirely; 0 gives "".
     */
    public static String formatHourMinute(long time) {
        String temp = "";
        if (time != 0) {
            try {
                Date date = new Date(time * 1000);
                SimpleDateFormat formatBegin = new SimpleDateFormat("HH:mm", Locale.getDefault());
                temp = formatBegin.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * Parses text in dateTimePattern and shortens it. A time before the current year keeps its
     * year, date and minutes, and a later one drops the year; seconds are always dropped. Null or
     * unparseable text gives "".
     */
    public static String formatShortDateTime(String sDateTime) {

        String temp = "";

        if (sDateTime != null) {
            try {
                SimpleDateFormat inputDf = new SimpleDateFormat(dateTimePattern, Locale.getDefault());
                Date date = inputDf.parse(sDateTime);
                Date now = new Date();
                // Uses the same start-of-year cut-off as formatMonthOrYear.
                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
                /*依据指定格式解析传入字符串，创建日期对象*/
                Date yearStart = new Date(yearFormat.parse(yearFormat.format(now)).getTime());

                if (date != null) {
                    if (date.before(yearStart)) {
                        SimpleDateFormat formatBegin = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                        temp = formatBegin.format(date);
                    } else {
                        SimpleDateFormat formatBegin = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                        temp = formatBegin.format(date);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return temp;
    }

    /**
     * Picks the label by testing in this order. A time before this year gives the full date, a
     * time inside today gives the clock time, and a time inside yesterday gives the fixed
     * yesterday label. Anything else, including later days of this year, gives month and day.
     * Because the year test runs first, yesterday seen on the first day of a year shows as a full
     * date.
     */
    public static String formatRelativeDateTime(String sDateTime) {

        String temp = "";

        if (sDateTime != null) {
            try {
                SimpleDateFormat inputDf = new SimpleDateFormat(dateTimePattern, Locale.getDefault());
                Date date = inputDf.parse(sDateTime);
                Date now = new Date();

                if (date != null) {
                    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
                    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    /*依据指定格式解析传入字符串，创建日期对象*/
                    Date yearStart = new Date(yearFormat.parse(yearFormat.format(now)).getTime());
                    Date todayStart = new Date(dayFormat.parse(dayFormat.format(now)).getTime());
                    // Today and yesterday are fixed 24-hour spans measured from local midnight.
                    // The comparisons are strict, so a time exactly at midnight today or midnight
                    // yesterday matches neither span. For example, 00:00:00 today gives month and
                    // day, while 00:00:01 today gives "00:00".
                    long todayEndMillis = todayStart.getTime() + 24 * 60 * 60 * 1000;
                    Date todayEnd = new Date(todayEndMillis);
                    long yesterdayBeginMillis = todayStart.getTime() - 24 * 60 * 60 * 1000;
                    Date yesterdayBegin = new Date(yesterdayBeginMillis);
                    if (date.before(yearStart)) {
                        SimpleDateFormat formatBegin = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        temp = formatBegin.format(date);
                    } else if (date.after(todayStart) && date.before(todayEnd)) {
                        SimpleDateFormat formatBegin = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        temp = formatBegin.format(date);
                    } else if (date.after(yesterdayBegin) && date.before(todayStart)) {
                        temp = "昨天";
                    } else {
                        SimpleDateFormat formatBegin = new SimpleDateFormat("MM-dd", Locale.getDefault());
                        temp = formatBegin.format(date);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return temp;
    }

    /**
     * Matches the prefix anywhere in the text. The text must not be null.
     */
    public static boolean containsBikePrefix(String text) {
        return text.indexOf(bikeKeyPrefix) != -1;
    }

    /**
     * Returns everything after the first occurrence of the prefix, wherever it sits: both
     * "bike:42" and "abike:42" give "42". Text without the prefix comes back unchanged, and null
     * or empty text gives "".
     */
    public static String stripBikePrefix(String text) {
        String result;
        if (isNotEmpty(text)) {
            int index = text.indexOf(bikeKeyPrefix);
            if (index != -1) {
                result = text.substring(index + bikeKeyPrefix.length());
            } else {
                result = text;
            }
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Compares by value and ignores scale, so "0", "0.00" and "-0" all count as zero. Null or
     * non-numeric text throws instead of returning false.
     */
    public static boolean isZero(String strNum) {
        BigDecimal b = new BigDecimal(strNum);
        return b.compareTo(BigDecimal.ZERO) == 0;
    }

}
