/*
 * SMS captcha request carrying a phone number (phone_num), a token derived from it, and device
 * info (device). The token has no annotation, so it is written under its bean name, token.
 * NON_EMPTY drops null or empty values, and init types the reply as HttpResponse<CaptchaResult>.
 */
package com.dorrofen.arya.command;

import com.dorrofen.arya.Utils;
import com.dorrofen.arya.response.CaptchaResult;
import com.dorrofen.arya.response.HttpResponse;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class SmsCaptchaCommand extends HttpCommand {

    /**
     * 手机号
     */
    @JsonProperty(value = "phone_num")
    String phoneNumber;
    /**
     * token 手机号加密
     */
    String token;

    /**
     * 注册设备信息
     */
    @JsonProperty(value = "device")
    DeviceInfo device;

    public DeviceInfo getDevice() {
        return device;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        // The token is recomputed from the number on every call, so this overwrites any value
        // passed earlier to setToken. Call setToken afterwards to keep a custom token.
        this.token = Utils.encryptRegistToken(phoneNumber);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public SmsCaptchaCommand() {
        super();
    }

    public SmsCaptchaCommand(String httpUrl) {
        super(httpUrl);
    }

    @Override
    public void init() {
        this.setResponseTypeReference(new TypeReference<HttpResponse<CaptchaResult>>() {
        });
    }

}
