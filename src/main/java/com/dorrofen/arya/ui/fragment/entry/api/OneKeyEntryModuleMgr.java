/*
 * Eager singleton that owns one OneKeyEntryApi built with the application context and forwards
 * calls to it. For the portal request it first looks up the logged-in user's session id.
 */
package com.dorrofen.arya.ui.fragment.entry.api;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.mgr.UserManger;

public class OneKeyEntryModuleMgr {

	private static OneKeyEntryModuleMgr mgr = new OneKeyEntryModuleMgr();
	private OneKeyEntryApi api = null;

	private OneKeyEntryModuleMgr() {
		api = new OneKeyEntryApi(BumuArayApplication.getAppContext());
	}

	public static OneKeyEntryModuleMgr getInstance() {
		return mgr;
	}

	/**
	 * 金刚区获取入离职信息
	 */
	public void getUserInfoEntry(String district_id) {
		// Stays "" when nobody is logged in, so the portal request is still sent, with an empty
		// session id.
		String sessionid = "";
		if (UserManger.getInstance().isLogin()) {
			UserBean userBean = UserManger.getInstance().getCurrentUser();
			sessionid = userBean.getSessionId();
		}
		api.getUserInfoEntry(sessionid, district_id);
	}

	/**
	 * 获取广告列表
	 * @param district_id
     */
	public void getAdsList(String district_id){
		api.getAdsList(district_id);
	}

}
