/*
 * Eagerly created singleton that owns one TrainApi built on the application context. It fills in
 * the session and user id from the logged-in user before asking for a course page.
 */
package com.dorrofen.arya.ui.activity.train.api;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.mgr.UserManger;

public class TrainModuleMgr {
    private static TrainModuleMgr mgr = new TrainModuleMgr();
    private TrainApi api = null;

    private TrainModuleMgr() {
        api = new TrainApi(BumuArayApplication.getAppContext());
    }

    public static TrainModuleMgr getInstance() {
        return mgr;
    }

    public void getCourseList(int pageNum, int pageSize,String sourceType) {
        // Both stay empty when nobody is logged in, which makes TrainApi omit user_id and pass an
        // empty session id.
        String sessionid = "";
        String userid = "";
        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            sessionid = userBean.getSessionId();
            userid = userBean.getUserId();
        }
        api.getCourseList(sessionid,userid,pageNum,pageSize,sourceType);
    }
}
