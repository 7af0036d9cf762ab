/*
 * Builds a job-list request and fetches it asynchronously, forwarding the parsed response, or null
 * on failure, to the caller's listener.
 */
package com.dorrofen.arya.ui.fragment.recruitment.api;

import android.content.Context;

import com.dorrofen.arya.HttpHandler;
import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.command.JobListCommand;
import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.JobList;
import com.dorrofen.arya.util.LogUtil;
import com.dorrofen.arya.util.StringUtil;

public class RecruitApi extends BaseApi {

    public final static String LOG_TAG = RecruitApi.class.getSimpleName();

    public RecruitApi(Context context) {
        super(context);
    }

    /**
     * 查询职位列表
     */
    public void getJobList(String categoryId, String city, int page, int pageSize, final RecruitModuleMgr.QueryRecruitListener listener) {
        // URL is the base address inherited from BaseApi, and the endpoint path is appended to it.
        String url = URL + "api/job/list";

        JobListCommand command = new JobListCommand(url);
        // Category and city are set only when non-empty, so blank filters leave the command
        // without them.
        if (!StringUtil.isEmpty(categoryId)) {
            command.setCategoryId(categoryId);
        }
        if (!StringUtil.isEmpty(city)) {
            command.setCity(city);
        }

        command.setPage(page);
        command.setPageSize(pageSize);


        httpApi.getAsync(command, new HttpHandler<HttpResponse<JobList>>() {
            @Override
            public void onResponse(HttpResponse<JobList> result) {
                // Only non-null results are logged; the listener still receives whatever arrived.
                if(result != null) {
                    LogUtil.i(LOG_TAG, result.toString());
                }
                if(null != listener) {
                    listener.onGetRecruit(result);
                }
            }

            @Override
            public void onException(Exception ex) {
                // An exception is reported as a null result, which the fragment's listener treats
                // the same as an empty response.
                if(null != listener) {
                    listener.onGetRecruit(null);
                }
            }
        });
    }
}
