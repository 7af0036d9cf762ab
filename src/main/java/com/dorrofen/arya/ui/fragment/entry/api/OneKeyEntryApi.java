/*
 * Asks the server for the user's onboarding portal data and for the banner ad list, turning each
 * JSON reply into a response bean with Gson and posting it on the app's EventBus. Every success or
 * failure callback posts exactly one response object. When the call fails, the body is blank or
 * Gson throws, an empty bean is posted, so listeners tell outcomes apart only by the bean's
 * contents. Only the ad list reply is also cached as raw text in preferences.
 */
package com.dorrofen.arya.ui.fragment.entry.api;

import android.content.Context;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.http.HttpListener;
import com.dorrofen.arya.mgr.BumuCenterMgr;
import com.dorrofen.arya.ui.fragment.entry.api.bean.AdListResponse;
import com.dorrofen.arya.ui.fragment.entry.api.bean.UserInfoEntryResponse;
import com.dorrofen.arya.util.SimplePreference;
import com.dorrofen.arya.util.StringUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

public class OneKeyEntryApi extends BaseApi {

	public static final String LOG_TAG = OneKeyEntryApi.class.getSimpleName();

	public OneKeyEntryApi(Context context) {
		super(context);
	}

	/**
	 * 金刚区获取入离职信息
	 */
	public void getUserInfoEntry(String sessioinId, String districtId) {
		// The portal uses the URL_BLUEKU base, while the ad list uses BaseApi.URL. The session id
		// goes to doGetRequest as its own argument, not as a query parameter.
		String url = BaseApi.URL_BLUEKU + "api/v1/portal";
		//组织参数
		RequestParams params = new RequestParams();
		// A null or empty district leaves district_id out entirely; device_type is always sent.
		if (!StringUtil.isEmpty(districtId)) {
			params.add("district_id", districtId);
		}
		params.add("device_type", BumuCenterMgr.getPlatform());
		//网络请求
		mHttpManager.doGetRequest(url, sessioinId, params, new HttpListener() {
			@Override
			public void onSuccess(String responseString) {
				// A blank body or a Gson exception leaves this null, which the check below
				// replaces with an empty bean.
				UserInfoEntryResponse response = null;
				if (!StringUtil.isEmpty(responseString)) {
					try {
						Gson gson = new Gson();
						response = gson.fromJson(responseString, UserInfoEntryResponse.class);
					} catch (Exception e) {
					}
				}
				if (response == null) {
					response = new UserInfoEntryResponse();
				}
				EventBus.getDefault().post(response);
			}

			@Override
			public void onFailure(String responseString, Throwable throwable) {
				// The failure body and throwable are dropped; subscribers get the same empty bean
				// as for an unreadable reply.
				UserInfoEntryResponse response = new UserInfoEntryResponse();
				EventBus.getDefault().post(response);
			}
		});
	}


	/**
	 * 获取banner 广告列表
	 * @param district_id
	 */
	public void getAdsList(String district_id){

		String url = BaseApi.URL + "api/v2/ads/list";

		//组织参数
		RequestParams params = new RequestParams();
		if (!StringUtil.isEmpty(district_id)) {
			params.add("district_id", district_id);
		}
		params.add("device_type", BumuCenterMgr.getPlatform());

		// This overload takes no session id, so the ad request is made the same way whether or not
		// anyone is logged in.
		mHttpManager.doGetRequest(url, params, new HttpListener() {

			@Override
			public void onSuccess(String responseString) {
				AdListResponse response = null;
				if (!StringUtil.isEmpty(responseString)) {
					try {
						Gson gson = new Gson();
						// The raw JSON is saved under "sp_ad_banner_STR" only after fromJson
						// returns without throwing, so a body Gson rejects is never cached. The
						// cache holds the text, not the parsed object.
						response = gson.fromJson(responseString, AdListResponse.class);
						// 保存banner 数据到 sp
						SimplePreference.getPreference(BumuArayApplication.getAppContext()).saveString("sp_ad_banner_STR",responseString);
					} catch (Exception e) {
					}
				}
				if (response == null) {
					response = new AdListResponse();
				}
				EventBus.getDefault().post(response);
			}

			@Override
			public void onFailure(String responseString, Throwable throwable) {
				// A failure posts an empty bean and leaves the cached banner text untouched.
				AdListResponse response = new AdListResponse();
				EventBus.getDefault().post(response);
			}
		});
	}

}
