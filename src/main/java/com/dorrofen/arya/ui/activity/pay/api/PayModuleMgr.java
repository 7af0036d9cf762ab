/*
 * A single shared instance that attaches the current user's session id to pay requests and passes
 * them to one PayApi built on the application context.
 */
package com.dorrofen.arya.ui.activity.pay.api;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.mgr.UserManger;

/**
 * 支付模块的管理的
 *
 */
public class PayModuleMgr {
	// 单例
	private static PayModuleMgr mgr = new PayModuleMgr();
	
	// 具体处理的api
	private PayApi api = null;
	
	private PayModuleMgr() {
		api = new PayApi(BumuArayApplication.getAppContext());
	}

	public static PayModuleMgr getInstance() {
		return mgr;
	}

	public void generateRsaSign(String orderNum) {
		// When no user is logged in, nothing is sent, so no GenerateRsaSignResponse is posted for
		// that call.
		if (UserManger.getInstance().isLogin()) {
			UserBean userBean = UserManger.getInstance().getCurrentUser();
			String sessionId = userBean.getSessionId();
			
			api.generateRsaSign(sessionId, orderNum);
		}
	}
	
}
