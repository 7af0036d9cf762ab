// Stand-in for the Umeng push SDK (outside SDK that can't be had here): message statistics are
// not sent anywhere; clicks are counted in preferences and written to the log.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {

    private static final String TAG = "UTrack";
    private static final String KEY_CLICKS = "msg_clicks";

    private static UTrack instance;

    private final Context context;

    private UTrack(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack(context);
        }
        return instance;
    }

    /** 记一次消息点击。 */
    public void trackMsgClick(UMessage msg) {
        if (msg == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE);
        int clicks;
        synchronized (this) {
            clicks = prefs.getInt(KEY_CLICKS, 0) + 1;
            prefs.edit().putInt(KEY_CLICKS, clicks).commit();
        }
        Log.i(TAG, "message click " + msg.msg_id + " (" + clicks + " in all)");
    }
}
