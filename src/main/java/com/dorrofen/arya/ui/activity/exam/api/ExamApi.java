/*
 * Wraps three exam endpoints under BaseApi.URL_BLUEKU: a lookup by code, card and dimen; a lookup
 * of the session user's own result; and a confirmation commit. Each call sends the session id
 * through mHttpManager and reports back only by posting a response object on EventBus, never by
 * returning a value. In every listener callback one non-null event is posted. It is either the
 * parsed reply, or a default-constructed instance when the body is empty, cannot be parsed, or the
 * request fails. Subscribers therefore tell success from failure by the response's fields, not by
 * whether an event arrived.
 */
package com.dorrofen.arya.ui.activity.exam.api;

import android.content.Context;

import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.http.HttpListener;
import com.dorrofen.arya.ui.activity.exam.api.bean.ExamCommitResponse;
import com.dorrofen.arya.ui.activity.exam.api.bean.ExamResponse;
import com.dorrofen.arya.ui.activity.exam.api.bean.ExamResultResponse;
import com.dorrofen.arya.util.StringUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ExamApi extends BaseApi {



    public ExamApi(Context context) {
        super(context);
    }
    /**
     * 查询体检结果
     */
    public void examQuery(String sessionId,String code,String card,String dimen){
        String url = BaseApi.URL_BLUEKU+"api/v1/examination/query";
        final RequestParams params = new RequestParams();
        // Code and card are sent only as a pair. If either is empty, neither is added.
        if(!StringUtil.isEmpty(code)&&!StringUtil.isEmpty(card)){
            params.add("exam_code",code);
            params.add("exam_card",card);
        }
        // dimen_code is added independently of the code/card pair.
        if(!StringUtil.isEmpty(dimen)){
            params.add("dimen_code",dimen);
        }

        mHttpManager.doGetRequest(url, sessionId,params, new HttpListener() {
            @Override
            public void onSuccess(String response) {
                ExamResponse res = null;
                if(!StringUtil.isEmpty(response)){
                    // Parse errors are swallowed, which leaves res null so the fallback below
                    // supplies an empty response.
                    try {
                        Gson gson = new Gson();
                        res = gson.fromJson(response,ExamResponse.class);
                    } catch (Exception e) {
                    }
                }
                // A non-null event is always posted, so a waiting subscriber still runs, for
                // example to dismiss its dialog.
                if(res==null){
                    res = new ExamResponse();
                }
                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String msg, Throwable throwable) {
                // The failure message and throwable are dropped. Subscribers see only an empty
                // response.
                ExamResponse res = new ExamResponse();
                EventBus.getDefault().post(res);
            }
        });
    }
    /**
     * 查询当前用户的体检结果
     */
    public void examResultQuery(String sessionId){
        // No parameters are sent. The user is identified by the session id alone.
        String url = BaseApi.URL_BLUEKU+"api/v1/examination/result/query";
        final RequestParams params = new RequestParams();

        mHttpManager.doGetRequest(url, sessionId,params, new HttpListener() {
            @Override
            public void onSuccess(String response) {
                ExamResultResponse res = null;
                if(!StringUtil.isEmpty(response)){
                    try {
                        Gson gson = new Gson();
                        res = gson.fromJson(response,ExamResultResponse.class);
                    } catch (Exception e) {
                    }
                }
                if(res==null){
                    res = new ExamResultResponse();
                }
                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String msg, Throwable throwable) {
                ExamResultResponse res = new ExamResultResponse();
                EventBus.getDefault().post(res);
            }
        });
    }
    /**
     * 体检结果确认提交
     */
    public void examCommit(String sessionId,String examId){
        String url = BaseApi.URL_BLUEKU+"api/v1/examination/commit";

        // Unlike the queries, which send GET parameters, this call sends a JSON body with exam_id
        // via POST.
        JSONObject jsonObject = new JSONObject();
        StringUtil.jsonObjectAddPram(jsonObject,"exam_id",examId);

        mHttpManager.doPostRequest(url, sessionId,jsonObject.toString(), new HttpListener() {
            @Override
            public void onSuccess(String response) {
                ExamCommitResponse res = null;
                if(!StringUtil.isEmpty(response)){
                    try {
                        Gson gson = new Gson();
                        res = gson.fromJson(response,ExamCommitResponse.class);
                    } catch (Exception e) {
                    }
                }
                // As in the other calls, an empty or unparsable reply becomes a blank
                // ExamCommitResponse.
                if(res==null){
                    res = new ExamCommitResponse();
                }
                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String msg, Throwable throwable) {
                ExamCommitResponse res = new ExamCommitResponse();
                EventBus.getDefault().post(res);
            }
        });
    }
}
