/*
 * Eagerly created singleton that holds one RecruitDetailApi built with the application context and
 * forwards job-detail queries to it. Callers implement QueryRecruitDetailListener to receive the
 * result.
 */
package com.dorrofen.arya.ui.activity.recruitdetail.api;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.JobDetail;

public class RecruitDetailModuleMgr {

	private RecruitDetailApi api ;
	private static RecruitDetailModuleMgr mgr = new RecruitDetailModuleMgr();
	private RecruitDetailModuleMgr(){
		api = new RecruitDetailApi(BumuArayApplication.getAppContext());
	}
	
	public static RecruitDetailModuleMgr getInstance(){
		return mgr;
	}
	
	/**
	 * 获取招聘详情
	 * @param jobId 
	 * @param listener
	 */
	public void getJobDetail(String jobId ,final QueryRecruitDetailListener listener){
		api.getJobDetail(jobId ,listener);
	}
	
	/**
	 * onGetRecruitDetail is also called with null when the request throws an exception.
	 */
	public interface QueryRecruitDetailListener{
		public void  onGetRecruitDetail(HttpResponse<JobDetail> data);
	}
}
