// Stand-in for the Umeng push SDK's log helper (outside SDK that can't be had here): writes to
// the Android log.
package com.umeng.common.message;

public class Log {

    private Log() {
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg == null ? "null" : msg);
    }
}
