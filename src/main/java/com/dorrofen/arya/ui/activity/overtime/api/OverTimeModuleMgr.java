/*
 * Process-wide entry point for overtime requests. Each method checks UserManger for a logged-in
 * user, takes that user's session ID and forwards the call to one shared OverTimeApi. When no user
 * is logged in, the call returns without sending anything, so no response event is posted and a
 * waiting subscriber never hears back. Results never come back through this class and arrive only
 * as events posted by OverTimeApi.
 */
package com.dorrofen.arya.ui.activity.overtime.api;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.mgr.UserManger;

public class OverTimeModuleMgr {

    /**
     * Created when the class is first initialized, which also runs the api initializer, so api is
     * bound to whatever BumuArayApplication.getAppContext() returns at that moment.
     */
    private static OverTimeModuleMgr mgr = new OverTimeModuleMgr();
    private OverTimeApi api = new OverTimeApi(BumuArayApplication.getAppContext());


    private OverTimeModuleMgr() {
    }

    public static OverTimeModuleMgr getInstance() {
        return mgr;
    }

    // 创建加班
    public void createOvertime(final String year, final String month, final String day, final String workType,
                               final String workClass, final String workTime ) {
        // Relies on getCurrentUser returning a user whenever isLogin is true, and the same guard
        // is repeated in each method below.
        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String sessionId = userBean.getSessionId();
            api.createOvertime(sessionId, year, month, day, workType, workClass, workTime);
        }
    }

    // 获取某个月加班情况  传天则为某天
    public void overtimeMonth(final String year, final String month, final String day) {
        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String sessionId = userBean.getSessionId();
            api.overtimeMonth(sessionId, year, month, day);
        }
    }

    // 获取某一天加班情况
    public void overtimeDay(String year, String month, String day) {
        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String sessionId = userBean.getSessionId();
            api.overtimeDay(sessionId, year, month, day);
        }
    }

    // 删除加班
    public void overtimeDelete(String overTimeId) {
        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String sessionId = userBean.getSessionId();
            api.overtimeDelete(sessionId, overTimeId);
        }

    }

    // 编辑加班
    public void overtimeUpdate(final String overTimeId, String workType, String workClass, String workTime, final int indexStr) {
        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String sessionId = userBean.getSessionId();
            api.overtimeUpdate(sessionId, overTimeId, workType, workClass, workTime, indexStr);
        }
    }

    /**
     * 获取加班统计
     * @param fromTime
     * @param toTime
     */
    public void overtimeStatistics(String fromTime, String toTime) {
        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String sessionId = userBean.getSessionId();
            api.overtimeStatistics(sessionId, fromTime, toTime);
        }
    }
}
