/*
 * Fetches one page of the course list with an HTTP GET and hands the outcome to subscribers as a
 * CourseResponse on EventBus; nothing is returned to the caller. A parsed body, an empty body, a
 * body that fails to parse and a request failure each end in one posted CourseResponse. Each one
 * carries the caller's sourceType, so subscribers can tell which request it answers.
 */
package com.dorrofen.arya.ui.activity.train.api;

import android.content.Context;

import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.http.HttpListener;
import com.dorrofen.arya.ui.activity.train.api.bean.CourseResponse;
import com.dorrofen.arya.util.StringUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

public class TrainApi extends BaseApi {
    public static final String LOG_TAG = TrainApi.class.getSimpleName();

    public TrainApi(Context context) {
        super(context);
    }

    public void getCourseList(String sessionid,String userid,int pageNum, int pageSize,final String sourceType){
        String url = BaseApi.URL + "api/course/list";
        RequestParams param = new RequestParams();
        // user_id is sent only when non-empty; TrainModuleMgr passes an empty id for a logged-out
        // user, so those requests go without it.
        if(!StringUtil.isEmpty(userid)){
            param.add("user_id",userid);
        }
        param.add("page",""+pageNum);
        param.add("page_size",""+pageSize);

        mHttpManager.doGetRequest(url, sessionid, param, new HttpListener() {
            @Override
            public void onSuccess(String response) {
                CourseResponse res = null;
                if (!StringUtil.isEmpty(response)) {
                    try{
                        Gson gson = new Gson();
                        res = gson.fromJson(response, CourseResponse.class);
                    }catch (Exception e){
                    }
                }
                // A null from an empty body or a swallowed parse exception is replaced by a blank
                // response, so subscribers still receive an event.
                if (res == null) {
                    res = new CourseResponse();
                }
                res.sourceType = sourceType;
                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String url, Throwable error) {
                CourseResponse res = new CourseResponse();
                res.sourceType = sourceType;
                EventBus.getDefault().post(res);
            }
        });
    }
}
