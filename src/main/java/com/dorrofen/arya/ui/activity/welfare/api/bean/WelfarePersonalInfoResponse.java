/*
 * Gson target for the details the user entered last; its corp, department and receiver fields use
 * the same keys that welfareOrderCommit sends.
 */
package com.dorrofen.arya.ui.activity.welfare.api.bean;

import com.dorrofen.arya.base.BaseResponse;

/**
 * 福利购上一次填写过的信息
 */
public class WelfarePersonalInfoResponse extends BaseResponse {

    public WelfarePersonalInfoResult result;

    public class WelfarePersonalInfoResult {
        public String corp_id;
        public String corp_name;
        public String department_name;
        public String receiver_name;
        public String receiver_phone;
    }
}
