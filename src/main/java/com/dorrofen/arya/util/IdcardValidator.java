/*
 * Checks Chinese resident ID numbers by length. An 18-character number must pass digit, province,
 * birth-date and weighted-checksum tests. A 15-character number must pass digit, province and
 * birth-date tests only. Each test returns early on failure, and later tests rely on earlier ones
 * having confirmed the digits, so the order inside each method matters.
 */
package com.dorrofen.arya.util;

import java.util.Calendar;

/**
 * 居民身份证号码校验（GB 11643-1999）：
 * 18 位——17 位数字 + 校验码（0-9 或 X），出生日期有效且不晚于今天，校验码按加权求和模 11 计算；
 * 15 位（一代证）——全数字，出生日期为 19YYMMDD。两种都要求前两位是有效的省级行政区代码。
 */
public class IdcardValidator {

    /** 省级行政区代码 */
    private static final int[] PROVINCE_CODES = {
            11, 12, 13, 14, 15,
            21, 22, 23,
            31, 32, 33, 34, 35, 36, 37,
            41, 42, 43, 44, 45, 46,
            50, 51, 52, 53, 54,
            61, 62, 63, 64, 65,
            71, 81, 82, 91
    };

    /** 前 17 位的加权因子 */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /** 加权和模 11 的余数对应的校验码 */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 15 位或 18 位身份证号是否有效（18 位末位 x 大小写均可）。
     */
    public static boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        // Surrounding whitespace is tolerated, and any length other than 15 or 18 is invalid.
        String id = idcard.trim();
        if (id.length() == 18) {
            return isValidate18Idcard(id);
        }
        if (id.length() == 15) {
            return isValidate15Idcard(id);
        }
        return false;
    }

    private static boolean isValidate18Idcard(String id) {
        String body = id.substring(0, 17);
        // isDigits must run before isValidProvince, which parses the first two characters with
        // Integer.parseInt and would throw on non-digits.
        if (!isDigits(body) || !isValidProvince(body)) {
            return false;
        }
        // Characters 6-13 hold the birth date as yyyyMMdd.
        if (!isValidDate(body.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: a weighted sum of 189 gives 189 % 11 = 2, so the last character must be X. A
        // lowercase x also passes because it is upper-cased first.
        char expected = CHECK_CODES[sum % 11];
        return Character.toUpperCase(id.charAt(17)) == expected;
    }

    private static boolean isValidate15Idcard(String id) {
        if (!isDigits(id) || !isValidProvince(id)) {
            return false;
        }
        // A 15-character number holds a two-digit year at positions 6-11, so "19" is prefixed to
        // form yyyyMMdd.
        return isValidDate("19" + id.substring(6, 12));
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        // An empty string is not counted as digits.
        return s.length() > 0;
    }

    private static boolean isValidProvince(String id) {
        int code = Integer.parseInt(id.substring(0, 2));
        for (int p : PROVINCE_CODES) {
            if (p == code) {
                return true;
            }
        }
        return false;
    }

    /** yyyyMMdd 是否为 1900 年起、不晚于今天的真实日期 */
    private static boolean isValidDate(String yyyyMMdd) {
        int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
        int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
        int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
        // Calendar is lenient, so out-of-range months and days are rejected by hand before it can
        // roll them into another month.
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        // getActualMaximum on the first of the month gives that month's real length, leap years
        // included. For example, February in a non-leap year gives 28, so day 29 is rejected.
        if (day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        cal.set(Calendar.DAY_OF_MONTH, day);
        // cal was cleared, so the birth date sits at midnight and today's date still passes.
        return !cal.after(Calendar.getInstance());
    }
}
