// Stand-in for the Umeng push SDK (outside SDK that can't be had here): there is no push
// channel. enable() registers the device (a token kept in preferences, see UmengRegistrar),
// aliases are kept in preferences, and the intent service class is remembered. Messages reach the
// app only when the host starts that service with an intent carrying the message JSON in extra
// "body", as the SDK would on a push.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PushAgent {

    private static final String TAG = "PushAgent";
    static final String PREFS = "umeng_push";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_ALIAS_PREFIX = "alias.";

    private static PushAgent instance;

    private final Context context;
    private Class<?> pushIntentServiceClass;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** 打开推送：第一次打开时为本设备登记一个 device token。 */
    public void enable() {
        prefs().edit().putBoolean(KEY_ENABLED, true).commit();
        String token = UmengRegistrar.register(context);
        Log.i(TAG, "push enabled, device token " + token);
    }

    /** 处理消息的 IntentService（宿主用它投递消息）。 */
    public void setPushIntentServiceClass(Class<?> clazz) {
        pushIntentServiceClass = clazz;
        Log.i(TAG, "push intent service " + (clazz == null ? "none" : clazz.getName()));
    }

    /** 应用启动统计。 */
    public void onAppStart() {
        Log.i(TAG, "app start, push " + (prefs().getBoolean(KEY_ENABLED, false) ? "enabled" : "disabled")
                + (pushIntentServiceClass == null ? "" : ", service " + pushIntentServiceClass.getName()));
    }

    /** 绑定别名：同一类型只保留一个别名。 */
    public boolean addAlias(String alias, String type) throws Exception {
        checkAlias(alias, type);
        if (UmengRegistrar.getRegistrationId(context).length() == 0) {
            throw new Exception("device not registered, call enable() first");
        }
        prefs().edit().putString(KEY_ALIAS_PREFIX + type, alias).commit();
        Log.i(TAG, "alias added " + type + "=" + alias);
        return true;
    }

    /** 解绑别名：只有当前绑定的正是这个别名时才去掉。 */
    public boolean removeAlias(String alias, String type) throws Exception {
        checkAlias(alias, type);
        SharedPreferences prefs = prefs();
        if (!alias.equals(prefs.getString(KEY_ALIAS_PREFIX + type, null))) {
            return false;
        }
        prefs.edit().remove(KEY_ALIAS_PREFIX + type).commit();
        Log.i(TAG, "alias removed " + type + "=" + alias);
        return true;
    }

    private static void checkAlias(String alias, String type) throws Exception {
        if (alias == null || alias.length() == 0 || type == null || type.length() == 0) {
            throw new Exception("alias and alias type must not be empty");
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
