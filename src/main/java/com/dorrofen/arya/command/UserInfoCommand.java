/*
 * Registration request with profile fields, a password, an SMS code, an optional recommender and
 * DeviceInfo, answered with the same HttpResponse<SignResult> type as sign-in. NON_EMPTY drops
 * null or empty string fields and a null device from the JSON.
 */
package com.dorrofen.arya.command;

import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.SignResult;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * 注册：用户信息、短信验证码和设备信息。
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class UserInfoCommand extends HttpCommand {

    @JsonProperty("nick_name")
    String nickName;

    @JsonProperty("real_name")
    String realName;

    @JsonProperty("phone_num")
    String phoneNum;

    @JsonProperty("login_pwd")
    String loginPwd;

    /** 推荐人 */
    @JsonProperty("recommender")
    String recommender;

    /** 性别 */
    @JsonProperty("gender")
    int gender;

    /**
     * Stored and sent as given; nothing here checks its format.
     */
    @JsonProperty("sms_captcha_code")
    String smsCaptchaCode;

    /**
     * Becomes a nested object, and only its non-empty fields are written.
     */
    @JsonProperty("device")
    DeviceInfo device;

    public UserInfoCommand() {
        super();
    }

    public UserInfoCommand(String httpUrl) {
        super(httpUrl);
    }

    /**
     * Called during construction, before any field value above is assigned, so only HttpCommand
     * state is set here.
     */
    @Override
    public void init() {
        setResponseTypeReference(new TypeReference<HttpResponse<SignResult>>() {
        });
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getRecommender() {
        return recommender;
    }

    public void setRecommender(String recommender) {
        this.recommender = recommender;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getSmsCaptchaCode() {
        return smsCaptchaCode;
    }

    public void setSmsCaptchaCode(String smsCaptchaCode) {
        this.smsCaptchaCode = smsCaptchaCode;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    /** 不输出密码 */
    @Override
    public String toString() {
        // Strings are quoted, gender is printed as a bare number, and the order follows the field
        // declarations.
        final StringBuffer sb = new StringBuffer("UserInfoCommand{");
        sb.append("nickName='").append(nickName).append('\'');
        sb.append(", realName='").append(realName).append('\'');
        sb.append(", phoneNum='").append(phoneNum).append('\'');
        sb.append(", recommender='").append(recommender).append('\'');
        sb.append(", gender=").append(gender);
        sb.append(", smsCaptchaCode='").append(smsCaptchaCode).append('\'');
        // Appending the object calls DeviceInfo.toString, or prints null when no device is set.
        sb.append(", device=").append(device);
        sb.append('}');
        return sb.toString();
    }
}
