/*
 * Gives screens one shared entry point to the ProcessApi requests used during onboarding. Most
 * methods first check that a user is logged in, then pass the current user's session id and the
 * caller's arguments to the matching ProcessApi method. When no user is logged in, those calls do
 * nothing. uploadDetect and getCompareFace skip that check and forward their arguments unchanged.
 * No method returns a value, so any result has to come back through ProcessApi.
 */
package com.dorrofen.arya.ui.activity.entry.process.api;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.mgr.UserManger;

public class ProcessModuleMgr {
    /**
     * Set once in the private constructor, and every request method uses it.
     */
    private ProcessApi api;

    /**
     * Private, so the static mgr below is the only instance; the application context is read here,
     * once.
     */
    private ProcessModuleMgr() {
        api = new ProcessApi(BumuArayApplication.getAppContext());
    }

    /**
     * Built eagerly when the class is initialized, so getAppContext runs at that point rather than
     * on the first request.
     */
    private static ProcessModuleMgr mgr = new ProcessModuleMgr();

    /**
     * Returns the same instance on every call.
     */
    public static ProcessModuleMgr getInstance() {
        return mgr;
    }

    //接取激活码
    public void employeeCorpInfo(String code,String type) {
        // The same guard appears in every session-bound method: if isLogin() is false, the request
        // is dropped with no error or callback, so the caller cannot tell that it was skipped.
        if (UserManger.getInstance().isLogin()) {
            UserBean user = UserManger.getInstance().getCurrentUser();
            // The session id is read from the current user on each call, not cached in this class.
            String sid = user.getSessionId();
            api.employeeCorpInfo(sid,code,type);
        }
    }

    //入职并选择需要导入的信息
    public void employeeCheckIn(String corpId,String type) {
        if (UserManger.getInstance().isLogin()) {
            UserBean user = UserManger.getInstance().getCurrentUser();
            String sid = user.getSessionId();
            api.employeeCheckIn(sid,corpId,type);
        }
    }

    //上传身份证信息
    public void idcardUpload(String name,String sex,String nativ,String birth,String add,String cardId,
                             String office,String time,String frontFullpath,String backFFullpath,String photoPath
                             ) {
        if (UserManger.getInstance().isLogin()) {
            UserBean user = UserManger.getInstance().getCurrentUser();
            String sid = user.getSessionId();
            // Passes eleven String arguments after sid; the argument order must match ProcessApi's
            // parameter order, because a swap between Strings would still compile.
            api.idcardUpload(sid,name,sex,nativ,birth,add,cardId,office,time,frontFullpath,backFFullpath,photoPath);
        }
    }

    //接取身份证信息
    public void getIdCard() {
        if (UserManger.getInstance().isLogin()) {
            UserBean user = UserManger.getInstance().getCurrentUser();
            String sid = user.getSessionId();
            api.getIdCard(sid);
        }
    }

    //查询最高学历信息
    public void getEducation() {
        if (UserManger.getInstance().isLogin()) {
            UserBean user = UserManger.getInstance().getCurrentUser();
            String sid = user.getSessionId();
            api.getEducation(sid);
        }
    }

    //上传最高学历信息
    public void editEduction(String educationId, String educationCode, String school, String majorCode, String major,
                              String start_time, String end_time,String certPath
                              ) {
        if (UserManger.getInstance().isLogin()) {
            UserBean user = UserManger.getInstance().getCurrentUser();
            String sid = user.getSessionId();
            // Passes eight Strings after sid in this exact order, so the same ordering caution
            // applies.
            api.editEduction(sid,educationId,educationCode,school,majorCode,major,start_time,end_time,certPath);
        }
    }

    //查询工作经历信息
    public void getCareerList(String type) {
        if (UserManger.getInstance().isLogin()) {
            UserBean user = UserManger.getInstance().getCurrentUser();
            String sid = user.getSessionId();
            api.getCareerList(sid,type);
        }
    }

    //删除一条工作经历信息
    public void careerDelete(String careerId) {
        if (UserManger.getInstance().isLogin()) {
            UserBean user = UserManger.getInstance().getCurrentUser();
            String sid = user.getSessionId();
            api.careerDelete(sid,careerId);
        }
    }

    //修改工作经历信息
    public void careerEdit(String careerId,String corpName,String position,String checkinTime,String leaveTime) {
        if (UserManger.getInstance().isLogin()) {
            UserBean user = UserManger.getInstance().getCurrentUser();
            String sid = user.getSessionId();
            api.careerEdit(sid,careerId,corpName,position,checkinTime,leaveTime);
        }
    }

    //修改员工额外信息
    public void extraInfoEdit(String province,String city,String county,String address,String marriage,
                              String contact,String contactPhone) {
        if (UserManger.getInstance().isLogin()) {
            UserBean user = UserManger.getInstance().getCurrentUser();
            String sid = user.getSessionId();
            api.extraInfoEdit(sid,province,city,county,address,marriage,contact,contactPhone);
        }
    }
    //查询员工额外信息
    public void getExtraInfo() {
        if (UserManger.getInstance().isLogin()) {
            UserBean user = UserManger.getInstance().getCurrentUser();
            String sid = user.getSessionId();
            api.getExtraInfo(sid);
        }
    }

    //修改完信息提交审核
    public void checkinComplete(String corpId
                               ) {
        if (UserManger.getInstance().isLogin()) {
            UserBean user = UserManger.getInstance().getCurrentUser();
            String sid = user.getSessionId();
            api.checkinComplete(sid,corpId);
        }
    }

    /**
     * Shorthand for the three-argument form, with isVerifi fixed to false.
     */
    public void imgUpload(String type,String filePath) {
        if (UserManger.getInstance().isLogin()) {
            UserBean user = UserManger.getInstance().getCurrentUser();
            String sid = user.getSessionId();
            api.imgUpload(sid,type,false,filePath);
        }
    }

    /**
     * Lets the caller choose the isVerifi flag that is passed on.
     */
    public void imgUpload(String type,boolean isVerifi,String filePath) {
        if (UserManger.getInstance().isLogin()) {
            UserBean user = UserManger.getInstance().getCurrentUser();
            String sid = user.getSessionId();
            api.imgUpload(sid,type,isVerifi,filePath);
        }
    }

    /**
     * Unlike the methods above, this needs no login and sends no session id.
     */
    public void uploadDetect(String path,String type,String fileType) {
        api.uploadDetect(path,type,fileType);
    }

    /**
     * Also skips the login check and session id; face01 and face02 are forwarded in the order
     * given.
     */
    public void  getCompareFace(String  face01,String face02)
    {
        api.getCompareFace(face01,face02);
    }
}
