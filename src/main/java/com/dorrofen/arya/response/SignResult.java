/*
 * Bound by Jackson from the sign-in response's user_id and session_id; both stay null when absent,
 * and NON_EMPTY drops null or empty ones when the object is serialized.
 */
package com.dorrofen.arya.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 注册/登录结果：用户id和会话id。
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class SignResult implements Serializable {

    @JsonProperty("user_id")
    String userId;

    @JsonProperty("session_id")
    String sessionId;

    /**
     * No-argument constructor for Jackson.
     */
    public SignResult() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        return "SignResult{userId='" + userId + "', sessionId='" + sessionId + "'}";
    }
}
