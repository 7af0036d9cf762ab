/*
 * Provides one shared entry point that checks input and login state before forwarding account
 * actions to a single UserApi. Each guard that fails returns silently without calling the API, so
 * no response event is posted in that case. The signed-in flows read sessionId and userId from
 * UserManger's current user. Both password flows go through one API method, selected by an empty
 * or real session id.
 */
package com.dorrofen.arya.ui.activity.user.api;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.util.StringUtil;

public class UserModuleMgr {

    /**
     * Created eagerly when the class loads, which also builds UserApi from
     * BumuArayApplication.getAppContext(). The application context must therefore exist before
     * getInstance is first touched.
     */
    private static UserModuleMgr mgr = new UserModuleMgr();
    private UserApi api;

    private UserModuleMgr() {
        api = new UserApi(BumuArayApplication.getAppContext());
    }

    public static UserModuleMgr getInstance() {
        return mgr;
    }

    /**
     * 注册
     */
    public void userSignUp(String phone, String pwd, String code) {
        // All three values must be non-empty; otherwise the call is dropped and a subscriber
        // waiting for SignUpResponse gets nothing.
        if (!StringUtil.isEmpty(phone) && !StringUtil.isEmpty(pwd) && !StringUtil.isEmpty(code))
            api.userSignUp(phone, pwd, code);
    }

    /**
     * 获取短信验证码
     */
    public void getSmsCaptcha(String phone, String type) {
        if (!StringUtil.isEmpty(phone))
            api.getSmsCaptcha(phone, type);
    }

    /**
     * 登录
     */
    public void userSignIn(String phone, String pwd) {
        if (!StringUtil.isEmpty(phone) && !StringUtil.isEmpty(pwd)) {
            api.userSignIn(phone, pwd);
        }
    }

    /**
     * 忘记密码
     */
    public void userForgetPwd(String phone, String pwd, String code) {
        if (!StringUtil.isEmpty(phone) && !StringUtil.isEmpty(pwd) && !StringUtil.isEmpty(code)) {
            // Passing "" as the session makes UserApi take the forgot-password branch and post
            // ForgetPwdResponse.
            api.userForgetPwd("", phone, pwd, code);
        }
    }

    /**
     * 更改密码
     */
    public void userChangePwd(String phone, String pwd, String code) {
        // The change flow adds a login check to the field checks. Its real session id sends
        // UserApi down the ChangePwdResponse branch.
        if (!StringUtil.isEmpty(phone) && !StringUtil.isEmpty(pwd) && !StringUtil.isEmpty(code)
                && UserManger.getInstance().isLogin()) {
            // getCurrentUser is called only after isLogin returned true, and its result is used
            // without a null check.
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String sessionId = userBean.getSessionId();
            api.userForgetPwd(sessionId, phone, pwd, code);
        }
    }

    /**
     * 更新用户信息
     */
    public void userInfoUpdate(String nikeName) {
        // The nickname is not checked here; an empty one reaches UserApi, which then sends only
        // user_id.
        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String userId = userBean.getUserId();
            String sessionId = userBean.getSessionId();
            api.userInfoUpdate(sessionId, userId, nikeName);
        }
    }

    /**
     * 上传头像
     */
    public void userInfoUploadAvatar(String filePath) {
        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            String sessionId = userBean.getSessionId();
            api.userInfoUploadAvatar(sessionId, filePath);
        }
    }
}
