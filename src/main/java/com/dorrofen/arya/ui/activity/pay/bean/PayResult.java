/*
 * Splits a raw payment result string into its resultStatus, result and memo parts. Each part
 * defaults to "", and getValue never returns null, so the getters never return null.
 */
package com.dorrofen.arya.ui.activity.pay.bean;

/**
 * 支付宝 PayTask.pay 的返回串解析：形如
 * resultStatus={9000};memo={...};result={partner=...&sign="..."}
 * resultStatus 9000 支付成功，8000 结果确认中，其他（4000 失败、6001 用户取消、6002 网络错误等）为失败。
 */
public class PayResult {
    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    public PayResult(String rawResult) {
        if (rawResult == null || rawResult.length() == 0) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
        memo = getValue(rawResult, "memo");
    }

    /**
     * 取 key={...} 中的值。只认在串首或 ";" 之后出现的 key，值到下一个 "};" 或最后一个 "}" 为止，
     * 所以 result 里的订单串（含 "&"、引号）原样保留。没有该 key 时返回 ""。
     */
    private static String getValue(String raw, String key) {
        String prefix = key + "={";
        int start = raw.indexOf(prefix);
        // Skips matches that are not at the start of the string or right after ";". E.g. in
        // "resultStatus={9000};memo={}" the key resultStatus is found at 0, so the loop ends at
        // once.
        while (start > 0 && raw.charAt(start - 1) != ';') {
            start = raw.indexOf(prefix, start + 1);
        }
        if (start < 0) {
            return "";
        }
        start += prefix.length();
        // Continuing the example, start becomes 14 and the first "};" is at 18, giving "9000". For
        // memo there is no later "};", so end falls back to the last "}" at 26, equal to start,
        // which gives "".
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf("}");
        }
        if (end < start) {
            return "";
        }
        return raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
