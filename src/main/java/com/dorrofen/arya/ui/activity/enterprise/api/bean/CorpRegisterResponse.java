/*
 * Gson target for the registration reply, with corp_id nested under result.
 */
package com.dorrofen.arya.ui.activity.enterprise.api.bean;

import com.dorrofen.arya.base.BaseResponse;

public class CorpRegisterResponse extends BaseResponse {
    public CorpRegisterResult result;

    public class CorpRegisterResult {
        public String corp_id;
    }

}
