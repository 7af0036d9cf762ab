// Stand-in for the Umeng analytics SDK (outside SDK that can't be had here): holds the analytics
// settings the app makes; here only whether the event log would be sent encrypted.
package com.umeng.analytics;

public class AnalyticsConfig {

    private static volatile boolean encrypt = false;

    private AnalyticsConfig() {
    }

    /** 设置上报数据是否加密；这里只记下设置，并写进每条事件日志。 */
    public static void enableEncrypt(boolean enable) {
        encrypt = enable;
    }

    static boolean isEncrypt() {
        return encrypt;
    }
}
