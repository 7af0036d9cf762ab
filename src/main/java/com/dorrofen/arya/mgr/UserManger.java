/*
 * Treats the user row stored through UserDbManger as the login session: being logged in just means
 * a row exists. Logging out unbinds the push alias, deletes that row and blanks two cached
 * preference entries.
 */
package com.dorrofen.arya.mgr;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.database.mgr.UserDbManger;
import com.dorrofen.arya.push.BumuPushManger;
import com.dorrofen.arya.util.SimplePreference;

/**
 * user的mgr
 */
public class UserManger {
	private static UserManger mgr;
	
	private UserManger() {}
	
	public static UserManger getInstance() {
		if (mgr == null) {
			mgr = new UserManger();
		}
		return mgr;
	}
	
	/**
	 * Queries the database on every call instead of caching a flag.
	 */
	public boolean isLogin() {
		UserBean bean = UserDbManger.getInstance().select();
		return bean != null;
	}
	
	public void loginOut() {
		// Read before the delete, because the user id is needed to remove the push alias.
		UserBean userBean = getCurrentUser();
		if (userBean != null) {
			BumuPushManger.getInstance().removeAlias(userBean.getUserId());
		}
		UserDbManger.getInstance().delect();
		// Both values are overwritten with empty strings rather than removed, so readers must
		// treat an empty string as absent.
		SimplePreference.getPreference(BumuArayApplication.getAppContext()).saveString(
				"employe_info_bean", "");//清除员工信息缓存
		SimplePreference.getPreference(BumuArayApplication.getAppContext()).saveString(
				"sp_entry_confirm_cancel", "");//清除入职确认取消记录
	}
	
	public UserBean getCurrentUser() {
		return UserDbManger.getInstance().select();
	}
}
