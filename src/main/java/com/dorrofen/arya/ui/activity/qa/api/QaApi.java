/*
 * Requests one page of the question list from the api/v2/qa/list endpoint with page, page_size and
 * qa_type parameters, using the mHttpManager inherited from BaseApi. One form parses with Gson
 * into QaListResponse and publishes through EventBus, so its callers must be subscribed. The other
 * form parses with Jackson into HttpResponse<QuestionList> for a QaModuleMgr.QuestionListListener.
 */
package com.dorrofen.arya.ui.activity.qa.api;

import android.content.Context;

import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.http.HttpListener;
import com.dorrofen.arya.ui.activity.qa.api.bean.QaListResponse;
import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.QuestionList;
import com.dorrofen.arya.util.StringUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

/**
 * Posts each result of the typed list as a QaListResponse on the EventBus, tagged with the requested
 * type; the form that takes a listener hands its result to that listener instead.
 */
public class QaApi extends BaseApi {

    public static final String LOG_TAG = QaApi.class.getSimpleName();

    public QaApi(Context context) {
        super(context);
    }

    public void getQaList(int pageIndex, int pageSize, final int type) {
        String url = BaseApi.URL + "api/v2/qa/list";
        RequestParams params = new RequestParams();
        params.add("page", "" + pageIndex);
        params.add("page_size", "" + pageSize);
        params.add("qa_type", "" + type);

        mHttpManager.doGetRequest(url, params, new HttpListener() {

            @Override
            public void onSuccess(String response) {
                QaListResponse res = null;
                // An empty body and a parse error both leave res null, so subscribers still get
                // exactly one empty QaListResponse per request instead of nothing.
                if (!StringUtil.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        res = gson.fromJson(response, QaListResponse.class);
                    } catch (Exception e) {
                    }
                }
                if (res == null) {
                    res = new QaListResponse();
                }
                // The type is set after parsing, so it overrides any sourceType in the body;
                // subscribers use it to tell which category the page belongs to.
                res.sourceType = type;
                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String msg, Throwable throwable) {
                // A failed request also posts an empty response tagged with the type, so a waiting
                // category still receives an answer.
                QaListResponse res = new QaListResponse();
                res.sourceType = type;
                EventBus.getDefault().post(res);
            }
        });
    }

    /** 同一接口的回调形式（全部问题，qa_type 0），用 Jackson 解析为 HttpResponse<QuestionList> */
    public void getQaList(int pageIndex, int pageSize, final QaModuleMgr.QuestionListListener listener) {
        RequestParams params = new RequestParams();
        params.add("page", "" + pageIndex);
        params.add("page_size", "" + pageSize);
        params.add("qa_type", "0");
        mHttpManager.doGetRequest(BaseApi.URL + "api/v2/qa/list", params, new HttpListener() {
            @Override
            public void onSuccess(String response) {
                HttpResponse<QuestionList> res = null;
                try {
                    // Unknown JSON fields are ignored; any exception while reading is swallowed
                    // and leaves res null.
                    res = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                            .readValue(response, new TypeReference<HttpResponse<QuestionList>>() {
                            });
                } catch (Exception e) {
                }
                // The listener is called on every success, with null when parsing failed, which is
                // the same value onFailure passes; the listener itself must not be null.
                listener.onGetQuestion(res);
            }

            @Override
            public void onFailure(String msg, Throwable throwable) {
                listener.onGetQuestion(null);
            }
        });
    }
}
