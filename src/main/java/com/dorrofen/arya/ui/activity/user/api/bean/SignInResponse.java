/*
 * Models the sign-in reply: result holds string fields for the session, user id, nickname, avatar
 * URL and points, plus accept_offer, checkin_complete and corp_checkin_code.
 */
package com.dorrofen.arya.ui.activity.user.api.bean;

import com.dorrofen.arya.base.BaseResponse;

/**
 * 登录
 *
 */
public class SignInResponse extends BaseResponse {
    public SignInBean result;
    
    public class SignInBean {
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
