/*
 * Static lookups of app-wide values: version name and code from the package manager, a fixed
 * platform tag, the device's ANDROID_ID, a contact phone from string resources and the default
 * share link. Each lookup falls back to an empty string or zero instead of throwing, so callers
 * can pass the values straight into requests.
 */
package com.dorrofen.arya.mgr;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseApi;

/**
 * 应用级的公共信息：版本、平台、设备id、客服电话、默认分享链接。
 */
public class BumuCenterMgr {

    private static final String PLATFORM = "android";

    /** 当前版本名（versionName）；取不到时返回 "" */
    public static String getCurrentVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /** 当前版本号（versionCode）；取不到时返回 0 */
    public static int getCurrentCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    public static String getPlatform() {
        return PLATFORM;
    }

    /** 设备id（ANDROID_ID）；取不到时返回 "" */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /** 客服电话 */
    public static String getContactPhoneDefault() {
        return BumuArayApplication.getAppContext().getString(R.string.core_contact_phone);
    }

    /** 默认分享链接，与 BaseApi.DEFAULT_SHARE_URL 相同 */
    public static String getShareDefaultUrl() {
        return BaseApi.DEFAULT_SHARE_URL;
    }

    /**
     * Asks the package manager about this app's own package and returns null on
     * NameNotFoundException, which both version getters then turn into their defaults.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
