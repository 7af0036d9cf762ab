/*
 * Process-wide singleton, created when the class loads, that builds one ExamApi on the application
 * context. It forwards exam requests with the current user's session id. Each method first checks
 * UserManger.isLogin(). When no user is logged in it returns silently: no request is sent and no
 * response event is ever posted, so a screen waiting on EventBus receives nothing.
 */
package com.dorrofen.arya.ui.activity.exam.api;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.mgr.UserManger;

public class ExamModuleMgr {
    //===============================变量===============================
    private ExamApi api;
    /**
     * Eager static initialisation means every caller shares this one instance and its single
     * ExamApi.
     */
    private static ExamModuleMgr mgr = new ExamModuleMgr();
    
    //===============================方法===============================
    private ExamModuleMgr(){
        // The application context is used, so the api outlives any single activity.
        api = new ExamApi(BumuArayApplication.getAppContext());
    }

    public static ExamModuleMgr getInstance(){
        return mgr;
    }

    /**
     * 查询体检结果
     */
    public void examQuery(String code,String card,String dimen){
        // The session id is read fresh on each call, so it reflects whoever is logged in at that
        // moment.
        if(UserManger.getInstance().isLogin()){
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String sessionId = userBean.getSessionId();
            api.examQuery(sessionId,code,card,dimen);
        }
    }
    /**
     * 查询当前用户的体检结果
     */
    public void examResultQuery(){
        if(UserManger.getInstance().isLogin()){
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String sessionId = userBean.getSessionId();
            api.examResultQuery(sessionId);
        }
    }
    /**
     * 体检结果确认提交
     */
    public void examCommit(String examId){
        if(UserManger.getInstance().isLogin()){
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String sessionId = userBean.getSessionId();
            api.examCommit(sessionId, examId);
        }
    }
}
