/*
 * Holds the expiry returned after a verification SMS is requested, read by Jackson from
 * "expire_time" and kept as the raw string without parsing.
 */
package com.dorrofen.arya.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 短信验证码发送结果：验证码有效期。
 */
public class CaptchaResult implements Serializable {

    /** 过期时间 */
    @JsonProperty("expire_time")
    String expireTime;

    public CaptchaResult() {
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public String toString() {
        return "CaptchaResult{expireTime='" + expireTime + "'}";
    }
}
