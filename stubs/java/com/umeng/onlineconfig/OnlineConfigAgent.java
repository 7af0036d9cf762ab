// Stand-in for the Umeng online config SDK (outside SDK that can't be had here): the "online"
// parameters come from the local settings file umeng_online_config.properties (UTF-8, read with the
// class loader from stubs/resources). updateOnlineConfig copies them into the app's preferences,
// as the SDK caches fetched parameters; getConfigParams reads that cache.
package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class OnlineConfigAgent {

    private static final String TAG = "OnlineConfigAgent";
    private static final String CONFIG_FILE = "umeng_online_config.properties";
    private static final String PREFS = "umeng_online_config";

    private static OnlineConfigAgent instance;

    private OnlineConfigAgent() {
    }

    public static synchronized OnlineConfigAgent getInstance() {
        if (instance == null) {
            instance = new OnlineConfigAgent();
        }
        return instance;
    }

    /**
     * "拉取"在线参数：读本地配置文件，整体替换缓存。读不到文件时保留旧缓存。
     */
    public void updateOnlineConfig(Context context) {
        if (context == null) {
            return;
        }
        // The file is read synchronously on the caller's thread, so the cache is already replaced
        // when this returns; the Umeng online config SDK instead fetches the parameters over the
        // network in the background.
        Properties props = loadConfig();
        if (props == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.clear();
        for (String name : props.stringPropertyNames()) {
            editor.putString(name, props.getProperty(name).trim());
        }
        editor.commit();
    }

    /**
     * 取缓存的在线参数；没有拉取过或没有该参数时返回空串。
     */
    public String getConfigParams(Context context, String key) {
        if (context == null || key == null) {
            return "";
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    private Properties loadConfig() {
        ClassLoader loader = OnlineConfigAgent.class.getClassLoader();
        InputStream in = loader == null ? null : loader.getResourceAsStream(CONFIG_FILE);
        if (in == null) {
            Log.w(TAG, CONFIG_FILE + " not found on the class path");
            return null;
        }
        Properties props = new Properties();
        try {
            Reader reader = new InputStreamReader(in, "UTF-8");
            try {
                props.load(reader);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + CONFIG_FILE + ": " + e);
            return null;
        }
        return props;
    }
}
