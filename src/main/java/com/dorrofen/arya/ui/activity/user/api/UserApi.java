/*
 * Sends the user-account requests (sign up, SMS captcha, forgot or change password, sign in,
 * profile update and avatar upload) to the server and reports each result as an object posted on
 * the app's EventBus, never as a return value. Every public method builds a JSON body, or a file
 * list for the avatar, and hands it to the inherited mHttpManager with an anonymous HttpListener.
 * Both listener paths post exactly one bean of the call's response type. Callers therefore learn
 * the outcome only by subscribing to that type.
 */
package com.dorrofen.arya.ui.activity.user.api;

import android.content.Context;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.http.HttpListener;
import com.dorrofen.arya.mgr.BumuCenterMgr;
import com.dorrofen.arya.ui.activity.user.api.bean.ChangePwdResponse;
import com.dorrofen.arya.ui.activity.user.api.bean.ForgetPwdResponse;
import com.dorrofen.arya.ui.activity.user.api.bean.SignInResponse;
import com.dorrofen.arya.ui.activity.user.api.bean.SignUpResponse;
import com.dorrofen.arya.ui.activity.user.api.bean.SmsCaptchaResponse;
import com.dorrofen.arya.ui.activity.user.api.bean.UserInfoUpdateResponse;
import com.dorrofen.arya.ui.activity.user.api.bean.UserInfoUploadAvatarResponse;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Depends on BaseApi for the URL prefix and for mHttpManager, which the inherited constructor is
 * expected to set up from the given Context.
 */
public class UserApi extends BaseApi {
    public static final String LOG_TAG = UserApi.class.getSimpleName();

    public UserApi(Context context) {
        super(context);
    }

    /**
     * 用户注册
     *
     * @param phone 手机号
     * @param code  验证码
     * @param pwd   密码
     */
    public void userSignUp(String phone, String pwd, String code) {
        // URL comes from BaseApi, so "api/signup" is appended to that base; each method below
        // builds its endpoint the same way.
        String url = URL + "api/signup";
        //添加设备信息
        JSONObject jsonObjectDevice = new JSONObject();
        // The platform, version and id block is rebuilt identically in the sign-up, captcha,
        // password and sign-in requests; the two profile requests send no device block.
        StringUtil.jsonObjectAddPram(jsonObjectDevice, "platform", BumuCenterMgr.getPlatform());
        StringUtil.jsonObjectAddPram(jsonObjectDevice, "version", BumuCenterMgr.getCurrentVersion(BumuArayApplication.getAppContext()));
        StringUtil.jsonObjectAddPram(jsonObjectDevice, "id", BumuCenterMgr.getDeviceID(BumuArayApplication.getAppContext()));
        //添加参数
        JSONObject jsonObject = new JSONObject();
        StringUtil.jsonObjectAddPram(jsonObject, "phone_num", phone);
        StringUtil.jsonObjectAddPram(jsonObject, "login_pwd", pwd);
        StringUtil.jsonObjectAddPram(jsonObject, "sms_captcha_code", code);
        // The device data is nested as its own JSON object under "device" rather than flattened
        // into the top-level fields.
        StringUtil.jsonObjectAddPram(jsonObject, "device", jsonObjectDevice);
        // The listener runs when the HTTP layer completes, so userSignUp returns before any result
        // exists.
        mHttpManager.doPostRequest(url, jsonObject.toString(), new HttpListener() {
            @Override
            public void onSuccess(String response) {
                SignUpResponse res = null;
                if (!StringUtil.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        // If the body is not valid JSON for SignUpResponse, the exception is
                        // swallowed and res stays null, which the next check turns into a blank
                        // bean.
                        res = gson.fromJson(response, SignUpResponse.class);
                    } catch (Exception e) {
                    }
                }
                // This fallback means an empty body, a bad body and a good body all post exactly
                // one SignUpResponse.
                if (res == null) {
                    res = new SignUpResponse();
                }
                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String msg, Throwable throwable) {
                // A transport failure posts a default-constructed bean of the same type.
                // Subscribers cannot tell it apart by type and must judge success from the bean's
                // own fields.
                SignUpResponse res = new SignUpResponse();
                EventBus.getDefault().post(res);
            }
        });
    }

    /**
     * 获取短信验证码
     *
     * @param phone 手机号
     * @param type  来源类型，随结果一起返回
     */
    public void getSmsCaptcha(String phone, final String type) {
        String url = URL + "api/sms_captcha";
        //添加设备信息
        JSONObject jsonObjectDevice = new JSONObject();
        StringUtil.jsonObjectAddPram(jsonObjectDevice, "platform", BumuCenterMgr.getPlatform());
        StringUtil.jsonObjectAddPram(jsonObjectDevice, "version", BumuCenterMgr.getCurrentVersion(BumuArayApplication.getAppContext()));
        StringUtil.jsonObjectAddPram(jsonObjectDevice, "id", BumuCenterMgr.getDeviceID(BumuArayApplication.getAppContext()));
        //添加参数
        JSONObject jsonObject = new JSONObject();
        StringUtil.jsonObjectAddPram(jsonObject, "phone_num", phone);
        // The token is derived from the phone number by Utils.encryptRegistToken and travels with
        // it. The server can then pair the two values.
        StringUtil.jsonObjectAddPram(jsonObject, "token", Utils.encryptRegistToken(phone));
        StringUtil.jsonObjectAddPram(jsonObject, "device", jsonObjectDevice);
        mHttpManager.doPostRequest(url, jsonObject.toString(), new HttpListener() {

            @Override
            public void onSuccess(String response) {
                SmsCaptchaResponse res = null;
                if (!StringUtil.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        res = gson.fromJson(response, SmsCaptchaResponse.class);
                    } catch (Exception e) {
                    }
                }
                if (res == null) {
                    res = new SmsCaptchaResponse();
                }
                // The caller's type is copied into sourceType on every path. Example:
                // getSmsCaptcha(p, "A") posts a bean with sourceType "A" whether the request
                // parsed, failed to parse or failed outright, so a subscriber can match the reply
                // to the screen that asked.
                res.sourceType = type;
                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String msg, Throwable throwable) {
                SmsCaptchaResponse res = new SmsCaptchaResponse();
                // Set here too so that the failure event carries the same tag as a success would.
                res.sourceType = type;
                EventBus.getDefault().post(res);
            }
        });
    }

    /**
     * 修改密码；sessionId 为空时按忘记密码处理
     */
    public void userForgetPwd(String sessionId, String phone, String pwd, String code) {
        String url = URL + "api/forget_pwd";
        //添加设备信息
        JSONObject jsonObjectDevice = new JSONObject();
        StringUtil.jsonObjectAddPram(jsonObjectDevice, "platform", BumuCenterMgr.getPlatform());
        StringUtil.jsonObjectAddPram(jsonObjectDevice, "version", BumuCenterMgr.getCurrentVersion(BumuArayApplication.getAppContext()));
        StringUtil.jsonObjectAddPram(jsonObjectDevice, "id", BumuCenterMgr.getDeviceID(BumuArayApplication.getAppContext()));
        //添加参数
        JSONObject jsonObject = new JSONObject();
        // This endpoint expects phone_no, password and code, not the phone_num, login_pwd and
        // sms_captcha_code keys used by sign-up; renaming them to match would change what the
        // server receives.
        StringUtil.jsonObjectAddPram(jsonObject, "phone_no", phone);
        StringUtil.jsonObjectAddPram(jsonObject, "password", pwd);
        StringUtil.jsonObjectAddPram(jsonObject, "code", code);
        StringUtil.jsonObjectAddPram(jsonObject, "device", jsonObjectDevice);
        // The sessionId decides which flow this is. Empty means a forgotten password and posts
        // ForgetPwdResponse. Otherwise it is a logged-in change that posts ChangePwdResponse. Both
        // send the same body to the same URL.
        if (StringUtil.isEmpty(sessionId)) {
            mHttpManager.doPostRequest(url, jsonObject.toString(), new HttpListener() {

                @Override
                public void onSuccess(String response) {
                    ForgetPwdResponse res = null;
                    if (!StringUtil.isEmpty(response)) {
                        try {
                            Gson gson = new Gson();
                            res = gson.fromJson(response, ForgetPwdResponse.class);
                        } catch (Exception e) {
                        }
                    }
                    if (res == null) {
                        res = new ForgetPwdResponse();
                    }
                    EventBus.getDefault().post(res);
                }

                @Override
                public void onFailure(String msg, Throwable throwable) {
                    ForgetPwdResponse res = new ForgetPwdResponse();
                    EventBus.getDefault().post(res);
                }
            });
        } else {
            // The overload that takes sessionId is used only in the change branch. Subscribers
            // waiting for ChangePwdResponse never see ForgetPwdResponse and vice versa.
            mHttpManager.doPostRequest(url, sessionId, jsonObject.toString(), new HttpListener() {

                @Override
                public void onSuccess(String response) {
                    ChangePwdResponse res = null;
                    if (!StringUtil.isEmpty(response)) {
                        try {
                            Gson gson = new Gson();
                            // Same parse-or-blank pattern as above, but for the change-password
                            // type.
                            res = gson.fromJson(response, ChangePwdResponse.class);
                        } catch (Exception e) {
                        }
                    }
                    if (res == null) {
                        res = new ChangePwdResponse();
                    }
                    EventBus.getDefault().post(res);
                }

                @Override
                public void onFailure(String msg, Throwable throwable) {
                    ChangePwdResponse res = new ChangePwdResponse();
                    EventBus.getDefault().post(res);
                }
            });
        }
    }

    /**
     * 登录 账号 + 密码
     */
    public void userSignIn(String phone, String pwd) {
        String url = URL + "api/signin";
        //添加设备信息
        JSONObject jsonObjectDevice = new JSONObject();
        StringUtil.jsonObjectAddPram(jsonObjectDevice, "platform", BumuCenterMgr.getPlatform());
        StringUtil.jsonObjectAddPram(jsonObjectDevice, "version", BumuCenterMgr.getCurrentVersion(BumuArayApplication.getAppContext()));
        StringUtil.jsonObjectAddPram(jsonObjectDevice, "id", BumuCenterMgr.getDeviceID(BumuArayApplication.getAppContext()));
        //添加参数
        JSONObject jsonObject = new JSONObject();
        StringUtil.jsonObjectAddPram(jsonObject, "phone_num", phone);
        StringUtil.jsonObjectAddPram(jsonObject, "login_pwd", pwd);
        StringUtil.jsonObjectAddPram(jsonObject, "device", jsonObjectDevice);
        mHttpManager.doPostRequest(url, jsonObject.toString(), new HttpListener() {

            @Override
            public void onSuccess(String response) {
                SignInResponse res = null;
                if (!StringUtil.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        res = gson.fromJson(response, SignInResponse.class);
                    } catch (Exception e) {
                    }
                }
                if (res == null) {
                    res = new SignInResponse();
                }
                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String msg, Throwable throwable) {
                SignInResponse res = new SignInResponse();
                EventBus.getDefault().post(res);
            }
        });
    }

    /**
     * 更新用户信息
     */
    public void userInfoUpdate(String sessionId, String userId, String nikeName) {
        // Unlike the other JSON requests, the profile update sends no device block and relies on
        // the session passed to doPostRequest.
        String url = URL + "api/user/info/update";
        //添加参数
        JSONObject jsonObject = new JSONObject();
        StringUtil.jsonObjectAddPram(jsonObject, "user_id", userId);
        // An empty nickname leaves "nick_name" out of the body, so the request then carries only
        // user_id.
        if (!StringUtil.isEmpty(nikeName))
            StringUtil.jsonObjectAddPram(jsonObject, "nick_name", nikeName);
        mHttpManager.doPostRequest(url, sessionId, jsonObject.toString(), new HttpListener() {

            @Override
            public void onSuccess(String response) {
                UserInfoUpdateResponse res = null;
                if (!StringUtil.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        res = gson.fromJson(response, UserInfoUpdateResponse.class);
                    } catch (Exception e) {
                    }
                }
                if (res == null) {
                    res = new UserInfoUpdateResponse();
                }
                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String msg, Throwable throwable) {
                UserInfoUpdateResponse res = new UserInfoUpdateResponse();
                EventBus.getDefault().post(res);
            }
        });
    }

    /**
     * 更新用户头像
     */
    public void userInfoUploadAvatar(String sessionId, String filePath) {
        String url = URL + "api/user/info/upload_avatar";
        // The file is neither checked for existence nor read here; doUploadFile receives it as a
        // one-element list.
        File file = new File(filePath);
        List<File> files = new ArrayList<>();
        files.add(file);
        // The null third argument is passed through as is, alongside the session and the
        // single-file list.
        mHttpManager.doUploadFile(url, sessionId, null, files, new HttpListener() {
            @Override
            public void onSuccess(String response) {
                UserInfoUploadAvatarResponse res = null;
                if (!StringUtil.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        res = gson.fromJson(response, UserInfoUploadAvatarResponse.class);
                    } catch (Exception e) {
                    }
                }
                if (res == null) {
                    res = new UserInfoUploadAvatarResponse();
                }
                // As in the other methods, a parsed, unparsable or empty reply each lead to
                // exactly one UserInfoUploadAvatarResponse being posted.
                EventBus.getDefault().post(res);
            }

            @Override
            public void onFailure(String msg, Throwable throwable) {
                UserInfoUploadAvatarResponse res = new UserInfoUploadAvatarResponse();
                EventBus.getDefault().post(res);
            }
        });
    }

}
