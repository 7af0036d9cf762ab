/*
 * Wraps two authenticated GET calls to the BLUEKU base URL: a paged corporate notice list and the
 * user integrity status. Neither call returns its result; each outcome is posted as a response
 * object on the default EventBus. Each call passes the session and its params to the inherited
 * mHttpManager, and the success callback parses the body with Gson. Both the success and the
 * failure path post exactly one response, so a subscriber always gets an object and must check its
 * fields to tell success from failure.
 */
package com.dorrofen.arya.ui.activity.entry.other.api;

import android.content.Context;

import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.http.HttpListener;
import com.dorrofen.arya.ui.activity.entry.other.api.bean.CorpNoticeResponse;
import com.dorrofen.arya.ui.activity.entry.other.api.bean.UserIntegrityResponse;
import com.dorrofen.arya.util.StringUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

public class EntryApi extends BaseApi{

	public static final String LOG_TAG = EntryApi.class.getSimpleName();

	public EntryApi(Context context) {
		super(context);
	}

	/**
	 * page and pageSize are sent as decimal strings; for example, page 2 with pageSize 20 gives
	 * the params page=2 and page_size=20.
	 */
	public void corpNotice(final String session,int page,int pageSize) {
		String url = BaseApi.URL_BLUEKU + "api/v1/corp/notice";
		RequestParams param = new RequestParams();
		param.add("page",""+page);
		param.add("page_size",""+pageSize);
		mHttpManager.doGetRequest(url, session, param, new HttpListener() {
			@Override
			public void onSuccess(String content) {
				CorpNoticeResponse res = null;
				if(!StringUtil.isEmpty(content)) {
					try {
						Gson gson = new Gson();
						res = gson.fromJson(content, CorpNoticeResponse.class);
					} catch (Exception e) {
					}
				}
				// A null here covers an empty body, a parse exception, or JSON that Gson maps to
				// null, so the posted event is never null.
				if (null == res) {
					res = new CorpNoticeResponse();
				}
				EventBus.getDefault().post(res);
			}

			@Override
			public void onFailure(String errMsg, Throwable arg1) {
				// A failed request posts an empty CorpNoticeResponse, the same kind of object as
				// the parse fallback.
				CorpNoticeResponse res = new CorpNoticeResponse();
				EventBus.getDefault().post(res);
			}
		});
	}

	public void getUserIntegrity(final String session) {
		String url = BaseApi.URL_BLUEKU + "api/v1/user/integrity";
		RequestParams param = new RequestParams();
		// The params are empty because the session is the only input this request needs.
		mHttpManager.doGetRequest(url, session, param, new HttpListener() {
			@Override
			public void onSuccess(String content) {
				UserIntegrityResponse res = null;
				if(!StringUtil.isEmpty(content)) {
					try {
						Gson gson = new Gson();
						res = gson.fromJson(content, UserIntegrityResponse.class);
					} catch (Exception e) {
					}
				}
				if (null == res) {
					res = new UserIntegrityResponse();
				}
				EventBus.getDefault().post(res);
			}

			@Override
			public void onFailure(String errMsg, Throwable arg1) {
				UserIntegrityResponse res = new UserIntegrityResponse();
				EventBus.getDefault().post(res);
			}
		});
	}
}
