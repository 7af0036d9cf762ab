// Stand-in for the Umeng analytics SDK (outside SDK that can't be had here): custom events are
// not sent anywhere; each one is counted in memory per (event id, label) and written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    /** 事件计数：key 为 "事件id|标签"。 */
    private static final Map<String, Integer> EVENT_COUNTS = new HashMap<String, Integer>();

    private MobclickAgent() {
    }

    /**
     * 记录一次自定义事件。context 为空或事件 id 为空时忽略（真实 SDK 同样不接受）。
     */
    public static void onEvent(Context context, String eventId, String label) {
        if (context == null || eventId == null || eventId.length() == 0) {
            Log.w(TAG, "onEvent ignored: context or event id missing");
            return;
        }
        String key = eventId + "|" + (label == null ? "" : label);
        int count;
        synchronized (EVENT_COUNTS) {
            Integer old = EVENT_COUNTS.get(key);
            count = (old == null ? 0 : old) + 1;
            EVENT_COUNTS.put(key, count);
        }
        Log.i(TAG, "event " + eventId + " label=" + label + " count=" + count
                + (AnalyticsConfig.isEncrypt() ? " (encrypted)" : ""));
    }
}
