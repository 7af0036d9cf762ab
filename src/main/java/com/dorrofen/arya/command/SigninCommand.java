/*
 * Sign-in request carrying a phone number, a password and a nested DeviceInfo. The reply is parsed
 * as HttpResponse<SignResult>, the same type registration uses. NON_EMPTY keeps null or empty
 * values, and a null device, out of the serialized request.
 */
package com.dorrofen.arya.command;

import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.SignResult;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * 登录
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class SigninCommand extends HttpCommand {

    @JsonProperty("phone_num")
    String phoneNum;

    @JsonProperty("login_pwd")
    String loginPwd;

    /**
     * Serialized as a nested JSON object under "device", with each of its fields filtered by
     * DeviceInfo's own NON_EMPTY rule.
     */
    @JsonProperty("device")
    DeviceInfo device;

    public SigninCommand() {
        super();
    }

    public SigninCommand(String httpUrl) {
        super(httpUrl);
    }

    @Override
    public void init() {
        setResponseTypeReference(new TypeReference<HttpResponse<SignResult>>() {
        });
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

    public DeviceInfo getDevice() {
        return device;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }
}
