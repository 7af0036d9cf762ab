/*
 * Models the forgot-password (reset) reply: on top of BaseResponse, result holds the same string
 * fields as the sign-in reply, such as session_id, user_id, nick_name and points.
 */
package com.dorrofen.arya.ui.activity.user.api.bean;

import com.dorrofen.arya.base.BaseResponse;

/**
 * 忘记密码(重置)
 *
 */
public class ForgetPwdResponse extends BaseResponse {
    public ForgetPwdBean result;
    
    public class ForgetPwdBean {
        public String session_id;
        public String accept_offer;
        public String checkin_complete;
        public String corp_checkin_code;
        public String avatar_url;
        public String user_id;
        public String nick_name;
        public String points;
    }
}
