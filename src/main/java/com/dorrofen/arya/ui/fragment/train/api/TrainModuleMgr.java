/*
 * An eagerly created singleton that fills in the current user's session and user ids, then hands a
 * course-list query to its TrainApi, which is built once with the application context.
 */
package com.dorrofen.arya.ui.fragment.train.api;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.response.CourseList;
import com.dorrofen.arya.response.HttpResponse;

public class TrainModuleMgr {
	private static TrainModuleMgr mgr = new TrainModuleMgr();
	private TrainApi api;
	
	public static TrainModuleMgr getInstance() {
        return mgr;
    }
	private TrainModuleMgr() {
		api = new TrainApi(BumuArayApplication.getAppContext());
	}
	
	public void getCourseList(int page, int pageSize, QueryTrainListener listener) {
		// Empty strings stand for a logged-out user; TrainApi skips empty ids, so the request then
		// goes out without them.
		String sessionid="";
		String userid="";
		if (UserManger.getInstance().isLogin()) {
			UserBean userBean = UserManger.getInstance().getCurrentUser();
			sessionid = userBean.getSessionId();
			userid = userBean.getUserId();
		}
		api.getCourseList(sessionid, userid, page, pageSize, listener);
	}
	
	public interface QueryTrainListener {
        void onGetTrain(HttpResponse<CourseList> response);
    }
}
