/*
 * Models the sign-up reply, whose result carries only session_id, user_id and nick_name as
 * strings.
 */
package com.dorrofen.arya.ui.activity.user.api.bean;

import com.dorrofen.arya.base.BaseResponse;

/**
 * 注册
 *
 */
public class SignUpResponse extends BaseResponse {
    public SignUpResult result;
    
    public class SignUpResult {
        public String session_id;
        public String user_id;
        public String nick_name;
    }
}
