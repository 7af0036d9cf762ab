/*
 * Issues GET requests for a user's social insurance records and turns each reply into an event
 * instead of a return value. Both methods build a URL on BaseApi.URL and pass the session id and
 * query params to the inherited mHttpManager. They post a response bean on the default EventBus in
 * every outcome: a parsed reply, an empty body, a parse error or a failed request. Subscribers
 * therefore always get one event per call and must tell a real reply from an empty placeholder
 * bean by its fields.
 */
package com.dorrofen.arya.ui.activity.socialinsurance.api;

import android.content.Context;

import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.http.HttpListener;
import com.dorrofen.arya.ui.activity.socialinsurance.api.bean.SocialInsuranceDetailResponse;
import com.dorrofen.arya.ui.activity.socialinsurance.api.bean.SocialInsuranceResponse;
import com.dorrofen.arya.util.StringUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

public class SocialInsuranceApi extends BaseApi {
	
	public static final String LOG_TAG = SocialInsuranceApi.class.getSimpleName();

    public SocialInsuranceApi(Context instance){
		super(instance);
	}


	/**
	 * Fetches one record named by soinId; the caller gets the result only as a posted
	 * SocialInsuranceDetailResponse.
	 */
	public void getSocialInsuranceDetail(String sessionId, String userId, String soinId){
		String url = BaseApi.URL + "api/user/soin/detail";
		RequestParams params = new RequestParams();
		params.add("user_id", userId);
		params.add("soin_id", soinId);
		
		mHttpManager.doGetRequest(url, sessionId, params, new HttpListener() {
			@Override
			public void onSuccess(String response) {
				SocialInsuranceDetailResponse res = null;
				// Parse exceptions are caught here, so a malformed body falls through to the empty
				// bean below rather than escaping the callback.
				if (!StringUtil.isEmpty(response)) {
					try {
						Gson gson = new Gson();
						res = gson.fromJson(response, SocialInsuranceDetailResponse.class);
					} catch (Exception e) {
					}
				}
				if (res == null) {
					res = new SocialInsuranceDetailResponse();
				}
				EventBus.getDefault().post(res);
			}

			@Override
			public void onFailure(String msg, Throwable error) {
				// On failure msg and error are dropped; subscribers see only a bean with no
				// result.
				SocialInsuranceDetailResponse res = new SocialInsuranceDetailResponse();
				EventBus.getDefault().post(res);
			}
		});
	}
	
	
	/**
	 * pageIndex and pageSize go out as strings, so page 2 of size 30 is sent as page=2 and
	 * page_size=30.
	 */
	public void getSocialInsurance(String sessionId, String userId, int pageIndex, int pageSize){
		String url = BaseApi.URL + "api/user/soin/list";
		RequestParams params = new RequestParams();
		params.add("user_id", userId);
		params.add("page", pageIndex+"");
		params.add("page_size", pageSize+"");
		
		mHttpManager.doGetRequest(url, sessionId, params, new HttpListener() {
			@Override
			public void onSuccess(String response) {
				SocialInsuranceResponse res = null;
				if (!StringUtil.isEmpty(response)) {
					try {
						Gson gson = new Gson();
						res = gson.fromJson(response, SocialInsuranceResponse.class);
					} catch (Exception e) {
					}
				}
				if (res == null) {
					res = new SocialInsuranceResponse();
				}
				EventBus.getDefault().post(res);
			}

			@Override
			public void onFailure(String msg, Throwable error) {
				SocialInsuranceResponse res = new SocialInsuranceResponse();
				EventBus.getDefault().post(res);
			}
		});
	}
	
}
