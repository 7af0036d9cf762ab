/*
 * Wraps the welfare purchase HTTP endpoints. Each public method builds a URL from the inherited
 * URL base, sends a GET or POST through the inherited mHttpManager and returns nothing. The result
 * arrives later as one response object posted through EventBus.getDefault(). Gson parses a success
 * body into the matching BaseResponse subclass. An empty body, a thrown parse exception or a null
 * parse result is replaced by a newly constructed instance, and every failure callback posts one
 * of those too. Subscribers therefore get an object of the expected type, and must check its
 * result field, which stays null in every fallback case.
 */
package com.dorrofen.arya.ui.activity.welfare.api;

import android.content.Context;

import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.http.HttpListener;
import com.dorrofen.arya.ui.activity.welfare.api.bean.WelfareCorporationResponse;
import com.dorrofen.arya.ui.activity.welfare.api.bean.WelfareGoodDetailResponse;
import com.dorrofen.arya.ui.activity.welfare.api.bean.WelfareGoodListResponse;
import com.dorrofen.arya.ui.activity.welfare.api.bean.WelfareOrderCommitResponse;
import com.dorrofen.arya.ui.activity.welfare.api.bean.WelfareOrderResponse;
import com.dorrofen.arya.ui.activity.welfare.api.bean.WelfarePersonalInfoResponse;
import com.dorrofen.arya.ui.activity.welfare.bean.CreateOrderBean;
import com.dorrofen.arya.util.StringUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelfareApi extends BaseApi {

    public static final String LOG_TAG = WelfareApi.class.getSimpleName();
    public WelfareApi(Context context) {
        super(context);
    }

    /**
     * 用户福利购商品列表
     */
    public void getWelfareGoodsList() {
        // The goods list sends no parameters and uses the overload without a session id, so it
        // does not depend on a logged-in user.
        String url = URL + "api/welfare/goods/list";

        RequestParams params = new RequestParams();
        // The listener is anonymous and posts its answer instead of returning it, so callers learn
        // the outcome only by subscribing to WelfareGoodListResponse.
        mHttpManager.doGetRequest(url, params, new HttpListener() {
            @Override
            public void onSuccess(String response) {
                WelfareGoodListResponse res = null;
                // Parsing is tried only for a non-empty body; any exception from Gson is caught
                // and ignored, which leaves res null.
                if (!StringUtil.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        res = gson.fromJson(response, WelfareGoodListResponse.class);
                    } catch (Exception e) {}
                }
                // Gson returns null for a body that is the JSON literal null, so this fallback
                // keeps subscribers from ever receiving null.
                if (null == res) {
                    res = new WelfareGoodListResponse();
                }
                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String msg, Throwable throwable) {
                // The msg and throwable are not forwarded; subscribers see the same type with a
                // null result, just as for an unparsable success body.
                WelfareGoodListResponse res = new WelfareGoodListResponse();
                EventBus.getDefault().post(res);
            }
        });
    }

    /**
     * 候选企业列表
     */
    public void getWelfareCorporationList(final String sourceType) {
        // sourceType is never sent to the server; the listener captures it and stamps it on
        // whatever response is posted, so a subscriber can tell which caller asked.
        String url = URL + "api/welfare/activity/corporation/list";

        RequestParams params = new RequestParams();
        mHttpManager.doGetRequest(url, params, new HttpListener() {
            @Override
            public void onSuccess(String response) {
                WelfareCorporationResponse res = null;
                if (!StringUtil.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        res = gson.fromJson(response, WelfareCorporationResponse.class);
                    } catch (Exception e) {}
                }
                if (null == res) {
                    res = new WelfareCorporationResponse();
                }
                // This is set after the null fallback, so even an empty or unparsed response
                // carries the caller's tag.
                res.sourceType = sourceType;
                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String msg, Throwable throwable) {
                WelfareCorporationResponse res = new WelfareCorporationResponse();
                // The failure path tags the response the same way, so every response from this
                // call carries sourceType.
                res.sourceType = sourceType;
                EventBus.getDefault().post(res);
            }
        });
    }

    /**
     * 用户是否购买过
     */
    public void getWelfareOrderBought(String userid, String sessionId) {
        String url = URL + "api/welfare/order/bought";

        RequestParams params = new RequestParams();
        // The user id travels as a query parameter, while the session id goes through the overload
        // that accepts one.
        params.add("user_id", userid);
        mHttpManager.doGetRequest(url, sessionId, params, new HttpListener() {
            @Override
            public void onSuccess(String response) {
                WelfareOrderResponse res = null;
                if (!StringUtil.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        res = gson.fromJson(response, WelfareOrderResponse.class);
                    } catch (Exception e) {}
                }
                if (null == res) {
                    res = new WelfareOrderResponse();
                }
                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String msg, Throwable throwable) {
                WelfareOrderResponse res = new WelfareOrderResponse();
                EventBus.getDefault().post(res);
            }
        });
    }

    /**
     * 获取商品详情
     */
    public void getWelfareGoodDetail(String goodId) {
        String url = URL + "api/welfare/goods/detail";

        RequestParams params = new RequestParams();
        // The goodId argument is sent as the id query parameter.
        params.add("id", goodId);
        mHttpManager.doGetRequest(url, params, new HttpListener() {
            @Override
            public void onSuccess(String response) {
                WelfareGoodDetailResponse res = null;
                if (!StringUtil.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        res = gson.fromJson(response, WelfareGoodDetailResponse.class);
                    } catch (Exception e) {}
                }
                if (null == res) {
                    res = new WelfareGoodDetailResponse();
                }
                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String msg, Throwable throwable) {
                WelfareGoodDetailResponse res = new WelfareGoodDetailResponse();
                EventBus.getDefault().post(res);
            }
        });
    }

    /**
     * 福利购上一次填写过的信息
     */
    public void getWelfarePersonalInfo(String userid, String sessionId) {
        String url = URL + "api/welfare/personal/info";

        RequestParams params = new RequestParams();
        // Like the bought check, this request needs both the user id parameter and the session id.
        params.add("user_id", userid);
        mHttpManager.doGetRequest(url, sessionId, params, new HttpListener() {
            @Override
            public void onSuccess(String response) {
                WelfarePersonalInfoResponse res = null;
                if (!StringUtil.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        res = gson.fromJson(response, WelfarePersonalInfoResponse.class);
                    } catch (Exception e) {}
                }
                if (null == res) {
                    res = new WelfarePersonalInfoResponse();
                }
                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String msg, Throwable throwable) {
                WelfarePersonalInfoResponse res = new WelfarePersonalInfoResponse();
                EventBus.getDefault().post(res);
            }
        });
    }

    /**
     * 提交订单
     */
    public void welfareOrderCommit(String userId, String sessionId, CreateOrderBean createOrder) {
        String url = URL + "api/welfare/order/commit";

        // The commit body is built as JSON rather than as RequestParams; createOrder must be
        // non-null because its fields are read directly here.
        JSONObject jsonObject = new JSONObject();
        StringUtil.jsonObjectAddPram(jsonObject, "user_id", userId);
        StringUtil.jsonObjectAddPram(jsonObject, "goods_id", createOrder.goods_id);
        StringUtil.jsonObjectAddPram(jsonObject, "corp_id", createOrder.corp_id);
        StringUtil.jsonObjectAddPram(jsonObject, "department_name", createOrder.department_name);
        StringUtil.jsonObjectAddPram(jsonObject, "receiver_name", createOrder.receiver_name);
        StringUtil.jsonObjectAddPram(jsonObject, "receiver_phone", createOrder.receiver_phone);
        // count is turned into a string, so a count of 2 is sent as "2", not as a JSON number.
        StringUtil.jsonObjectAddPram(jsonObject, "count", "" + createOrder.count);
        StringUtil.jsonObjectAddPram(jsonObject, "payment", createOrder.payment);
        // The categories key is left out when the list is null or empty, rather than sent as an
        // empty array.
        if (null != createOrder.categories && createOrder.categories.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            // Each category in the list adds one object holding its id and chosen spec_id, in list
            // order.
            for (CreateOrderBean.CateBean cateBean : createOrder.categories) {
                JSONObject jsonO = new JSONObject();
                StringUtil.jsonObjectAddPram(jsonO, "id", cateBean.id);
                StringUtil.jsonObjectAddPram(jsonO, "spec_id", cateBean.spec_id);
                jsonArray.put(jsonO);
            }
            StringUtil.jsonObjectAddPram(jsonObject, "categories", jsonArray);
        }
        // The serialized JSON string becomes the POST body and is sent with the session id.
        mHttpManager.doPostRequest(url, sessionId, jsonObject.toString(), new HttpListener() {
            @Override
            public void onSuccess(String response) {
                WelfareOrderCommitResponse res = null;
                if (!StringUtil.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        res = gson.fromJson(response, WelfareOrderCommitResponse.class);
                    } catch (Exception e) {}
                }
                if (null == res) {
                    res = new WelfareOrderCommitResponse();
                }
                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String msg, Throwable throwable) {
                // On failure subscribers get a commit response with a null result, so no order id
                // or number is available.
                WelfareOrderCommitResponse res = new WelfareOrderCommitResponse();
                EventBus.getDefault().post(res);
            }
        });
    }
}
