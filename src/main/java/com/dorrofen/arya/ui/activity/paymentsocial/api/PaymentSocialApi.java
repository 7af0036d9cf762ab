/*
 * Wraps the server's soin person, base-info, city and order endpoints for the payment screens.
 * Each request method builds its parameters, either as query RequestParams for GET and upload
 * calls or as a JSON string for POST calls, and hands them, usually with the session id, to the
 * inherited mHttpManager together with an anonymous HttpListener. On success that listener parses
 * the body with Gson into the matching response bean, substitutes an empty bean when the body is
 * empty or unparseable, and posts the bean; on failure it posts an empty bean. Three overloads
 * accept an optional listener that receives a Jackson-parsed HttpResponse from readHttpResponse
 * instead. The getSoinBaseList variants store the result in preferences and the local SoinBase
 * table.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api;

import android.content.Context;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.database.SoinBase;
import com.dorrofen.arya.database.mgr.SoinBaseDbManger;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.http.HttpListener;
import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.OrderCreate;
import com.dorrofen.arya.response.OrderList;
import com.dorrofen.arya.response.SoinTypeBaseInfoList;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.BaseInfoAnyResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.BaseInfoByIDResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.CancelOrderResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.CreateWithIdcardResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.DeleteOrderResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.DetailOrderResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.OrderCalculateResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.OrderCreateResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.OrderListResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.PersonDeleteResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.PersonListResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.PersonUploadIdCardResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.SoinBaseListResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.SoinCalculateResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.SoinCityListResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.bean.CreateOrderRequest;
import com.dorrofen.arya.util.FileUtil;
import com.dorrofen.arya.util.SimplePreference;
import com.dorrofen.arya.util.StringUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The request methods answer through EventBus rather than a return value. Each call posts exactly
 * one response object, except getSoinBaseList, which posts nothing. Subscribers pick the event up
 * by its response class. The forms that take a listener answer that listener instead and post nothing.
 */
public class PaymentSocialApi extends BaseApi {
    /**
     * Simple name of this class, "PaymentSocialApi", for use as a log tag.
     */
    public static final String LOG_TAG = PaymentSocialApi.class.getSimpleName();
    /**
     * Context from the constructor; in this class it is read only to resolve the external cache
     * directory in which the two upload methods look for their image files.
     */
    public Context mcontext;

    /**
     * The same context goes both to BaseApi and to mcontext, so the base class and the upload path
     * lookups use one context.
     */
    public PaymentSocialApi(Context context) {
        super(context);
        this.mcontext = context;
    }

    /**
     * Uploads two files plus person fields as one multipart request and posts a
     * CreateWithIdcardResponse. file1 and file2 are file names relative to the external cache
     * directory, not full paths.
     */
    public void createAccountUser(String userId, String sessionId, String name, String cadenum, String phone, String code, String cityCode, int type, String file1,String file2) {
        // URL is the prefix inherited from BaseApi; endpoints here that take a session id sit
        // under "api/", while the overloads without one do not.
        String url = URL + "api/soin/person/create_with_idcard";
        final RequestParams params = new RequestParams();
        params.add("user_id", userId);
        params.add("name", name);
        params.add("idcard_no", cadenum);
        params.add("phone_no", phone);
        params.add("sms_captcha_code", code);
        params.add("hukou", cityCode);
        // The int is sent as a decimal string; for example, type 2 becomes "2".
        params.add("hukou_type", "" + type);

        // Each name is joined to the cache path with the platform separator, so the name "a.jpg"
        // resolves to <cache path>/a.jpg; this method does not check whether either file exists.
        File file01 = new File(FileUtil.getExternalCachePath(mcontext)
                + File.separator + file1);
        File file02 = new File(FileUtil.getExternalCachePath(mcontext)
                + File.separator + file2);
        // The list order fixes the upload order: file1 first, then file2.
        List<File> files = new ArrayList<>();
        files.add(file01);
        files.add(file02);
        // The session id travels beside the form params and is not one of them.
        mHttpManager.doUploadFile(url, sessionId, params, files, new HttpListener() {
            @Override
            public void onSuccess(String content) {
                CreateWithIdcardResponse response = null;
                // An empty body skips parsing and falls through to the empty-bean fallback below.
                if (!StringUtil.isEmpty(content)) {
                    try {
                        Gson gson = new Gson();
                        response = gson.fromJson(content, CreateWithIdcardResponse.class);
                    } catch (Exception ex) {

                    }
                }
                // Null here covers three cases: an empty body, a Gson exception swallowed above,
                // or Gson returning null. Subscribers therefore receive a bean in every case and
                // must inspect its fields to tell success from failure.
                if (response == null) {
                    response = new CreateWithIdcardResponse();
                }
                EventBus.getDefault().post(response);
            }

            // Neither errorMessage nor error is carried into the bean, so a subscriber sees a
            // transport failure as an empty response.
            @Override
            public void onFailure(String errorMessage, Throwable error) {
                CreateWithIdcardResponse response = new CreateWithIdcardResponse();
                EventBus.getDefault().post(response);
            }
        });
    }

    /**
     * 删除添加的账户人
     *
     * @param userId
     * @param sessionId
     * @param personId
     */
    public void deleteAccountUser(String userId, String sessionId, String personId) {
        // POST with a JSON body holding just the two ids; the person is named by personId and the
        // owner by userId.
        String url = URL + "api/soin/person/delete";
        JSONObject jsonObject = new JSONObject();
        StringUtil.jsonObjectAddPram(jsonObject, "user_id", userId);
        StringUtil.jsonObjectAddPram(jsonObject, "person_id", personId);

        // The body goes as the JSONObject's string form, so any key that jsonObjectAddPram did not
        // add is absent from the request.
        mHttpManager.doPostRequest(url, sessionId, jsonObject.toString(), new HttpListener() {
            @Override
            public void onSuccess(String content) {
                PersonDeleteResponse response = null;
                if (!StringUtil.isEmpty(content)) {
                    try {
                        Gson gson = new Gson();
                        response = gson.fromJson(content, PersonDeleteResponse.class);
                    } catch (Exception ex) {

                    }
                }
                if (response == null) {
                    response = new PersonDeleteResponse();
                }
                EventBus.getDefault().post(response);
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                PersonDeleteResponse response = new PersonDeleteResponse();
                EventBus.getDefault().post(response);
            }
        });
    }
    /**
     * 已添加的社保的用户列表
     * @param userId
     * @param sessionId
     * @param page
     * @param pageSize
     * @param type
     */
    public void getPaymentSocialUserList(String userId, String sessionId, final int page, final int pageSize, final String type) {
        // Fetches one page of persons and posts a PersonListResponse stamped with the caller's
        // type.
        String url = URL + "api/soin/person/list";
        final RequestParams params = new RequestParams();
        params.add("user_id", userId);
        // Paging values go as decimal strings; page 2 with pageSize 20 sends page=2 and
        // page_size=20.
        params.add("page", "" + page);
        params.add("page_size", "" + pageSize);

        // type is not sent to the server; it is held by the listener and only written onto the
        // response.
        mHttpManager.doGetRequest(url, sessionId, params, new HttpListener() {
            @Override
            public void onSuccess(String content) {
                PersonListResponse response = null;
                if (!StringUtil.isEmpty(content)) {
                    try {
                        Gson gson = new Gson();
                        response = gson.fromJson(content, PersonListResponse.class);
                    } catch (Exception ex) {

                    }
                }
                if (response == null) {
                    response = new PersonListResponse();
                }
                // sourceType is set on both the success and the failure path, so a subscriber that
                // filters on it receives failures for its own request too.
                response.sourceType = type;
                EventBus.getDefault().post(response);
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                PersonListResponse response = new PersonListResponse();
                response.sourceType = type;
                EventBus.getDefault().post(response);
            }
        });
    }

    /**
     * 根据城市ID获取指定城市的社保公积金基数
     *
     * @param userId
     * @param sessionId
     * @param type
     */
    public void getSocialBaseInfo(String userId, String sessionId, String cityCode, final String type) {
        // Passing a null listener selects the EventBus path of the five-argument form.
        getSocialBaseInfo(userId, sessionId, cityCode, type, null);
    }

    /** listener 不为 null 时是旧的回调形式：回复用 Jackson 读成 HttpResponse 交给 listener（失败为 null），不发 EventBus */
    public void getSocialBaseInfo(String userId, String sessionId, String cityCode, final String type, final PaymentSocialModuleMgr.PaymentSocialBaseInfoListener listener) {
        // The city is sent as district_id; cityCode is passed through unchanged.
        String url = URL + "api/soin/base_info/any";
        final RequestParams params = new RequestParams();
        params.add("user_id", userId);
        params.add("district_id", cityCode);

        mHttpManager.doGetRequest(url, sessionId, params, new HttpListener() {
            @Override
            public void onSuccess(String content) {
                // With a listener the Gson bean is never built and nothing is posted, so EventBus
                // subscribers for BaseInfoAnyResponse miss this call.
                if (listener != null) {
                    // The anonymous TypeReference subclass keeps the full generic type
                    // HttpResponse<SoinTypeBaseInfoList> at runtime, which Jackson needs because
                    // plain class literals lose type arguments to erasure.
                    listener.onGetSocialBaseInfo(readHttpResponse(content, new TypeReference<HttpResponse<SoinTypeBaseInfoList>>() {}));
                    return;
                }
                BaseInfoAnyResponse response = null;
                if (!StringUtil.isEmpty(content)) {
                    try {
                        Gson gson = new Gson();
                        response = gson.fromJson(content, BaseInfoAnyResponse.class);
                    } catch (Exception ex) {

                    }
                }
                if (response == null) {
                    response = new BaseInfoAnyResponse();
                }
                response.sourceType = type;
                EventBus.getDefault().post(response);
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                // On failure the listener gets null, the same value readHttpResponse returns for
                // an empty or unparseable body, so the listener cannot tell those cases apart.
                if (listener != null) {
                    listener.onGetSocialBaseInfo(null);
                    return;
                }
                BaseInfoAnyResponse response = new BaseInfoAnyResponse();
                response.sourceType = type;
                EventBus.getDefault().post(response);
            }
        });
    }



    /**
     * 根据城市ID获取指定城市的社保公积金基数
     *
     * @param cityCode
     * @param type
     */
    public void getSocialBaseInfo( String cityCode, final String type) {
        // Variant without a session: the path lacks the "api/" prefix and the request goes through
        // the doGetRequest overload that takes no session id.
        String url = URL + "soin/base_info/any";
        final RequestParams params = new RequestParams();
        params.add("district_id", cityCode);
        // No user_id is added here; district_id is the only query parameter.
        mHttpManager.doGetRequest(url, params, new HttpListener() {
            @Override
            public void onSuccess(String content) {
                BaseInfoAnyResponse response = null;
                if (!StringUtil.isEmpty(content)) {
                    try {
                        Gson gson = new Gson();
                        response = gson.fromJson(content, BaseInfoAnyResponse.class);
                    } catch (Exception ex) {

                    }
                }
                if (response == null) {
                    response = new BaseInfoAnyResponse();
                }
                // Stamped in both branches, as in the session form, so subscribers handle both
                // forms of getSocialBaseInfo alike.
                response.sourceType = type;
                EventBus.getDefault().post(response);
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                BaseInfoAnyResponse response = new BaseInfoAnyResponse();
                response.sourceType = type;
                EventBus.getDefault().post(response);
            }
        });
    }

    /**
     * 订单列表
     * @param userId
     * @param sessionId
     * @param page
     * @param pageSize
     */
    public void getOrderList(String userId, String sessionId, final int page, final int pageSize) {
        // A null listener routes the reply to EventBus as an OrderListResponse.
        getOrderList(userId, sessionId, page, pageSize, null);
    }

    /** listener 不为 null 时是旧的回调形式：回复用 Jackson 读成 HttpResponse 交给 listener（失败为 null），不发 EventBus */
    public void getOrderList(String userId, String sessionId, final int page, final int pageSize, final PaymentSocialModuleMgr.PaymentSocialOrderListener listener) {
        // This endpoint is under "api/v2/", unlike the "api/soin/order/..." paths used by cancel,
        // delete and calculate.
        String url = URL + "api/v2/soin/order/list";
        final RequestParams params = new RequestParams();
        params.add("user_id", userId);
        params.add("page", "" + page);
        params.add("page_size", "" + pageSize);

        mHttpManager.doGetRequest(url, sessionId, params, new HttpListener() {
            @Override
            public void onSuccess(String content) {
                if (listener != null) {
                    // The order list goes to onGetRecruit; that is the callback name
                    // PaymentSocialOrderListener uses for this result.
                    listener.onGetRecruit(readHttpResponse(content, new TypeReference<HttpResponse<OrderList>>() {}));
                    return;
                }
                OrderListResponse response = null;
                if (!StringUtil.isEmpty(content)) {
                    try {
                        Gson gson = new Gson();
                        response = gson.fromJson(content, OrderListResponse.class);
                    } catch (Exception ex) {

                    }
                }
                if (response == null) {
                    response = new OrderListResponse();
                }
                EventBus.getDefault().post(response);

            }

            // Posts an empty OrderListResponse when no listener is given, so list screens always
            // get one event per request.
            @Override
            public void onFailure(String errorMessage, Throwable error) {
                if (listener != null) {
                    listener.onGetRecruit(null);
                    return;
                }
                OrderListResponse response = new OrderListResponse();
                EventBus.getDefault().post(response);
            }
        });
    }

    /**
     * 创建订单
     * @param userId
     * @param sessionId
     * @param request
     */
    public void createOrder(String userId, String sessionId, CreateOrderRequest request) {
        // Delegates with a null listener, so the result arrives as an OrderCreateResponse event.
        createOrder(userId, sessionId, request, null);
    }

    /** listener 不为 null 时是旧的回调形式：回复用 Jackson 读成 HttpResponse 交给 listener（失败为 null），不发 EventBus */
    public void createOrder(String userId, String sessionId, CreateOrderRequest request, final PaymentSocialModuleMgr.PaymentSocialOrderCreateListener listener) {
        // request must not be null: its fields are read directly below, and a null request throws
        // before any network call.
        String url = URL + "api/v2/soin/order/create";
        JSONObject jsonObject = new JSONObject();
        StringUtil.jsonObjectAddPram(jsonObject,"user_id",userId);
        StringUtil.jsonObjectAddPram(jsonObject,"person_id",request.personId);
        StringUtil.jsonObjectAddPram(jsonObject,"district_id",request.districtId);
        StringUtil.jsonObjectAddPram(jsonObject,"type_id",request.typeId);
        // startYear is sent under the key "year", and sbBase under "base".
        StringUtil.jsonObjectAddPram(jsonObject,"year",request.startYear);
        StringUtil.jsonObjectAddPram(jsonObject,"start_month",request.startMonth);
        StringUtil.jsonObjectAddPram(jsonObject,"count",request.count);
        StringUtil.jsonObjectAddPram(jsonObject,"base",request.sbBase);
        // house_fund_base and memo are left out of the body when empty; every other field is
        // passed to jsonObjectAddPram whatever its value.
        if(!StringUtil.isEmpty(request.houseFundBase)){
            StringUtil.jsonObjectAddPram(jsonObject,"house_fund_base",request.houseFundBase);
        }
        if(!StringUtil.isEmpty(request.memo)){
            StringUtil.jsonObjectAddPram(jsonObject,"memo",request.memo);
        }
        // payment is added after the optional fields; the key set does not depend on this order.
        StringUtil.jsonObjectAddPram(jsonObject,"payment",request.payment);

        mHttpManager.doPostRequest(url, sessionId, jsonObject.toString(), new HttpListener() {
            @Override
            public void onSuccess(String content) {
                if (listener != null) {
                    // Uses the same Jackson path as the other listener forms; the listener
                    // receives null on an empty or unreadable body.
                    listener.onGetSocialOrderCreate(readHttpResponse(content, new TypeReference<HttpResponse<OrderCreate>>() {}));
                    return;
                }
                OrderCreateResponse response = null;
                if (!StringUtil.isEmpty(content)) {
                    try {
                        Gson gson = new Gson();
                        response = gson.fromJson(content, OrderCreateResponse.class);
                    } catch (Exception ex) {

                    }
                }
                if (response == null) {
                    response = new OrderCreateResponse();
                }
                EventBus.getDefault().post(response);

            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                // Transport failure also yields null for the listener, matching the parse-failure
                // case.
                if (listener != null) {
                    listener.onGetSocialOrderCreate(null);
                    return;
                }
                OrderCreateResponse response = new OrderCreateResponse();
                EventBus.getDefault().post(response);
            }
        });
    }

    /**
     * 保存身份证的正反面
     *
     * @param userId
     * @param sessionId
     * @param insuredPersonId
     * @param file1
     * @param file2
     */
    public void uploadFile(String userId, String sessionId, String insuredPersonId, String file1, String file2) {
        // Uploads two files for an existing person, identified by insured_person_id, and posts a
        // PersonUploadIdCardResponse.
        String url = URL + "api/soin/person/upload_idcard";
        final RequestParams params = new RequestParams();
        params.add("user_id", userId);
        params.add("insured_person_id", insuredPersonId);

        // File names resolve against the external cache directory exactly as in createAccountUser,
        // and keep the same file1-then-file2 order.
        File file01 = new File(FileUtil.getExternalCachePath(mcontext)
                + File.separator + file1);
        File file02 = new File(FileUtil.getExternalCachePath(mcontext)
                + File.separator + file2);
        List<File> files = new ArrayList<>();
        files.add(file01);
        files.add(file02);

        mHttpManager.doUploadFile(url, sessionId, params, files, new HttpListener() {
            @Override
            public void onSuccess(String content) {
                // Parsing and fallback match the other methods: empty or unreadable bodies produce
                // an empty bean.
                PersonUploadIdCardResponse response = null;
                if (!StringUtil.isEmpty(content)) {
                    try {
                        Gson gson = new Gson();
                        response = gson.fromJson(content, PersonUploadIdCardResponse.class);
                    } catch (Exception ex) {

                    }
                }
                if (response == null) {
                    response = new PersonUploadIdCardResponse();
                }
                EventBus.getDefault().post(response);
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                PersonUploadIdCardResponse response = new PersonUploadIdCardResponse();
                EventBus.getDefault().post(response);
            }
        });
    }

    /**
     * 获取社保城市列表
     */
    public void getSoinCityList(String userId, String sessionId) {
        // Session form of the city list: the query carries no parameters, and only the session id
        // is passed to the manager.
        String url = URL + "api/soin/city/list";
        final RequestParams params = new RequestParams();
        mHttpManager.doGetRequest(url, sessionId, params, new HttpListener() {
            @Override
            public void onSuccess(String content) {
                SoinCityListResponse response = null;
                if (!StringUtil.isEmpty(content)) {
                    try {
                        Gson gson = new Gson();
                        response = gson.fromJson(content, SoinCityListResponse.class);
                    } catch (Exception ex) {

                    }
                }
                if (response == null) {
                    response = new SoinCityListResponse();
                }

                // The event is the same class as the no-session form posts, so a subscriber cannot
                // tell which form produced it from the class alone.
                EventBus.getDefault().post(response);
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                SoinCityListResponse response = new SoinCityListResponse();
                EventBus.getDefault().post(response);
            }
        });
    }

    /**
     * No-session variant: "soin/city/list" without the "api/" prefix, sent with an empty parameter
     * set.
     */
    public void getSoinCityList() {
        String url = URL + "soin/city/list";
        final RequestParams params = new RequestParams();
        mHttpManager.doGetRequest(url, params, new HttpListener() {
            @Override
            public void onSuccess(String content) {
                SoinCityListResponse response = null;
                if (!StringUtil.isEmpty(content)) {
                    try {
                        Gson gson = new Gson();
                        response = gson.fromJson(content, SoinCityListResponse.class);
                    } catch (Exception ex) {

                    }
                }
                if (response == null) {
                    response = new SoinCityListResponse();
                }

                EventBus.getDefault().post(response);
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                SoinCityListResponse response = new SoinCityListResponse();
                EventBus.getDefault().post(response);
            }
        });
    }
    /**
     * Asks the server to compute a result from a type id and two base amounts, without a session,
     * and posts a SoinCalculateResponse; the three strings are sent as given.
     */
    public void getSoinCalculate(String typeId, String base, String houseFundBase) {
        String url = URL + "soin/calculate";
        final RequestParams params = new RequestParams();
        params.add("type_id", typeId);
        params.add("soin_base", base);
        params.add("house_fund_base", houseFundBase);
        // All three values go as query parameters on a GET, not in a body.
        mHttpManager.doGetRequest(url, params, new HttpListener() {
            @Override
            public void onSuccess(String content) {
                SoinCalculateResponse response = null;
                if (!StringUtil.isEmpty(content)) {
                    try {
                        Gson gson = new Gson();
                        response = gson.fromJson(content, SoinCalculateResponse.class);
                    } catch (Exception ex) {

                    }
                }
                if (response == null) {
                    response = new SoinCalculateResponse();
                }

                EventBus.getDefault().post(response);
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                SoinCalculateResponse response = new SoinCalculateResponse();
                EventBus.getDefault().post(response);
            }
        });
    }

    /**
     * Fetches the list of base values newer than version and stores it locally instead of posting
     * an event.
     */
    public void getSoinBaseList(String sessionId, int version) {
        String url = URL + "api/soin/base/list";
        final RequestParams params = new RequestParams();
        // The version goes as a decimal string; version 3 sends version=3.
        params.add("version", "" + version);
        mHttpManager.doGetRequest(url, sessionId, params, new HttpListener() {
            @Override
            public void onSuccess(String content) {
                SoinBaseListResponse response = null;
                if (!StringUtil.isEmpty(content)) {
                    try {
                        Gson gson = new Gson();
                        response = gson.fromJson(content, SoinBaseListResponse.class);
                    } catch (Exception ex) {

                    }
                }
                // An empty or unreadable body ends the callback with no event and no storage
                // change.
                if (response == null) {
                    return;
                }
                SoinBaseListResponse.SoinBaseListResult listResult = response.result;
                // Storage happens only when code equals the string "1000" and a result object is
                // present; any other code is dropped silently.
                if ("1000".equals(response.code) && listResult != null) {
                    if (!StringUtil.isEmpty(listResult.version)) {
                        // The server's version string is converted with string2int and saved under
                        // "soin_base_version" before the items are handled, so the version is
                        // stored even when items is null or empty. This uses the application
                        // context, not mcontext.
                        SimplePreference.getPreference(BumuArayApplication.getAppContext()).saveInt("soin_base_version", StringUtil.string2int(listResult.version));
                    }
                    List<String> items = listResult.items;
                    // A null or empty items list leaves the database untouched.
                    if (items != null && items.size() > 0) {
                        List<SoinBase> baseList = new ArrayList<>();
                        for (String item : items) {
                            SoinBase soinBase = new SoinBase();
                            // Each string becomes one SoinBase carrying only a price, in server
                            // order; "3000" yields a SoinBase with price "3000".
                            soinBase.setPrice(item);
                            baseList.add(soinBase);
                        }
                        // All items go to the database in one insert call.
                        SoinBaseDbManger.getInstance().insert(baseList);
                    }

                }
            }

            // Failure is ignored: nothing is posted and neither the preference nor the database
            // changes.
            @Override
            public void onFailure(String errorMessage, Throwable error) {
            }
        });
    }
    /**
     * Same processing as the session form, against "soin/base/list" without a session id.
     */
    public void getSoinBaseList(int version) {
        String url = URL + "soin/base/list";
        final RequestParams params = new RequestParams();
        params.add("version", "" + version);
        mHttpManager.doGetRequest(url, params, new HttpListener() {
            @Override
            public void onSuccess(String content) {
                SoinBaseListResponse response = null;
                if (!StringUtil.isEmpty(content)) {
                    try {
                        Gson gson = new Gson();
                        response = gson.fromJson(content, SoinBaseListResponse.class);
                    } catch (Exception ex) {

                    }
                }
                if (response == null) {
                    return;
                }
                SoinBaseListResponse.SoinBaseListResult listResult = response.result;
                if ("1000".equals(response.code) && listResult != null) {
                    if (!StringUtil.isEmpty(listResult.version)) {
                        // Writes to the same "soin_base_version" key as the session form, so
                        // either form updates the stored version.
                        SimplePreference.getPreference(BumuArayApplication.getAppContext()).saveInt("soin_base_version", StringUtil.string2int(listResult.version));
                    }
                    List<String> items = listResult.items;
                    if (items != null && items.size() > 0) {
                        List<SoinBase> baseList = new ArrayList<>();
                        for (String item : items) {
                            SoinBase soinBase = new SoinBase();
                            soinBase.setPrice(item);
                            baseList.add(soinBase);
                        }
                        SoinBaseDbManger.getInstance().insert(baseList);
                    }

                }
            }

            // As in the session form, a failed request leaves stored values as they were.
            @Override
            public void onFailure(String errorMessage, Throwable error) {
            }
        });
    }
    /**
     * 取消订单
     */
    public void cancelOrder(String userId, String sessionId, String orderId, final String type) {

        // POST body holds user_id and order_id; the type argument is kept only for the response.
        String url = URL + "api/soin/order/cancel";
        JSONObject jsonObject = new JSONObject();
        StringUtil.jsonObjectAddPram(jsonObject, "user_id", userId);
        StringUtil.jsonObjectAddPram(jsonObject, "order_id", orderId);
        mHttpManager.doPostRequest(url, sessionId, jsonObject.toString(), new HttpListener() {
            @Override
            public void onSuccess(String content) {
                CancelOrderResponse response = null;
                if (!StringUtil.isEmpty(content)) {
                    try {
                        Gson gson = new Gson();
                        response = gson.fromJson(content, CancelOrderResponse.class);
                    } catch (Exception ex) {

                    }
                }
                if (response == null) {
                    response = new CancelOrderResponse();
                }
                // Stamped on success and failure alike, so a subscriber can match the result to
                // the screen that passed this type.
                response.sourceType = type;

                EventBus.getDefault().post(response);
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                CancelOrderResponse response = new CancelOrderResponse();
                response.sourceType = type;
                EventBus.getDefault().post(response);
            }
        });
    }


    /**
     * Same request shape as cancelOrder, against "api/soin/order/delete", posting a
     * DeleteOrderResponse.
     */
    public void deleteOrder(String userId, String sessionId, String orderId, final String type) {

        String url = URL + "api/soin/order/delete";
        JSONObject jsonObject = new JSONObject();
        StringUtil.jsonObjectAddPram(jsonObject, "user_id", userId);
        StringUtil.jsonObjectAddPram(jsonObject, "order_id", orderId);
        mHttpManager.doPostRequest(url, sessionId, jsonObject.toString(), new HttpListener() {
            @Override
            public void onSuccess(String content) {
                DeleteOrderResponse response = null;
                if (!StringUtil.isEmpty(content)) {
                    try {
                        Gson gson = new Gson();
                        response = gson.fromJson(content, DeleteOrderResponse.class);
                    } catch (Exception ex) {

                    }
                }
                if (response == null) {
                    response = new DeleteOrderResponse();
                }
                // type is written after parsing, so it overrides any sourceType value Gson may
                // have set from the body.
                response.sourceType = type;

                EventBus.getDefault().post(response);
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                DeleteOrderResponse response = new DeleteOrderResponse();
                response.sourceType = type;
                EventBus.getDefault().post(response);
            }
        });
    }
    /**
     * 订单详情
     */
    public void detailOrder(String userId, String sessionId, String orderId, final String type) {
        // GET under "api/v2/" with user_id and order_id as query parameters.
        String url = URL + "api/v2/soin/order/detail";
        final RequestParams params = new RequestParams();
        params.add("user_id", userId);
        params.add("order_id", orderId);

        mHttpManager.doGetRequest(url, sessionId, params, new HttpListener() {
            @Override
            public void onSuccess(String content) {
                DetailOrderResponse response = null;
                if (!StringUtil.isEmpty(content)) {
                    try {
                        Gson gson = new Gson();
                        response = gson.fromJson(content, DetailOrderResponse.class);
                    } catch (Exception ex) {

                    }
                }
                if (response == null) {
                    response = new DetailOrderResponse();
                }

                // Set in both branches, so a detail request always comes back with the caller's
                // type.
                response.sourceType = type;

                EventBus.getDefault().post(response);
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                DetailOrderResponse response = new DetailOrderResponse();
                response.sourceType = type;
                EventBus.getDefault().post(response);
            }
        });
    }
    /**
     * 根据社保类型ID获取社保公积金基数
     *
     * @param userId
     * @param sessionId
     * @param soinTypeId
     * @param type
     */
    public void getBaseInfoByID(String userId, String sessionId, String soinTypeId, final String type) {
        // Fetches base info for one type id and posts a BaseInfoByIDResponse stamped with the
        // caller's type.
        String url = URL + "api/soin/base_info/single";
        final RequestParams params = new RequestParams();
        params.add("user_id", userId);
        params.add("soin_type_id", soinTypeId);

        mHttpManager.doGetRequest(url, sessionId, params, new HttpListener() {
            @Override
            public void onSuccess(String content) {
                BaseInfoByIDResponse response = null;
                if (!StringUtil.isEmpty(content)) {
                    try {
                        Gson gson = new Gson();
                        response = gson.fromJson(content, BaseInfoByIDResponse.class);
                    } catch (Exception ex) {

                    }
                }
                if (response == null) {
                    response = new BaseInfoByIDResponse();
                }
                // Stamped after parsing so the value comes from the caller, not from the server
                // body.
                response.sourceType = type;
                EventBus.getDefault().post(response);
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                BaseInfoByIDResponse response = new BaseInfoByIDResponse();
                response.sourceType = type;
                EventBus.getDefault().post(response);
            }
        });
    }

    /**
     * Sends order figures for a server-side calculation and posts an OrderCalculateResponse; all
     * values are strings and go into the JSON body as given.
     */
    public void getOrderCalculate(String userId, String sessionId, String personId, String typeId, String year, String startMonth, String count, String base, String houseFundBase) {
        String url = URL + "api/soin/order/calculate";
        JSONObject jsonObject = new JSONObject();
        StringUtil.jsonObjectAddPram(jsonObject, "user_id", userId);
        StringUtil.jsonObjectAddPram(jsonObject, "person_id", personId);
        StringUtil.jsonObjectAddPram(jsonObject, "type_id", typeId);
        StringUtil.jsonObjectAddPram(jsonObject, "year", year);
        StringUtil.jsonObjectAddPram(jsonObject, "start_month", startMonth);
        StringUtil.jsonObjectAddPram(jsonObject, "count", count);
        StringUtil.jsonObjectAddPram(jsonObject, "base", base);
        // Unlike createOrder, house_fund_base is passed to jsonObjectAddPram here even when empty.
        StringUtil.jsonObjectAddPram(jsonObject, "house_fund_base", houseFundBase);

        // POST with the session id; no listener form exists for this call, so the result arrives
        // only by EventBus.
        mHttpManager.doPostRequest(url, sessionId, jsonObject.toString(), new HttpListener() {
            @Override
            public void onSuccess(String content) {

                OrderCalculateResponse response = null;
                if (!StringUtil.isEmpty(content)) {
                    try {
                        Gson gson = new Gson();
                        response = gson.fromJson(content, OrderCalculateResponse.class);
                    } catch (Exception ex) {

                    }
                }
                if (response == null) {
                    response = new OrderCalculateResponse();
                }
                // No type is stamped here, so concurrent calculations are not told apart by
                // sourceType.
                EventBus.getDefault().post(response);

            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                OrderCalculateResponse response = new OrderCalculateResponse();
                EventBus.getDefault().post(response);
            }
        });
    }

    /** 旧回调形式的解析：空串或无法解析时为 null，未知字段忽略 */
    private static <T> HttpResponse<T> readHttpResponse(String content, TypeReference<HttpResponse<T>> type) {
        // Empty content short-circuits to null before any parsing is attempted.
        if (StringUtil.isEmpty(content)) {
            return null;
        }
        try {
            // A new ObjectMapper is built for each call. With FAIL_ON_UNKNOWN_PROPERTIES disabled,
            // JSON fields that the target classes lack are skipped instead of raising an
            // exception.
            return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(content, type);
        } catch (Exception ex) {
            // Any parse exception becomes null, the same value the callers pass on a transport
            // failure.
            return null;
        }
    }
}
