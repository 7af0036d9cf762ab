/*
 * Sends a paged GET request for the information list and passes the outcome to subscribers as an
 * InfoResponse on EventBus. One event is posted on success and on failure alike, tagged with the
 * caller's type, so the listener can always close its loading state.
 */
package com.dorrofen.arya.ui.fragment.information.api;

import android.content.Context;

import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.http.HttpListener;
import com.dorrofen.arya.ui.fragment.information.api.bean.InfoResponse;
import com.dorrofen.arya.util.StringUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

public class InformationApi extends BaseApi {

	public InformationApi(Context context) {
		super(context);
	}

	public void getInfoList(String district, int page, int pageSize,
			final String type) {
		String url = URL + "api/info/list";
		RequestParams params = new RequestParams();
		// The district filter is left out when the district is empty.
		if (!StringUtil.isEmpty(district)) {
			params.add("district_id", district);
		}

		params.add("device_type", "android");
		params.add("page", page + "");
		params.add("page_size", pageSize + "");
		mHttpManager.doGetRequest(url, params, new HttpListener() {
			@Override
			public void onSuccess(String response) {
				InfoResponse res = null;
				if (!StringUtil.isEmpty(response)) {
					try {
						Gson gson = new Gson();
						res = gson.fromJson(response, InfoResponse.class);
					} catch (Exception e) {
					}
				}
				// An empty body or a parse error falls back to an empty response.
				if (res == null) {
					res = new InfoResponse();
				}
				// sourceType comes from the caller, not from the JSON.
				res.sourceType = type;
				EventBus.getDefault().post(res);
			}

			@Override
			public void onFailure(String msg, Throwable arg1) {
				InfoResponse res = new InfoResponse();
				res.sourceType = type;
				EventBus.getDefault().post(res);
			}

		});
	}
}
