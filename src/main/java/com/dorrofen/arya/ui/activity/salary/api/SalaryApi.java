/*
 * Sends two kinds of salary GET requests through the inherited mHttpManager, passing the caller's
 * session id, and turns each reply into a response bean that is posted on the default EventBus.
 * Bodies are parsed with a default Gson. If the body is empty or cannot be parsed, or the request
 * fails, a new empty bean is posted instead. Each callback therefore posts exactly one event.
 * Subscribers tell the two endpoints apart by the posted type: SalaryResponse or
 * SalaryNewResponse.
 */
package com.dorrofen.arya.ui.activity.salary.api;

import android.content.Context;

import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.http.HttpListener;
import com.dorrofen.arya.ui.activity.salary.api.bean.SalaryNewResponse;
import com.dorrofen.arya.ui.activity.salary.api.bean.SalaryResponse;
import com.dorrofen.arya.util.StringUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

public class SalaryApi extends BaseApi {

	public static final String LOG_TAG = SalaryApi.class.getSimpleName();

	public SalaryApi(Context context) {
		super(context);
	}

	/**
	 * Paged query against the URL base: the numbers are sent as decimal strings, so page 2 with
	 * size 10 goes out as page=2 and page_size=10.
	 */
	public void getSalary(final String sessionId, String userId, int pageNo, int pageSize) {
		String url = URL + "api/user/salary";
		RequestParams params = new RequestParams();
		params.add("user_id", userId);
		params.add("page", pageNo + "");
		params.add("page_size", pageSize + "");
		mHttpManager.doGetRequest(url, sessionId, params, new HttpListener() {

			@Override
			public void onSuccess(String jsonString) {
				// Stays null when the body is empty or Gson throws; Gson also yields null for a
				// literal JSON null, and the check below covers all three.
				SalaryResponse listResponse = null;
				if (!StringUtil.isEmpty(jsonString)) {
					try {
						Gson gson = new Gson();
						listResponse = gson.fromJson(jsonString, SalaryResponse.class);
					} catch (Exception e) {
						// unparsable response falls back to an empty one below
					}
				}
				if (listResponse == null) {
					listResponse = new SalaryResponse();
				}
				EventBus.getDefault().post(listResponse);
			}

			@Override
			public void onFailure(String result, Throwable e) {
				// The failure text and exception are dropped; subscribers only see an empty bean
				// with a null result list.
				SalaryResponse listResponse = new SalaryResponse();
				EventBus.getDefault().post(listResponse);
			}
		});
	}
	/**
	 * Year-keyed query against the separate URL_BLUEKU base, with no paging.
	 */
	public void getNewSalary(final String sessionId, final String selectYear) {
		String url = URL_BLUEKU + "api/v1/user/salary";
		RequestParams params = new RequestParams();
		params.add("year", selectYear);
		mHttpManager.doGetRequest(url, sessionId, params, new HttpListener() {

			@Override
			public void onSuccess(String jsonString) {
				SalaryNewResponse listResponse = null;
				if (!StringUtil.isEmpty(jsonString)) {
					try {
						Gson gson = new Gson();
						listResponse = gson.fromJson(jsonString, SalaryNewResponse.class);
					} catch (Exception e) {
						// unparsable response falls back to an empty one below
					}
				}
				if (listResponse == null) {
					listResponse = new SalaryNewResponse();
				}
				
				// Stamps the requested year onto the bean so the subscriber knows which year it
				// shows; the failure path below posts without it.
				listResponse.selectYear = selectYear;
				EventBus.getDefault().post(listResponse);
			}

			@Override
			public void onFailure(String result, Throwable e) {
				SalaryNewResponse listResponse = new SalaryNewResponse();
				EventBus.getDefault().post(listResponse);
			}
		});
	}
}
