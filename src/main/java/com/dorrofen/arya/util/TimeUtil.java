/*
 * Converts between calendar fields, millisecond timestamps and fixed-pattern text in the device
 * time zone. Server values go through parseMillis, which accepts raw milliseconds or one of
 * several date patterns. Each formatter built on it returns "" for any negative result. Three
 * month conventions coexist, so a caller must use the one matching the section the method is in.
 */
package com.dorrofen.arya.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期/时间工具。文本格式都是定长的（如 yyyy-MM-dd），调用方会直接按字符串比较先后。
 * 月份参数：字符串 (y, m, d) 和 (int y, int m) 形式的月份从 1 开始；
 * getDataByYMD/getDataMillisByYMD 的月份与 DatePicker 一致，从 0 开始。
 */
public class TimeUtil {

    /**
     * Ordered Sunday first to match Calendar.DAY_OF_WEEK, which is 1 for Sunday.
     */
    private static final String[] WEEK_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** 工作经历“至今”使用的离职时间（9999-12-31） */
    private static final int UNTIL_NOW_YEAR = 9999;

    private static String format(String pattern, long millis) {
        // A new SimpleDateFormat is created per call because the class keeps mutable state and
        // cannot be shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 把服务端时间（毫秒数字串，或 yyyy-MM-dd... 形式的日期串）转成毫秒；无法识别时返回 -1。
     */
    private static long parseMillis(String time) {
        // Blank input and every unparsed form map to -1, which the public formatters turn into "".
        if (StringUtil.isEmpty(time)) {
            return -1;
        }
        String t = time.trim();
        try {
            // A purely numeric string is taken as milliseconds directly. Digits in yyyyMMdd form
            // are therefore read as a small millisecond count, not as a date.
            return Long.parseLong(t);
        } catch (NumberFormatException e) {
            // Longer patterns come first because parse accepts a matching prefix and ignores the
            // rest. If "yyyy-MM-dd" were tried first, a value that includes a time would lose it
            // and become midnight.
            String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"};
            for (String pattern : patterns) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
                    // Non-lenient parsing rejects out-of-range fields such as month 13 instead of
                    // rolling them over.
                    sdf.setLenient(false);
                    return sdf.parse(t).getTime();
                } catch (Exception ignore) {
                    // 试下一种格式
                }
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- 当前日期

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** 当前月份 1-12 */
    public static int getMonth() {
        // Calendar.MONTH is 0-based, hence the + 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static int getCurrentYear() {
        return getYear();
    }

    /** 当前月份 1-12 */
    public static int getCurrentMonth() {
        return getMonth();
    }

    public static int getYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }

    /** 月份 1-12 */
    public static int getMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.MONTH) + 1;
    }

    /**
     * 从起始年份到今年的年份列表，今年在前，例如 ["2016", "2015"]。
     */
    public static List<String> getYearFStartTCurrent(String startYear) {
        List<String> years = new ArrayList<String>();
        int start;
        try {
            start = Integer.parseInt(startYear.trim());
        } catch (Exception e) {
            // A null or non-numeric start year yields an empty list instead of an exception.
            return years;
        }
        // A start year after the current year gives an empty list. For current year Y and start
        // Y-2, the list is Y, Y-1, Y-2.
        for (int y = getYear(); y >= start; y--) {
            years.add(String.valueOf(y));
        }
        return years;
    }

    // ---------------------------------------------------------------- (y, m, d) 字符串，月份 1-12

    /** 该日 00:00:00 的 Calendar */
    public static Calendar getDate(String year, String month, String day) {
        Calendar cal = Calendar.getInstance();
        // clear() also zeroes the milliseconds, so the result is exactly the start of the day. The
        // month is converted from 1-based, and since the Calendar is lenient, out-of-range values
        // roll over rather than fail.
        cal.clear();
        cal.set(Integer.parseInt(year.trim()), Integer.parseInt(month.trim()) - 1, Integer.parseInt(day.trim()), 0, 0, 0);
        return cal;
    }

    /** 星期几，例如 "星期一" */
    public static String getWeek(String year, String month, String day) {
        Calendar cal = getDate(year, month, day);
        // DAY_OF_WEEK runs 1-7 starting with Sunday, so subtracting 1 indexes WEEK_NAMES directly.
        return WEEK_NAMES[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** 当天开始（00:00:00.000）的毫秒数；年月日任一为空或无效时返回 0（表示未选择） */
    public static long getTimeStampBy00(String year, String month, String day) {
        if (StringUtil.isEmpty(year) || StringUtil.isEmpty(month) || StringUtil.isEmpty(day)) {
            return 0L;
        }
        try {
            return getDate(year, month, day).getTimeInMillis();
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** 当天结束（23:59:59.999）的毫秒数；年月日任一为空或无效时返回 0（表示未选择） */
    public static long getTimeStampBy59(String year, String month, String day) {
        // Reuses the start-of-day check, so blank or unparsable input gives 0 in both methods.
        long start = getTimeStampBy00(year, month, day);
        if (start == 0L) {
            return 0L;
        }
        // Rebuilding from the fields, rather than adding a day's worth of milliseconds, keeps the
        // end at 23:59:59.999 even on days that are not 24 hours long.
        Calendar cal = getDate(year, month, day);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTimeInMillis();
    }

    // ---------------------------------------------------------------- (int y, int m)，月份 1-12

    /** 该月 1 号是星期几，星期日为 1 */
    public static int getWeekDay(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        // Sunday is 1, so in a Sunday-first month grid day 1 falls in column result - 1.
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /** 该月的天数 */
    public static int getMonthAllDay(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        // Reading from the first of the month keeps the day field from rolling the month over.
        // February of a leap year gives 29.
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // ---------------------------------------------------------------- DatePicker (y, m0, d)，月份 0-11

    /** 显示用日期 yyyy-MM-dd */
    public static String getDataByYMD(int year, int month0, int day) {
        return getYMD(getDataMillisByYMD(year, month0, day));
    }

    /** 该日 00:00 的毫秒数 */
    public static long getDataMillisByYMD(int year, int month0, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // month0 goes to Calendar unchanged because it already uses DatePicker's 0-based month.
        cal.set(year, month0, day, 0, 0, 0);
        return cal.getTimeInMillis();
    }

    // ---------------------------------------------------------------- 格式化

    /** yyyy-MM-dd */
    public static String getYMD(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /** 服务端时间（毫秒或日期串）转 yyyy-MM-dd；为空或无法识别时返回 "" */
    public static String getYMD(String time) {
        long millis = parseMillis(time);
        // Any negative value, including -1 from a failed parse, becomes "".
        return millis < 0 ? "" : getYMD(millis);
    }

    /** yyyyMMdd，用于按字符串比较先后 */
    public static String getYMD02(long millis) {
        // Fixed width with the year first, so string order matches date order.
        return format("yyyyMMdd", millis);
    }

    /** 订单创建时间 yyyy-MM-dd HH:mm；为空或无法识别时返回 "" */
    public static String getYMD06(String time) {
        long millis = parseMillis(time);
        return millis < 0 ? "" : format("yyyy-MM-dd HH:mm", millis);
    }

    /** 年月 yyyy-MM；为空或无法识别时返回 "" */
    public static String getYM(String time) {
        long millis = parseMillis(time);
        return millis < 0 ? "" : format("yyyy-MM", millis);
    }

    /** 离职时间：9999 年（“至今”）显示为 "至今"，否则 yyyy-MM */
    public static String getWorkExperienceTime(String leaveTime) {
        long millis = parseMillis(leaveTime);
        if (millis < 0) {
            return "";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        // "至今" is stored as a far-future date, so any year from 9999 on is shown as still ongoing.
        if (cal.get(Calendar.YEAR) >= UNTIL_NOW_YEAR) {
            return "至今";
        }
        return format("yyyy-MM", millis);
    }

    /**
     * 消息列表时间：今天显示 HH:mm，今年显示 MM-dd，更早显示 yyyy-MM-dd。
     */
    public static String getListDateFormat(String time) {
        long millis = parseMillis(time);
        if (millis < 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        // A time counts as today only when both year and day-of-year match. Later days of the
        // current year show MM-dd as well.
        if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            if (cal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                return format("HH:mm", millis);
            }
            return format("MM-dd", millis);
        }
        return format("yyyy-MM-dd", millis);
    }

    /** 反馈对话时间 yyyy-MM-dd HH:mm */
    public static String getTimeOrderTypeByMil(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }
}
