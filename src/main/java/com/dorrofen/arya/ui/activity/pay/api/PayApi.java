/*
 * Sends the request that gets a signed order string for an order number and delivers the reply as
 * a GenerateRsaSignResponse on the EventBus. Every outcome posts exactly one response object, so a
 * subscriber waiting for it always gets an answer.
 */
package com.dorrofen.arya.ui.activity.pay.api;

import android.content.Context;

import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.http.HttpListener;
import com.dorrofen.arya.ui.activity.pay.api.bean.GenerateRsaSignResponse;
import com.dorrofen.arya.util.StringUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

public class PayApi extends BaseApi {
	public static final String LOG_TAG = PayApi.class.getSimpleName();

	public PayApi(Context context) {
		super(context);
		this.mcontext = context;
	}

	public Context mcontext;
	
	//产生签名
	public void generateRsaSign(String sessionID, String orderNum) {
		String url = URL_PAY + "api/v2/alipay/generate/rsa/sign";

		JSONObject jsonObject = new JSONObject();
		StringUtil.jsonObjectAddPram(jsonObject, "orderNum", orderNum);

		// An empty body, JSON that fails to parse and a network failure all post a response built
		// with the no-argument constructor. The pay screens then treat it as a failure unless its
		// code is "1000".
		mHttpManager.doPostRequest(url, sessionID, jsonObject.toString(), new HttpListener() {
			@Override
			public void onSuccess(String response) {

				GenerateRsaSignResponse res = null;
				if (!StringUtil.isEmpty(response)) {

					try {
						Gson gson = new Gson();
						res = gson.fromJson(response, GenerateRsaSignResponse.class);

					} catch (Exception e) {
					}
				}
				if (res == null) {
					res = new GenerateRsaSignResponse();
				}

				EventBus.getDefault().post(res);
			}

			@Override
			public void onFailure(String error, Throwable throwable) {
				GenerateRsaSignResponse res = new GenerateRsaSignResponse();
				EventBus.getDefault().post(res);
			}
		});
		
    }
}
