/*
 * Singleton entry point that takes the logged-in user's id and session id and hands them to
 * SocialInsuranceApi. When no user is logged in, both methods return without a request, so no
 * event is posted and a screen waiting on one gets no reply.
 */
package com.dorrofen.arya.ui.activity.socialinsurance.api;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.mgr.UserManger;

public class SocialInsuranceModuleMgr {

    /**
     * Built eagerly when the class loads, which also creates the API with the application context
     * read at that moment.
     */
    private static SocialInsuranceModuleMgr mgr = new SocialInsuranceModuleMgr();
    private SocialInsuranceApi api;
	
	private SocialInsuranceModuleMgr(){
		api =  new SocialInsuranceApi(BumuArayApplication.getAppContext());
	}

	public static SocialInsuranceModuleMgr getInstance(){
		return mgr;
	}
	
	public void getSocialInsurance(int pageIndex, int pageSize){
		if (UserManger.getInstance().isLogin()) {
			UserBean userBean = UserManger.getInstance().getCurrentUser();
			String userId = userBean.getUserId();
			String sessionId = userBean.getSessionId();
			api.getSocialInsurance(sessionId, userId, pageIndex, pageSize);
		}
	}
	
	public void getSocialInsuranceDetail(String soinId){
		if (UserManger.getInstance().isLogin()) {
			UserBean userBean = UserManger.getInstance().getCurrentUser();
			String userId = userBean.getUserId();
			String sessionId = userBean.getSessionId();
			api.getSocialInsuranceDetail(sessionId, userId, soinId);
		}
	}
	
}
