package com.dorrofen.arya.ui.activity.user.api.bean;

import com.dorrofen.arya.base.BaseResponse;

/**
 * 发送验证码
 *
 */
public class SmsCaptchaResponse extends BaseResponse {
    /*
    {
    "result": {
        "expire_time": "3445"
    },
    "status": true,
    "message": "",
    "tip": "",
    "type": -1,
    "sourceType": "sendAuthCode"
    }
    */
    public SmsCaptchaResult result;
    /**
     * The sample above shows sourceType is a top-level field beside result, not a field inside it.
     */
    public String sourceType;
    
    public class SmsCaptchaResult {
        /**
         * The sample above shows this value arriving as a string, so it has to be parsed before
         * use as a number.
         */
        public String expire_time;
    }
}
