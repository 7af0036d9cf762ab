/*
 * Lazily created single instance that forwards analytics calls to the Umeng SDK, using the
 * application context captured when it is first built.
 */
package com.dorrofen.arya.mgr;

import android.content.Context;

import com.dorrofen.arya.BumuArayApplication;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * umeng 接口的封装，方便管理
 */
public class UmengManger {
	public static UmengManger umengManger;
	private Context context;
	
	private UmengManger() {
		context = BumuArayApplication.getAppContext();
	}
	
	public static UmengManger getInstance() {
		if (umengManger == null) {
			umengManger = new UmengManger();
		}
		return umengManger;
	}
	
	/**
	 * 启用加密
	 * @param enable
	 */
	public void setEnableEncrypt(boolean enable) {
		AnalyticsConfig.enableEncrypt(enable);
	}
	
	public void onEvent(String identifier, String value) {
		// Records an analytics event with identifier as the event id and value as its label.
		MobclickAgent.onEvent(context, identifier, value);
	}
}
