// Stand-in for the Umeng push SDK (outside SDK that can't be had here): the device token is made
// on this device when push is first enabled (no registration server) and kept in preferences.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {

    private static final String KEY_TOKEN = "device_token";

    private UmengRegistrar() {
    }

    /** 已登记的 device token；还没登记（没调过 PushAgent.enable）时为空串。 */
    public static String getRegistrationId(Context context) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
    }

    static synchronized String register(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, "");
        if (token.length() == 0) {
            // 44 位，与推送 token 的长度相当
            token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 44);
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
