/*
 * Fetches a job's detail from the server in the background and passes the parsed response to a
 * caller-supplied listener. A JobDetailCommand carries the job id to the "api/job/detail" endpoint
 * under BaseApi.URL.
 */
package com.dorrofen.arya.ui.activity.recruitdetail.api;

import android.content.Context;

import com.dorrofen.arya.HttpHandler;
import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.command.JobDetailCommand;
import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.JobDetail;
import com.dorrofen.arya.util.LogUtil;

public class RecruitDetailApi extends BaseApi {

	public static final String LOG_TAG = RecruitDetailApi.class.getSimpleName();

	public RecruitDetailApi(Context context) {
		super(context);
	}

	/**
	 * The listener is optional. On a response it receives the result, which may itself be null,
	 * and on an exception it receives null, so callers must handle null in both paths.
	 */
	public void getJobDetail(String jobId,
			final RecruitDetailModuleMgr.QueryRecruitDetailListener listener) {
		String url = BaseApi.URL + "api/job/detail";
		JobDetailCommand cmd = new JobDetailCommand(url);
		cmd.setJobId(jobId);
		httpApi.getAsync(cmd, new HttpHandler<HttpResponse<JobDetail>>() {

			@Override
			public void onResponse(HttpResponse<JobDetail> result) {
				if (result != null) {
					LogUtil.i(LOG_TAG, result.toString());
				}
				if (listener != null) {

					listener.onGetRecruitDetail(result);
				}
			}

			@Override
			public void onException(Exception ex) {
				if (listener != null) {

					listener.onGetRecruitDetail(null);
				}
			}
		});

	}

}
