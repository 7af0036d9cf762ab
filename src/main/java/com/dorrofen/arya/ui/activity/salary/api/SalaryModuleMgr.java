/*
 * Eagerly created singleton that owns one SalaryApi bound to the application context. It fills in
 * the current user's session, and for the paged call the user id, before forwarding to the api.
 * When no user is logged in, nothing is sent and no event is posted.
 */
package com.dorrofen.arya.ui.activity.salary.api;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.mgr.UserManger;

public class SalaryModuleMgr {

	private SalaryApi api = null;

	/**
	 * Built when the class loads, so the application context must already be available at the
	 * first getInstance call.
	 */
	private static SalaryModuleMgr mgr = new SalaryModuleMgr();

	private SalaryModuleMgr() {
		api = new SalaryApi(BumuArayApplication.getAppContext());
	}

	public static SalaryModuleMgr getInstance() {
		return mgr;
	}

	public void getSalary(int pageNo, int pageSize) {
		if (UserManger.getInstance().isLogin()) {
			UserBean user = UserManger.getInstance().getCurrentUser();
			String userId = user.getUserId();
			String sessionId = user.getSessionId();
			api.getSalary(sessionId, userId, pageNo, pageSize);
		}
	}
	
	public void getNewSalary(String selectYear) {
		if (UserManger.getInstance().isLogin()) {
			UserBean user = UserManger.getInstance().getCurrentUser();
			String sessionId = user.getSessionId();
			api.getNewSalary(sessionId, selectYear);
		}
	}

}
