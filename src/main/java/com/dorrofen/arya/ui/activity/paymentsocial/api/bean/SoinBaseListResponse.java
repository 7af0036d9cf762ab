/*
 * Response with a list of base-info strings and a version.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.util.List;

public class SoinBaseListResponse extends BaseResponse {

    public SoinBaseListResult result;

    public class SoinBaseListResult {

        public List<String> items;
        /**
         * version is a string here, while PaymentSocialModuleMgr reads the cached version as an
         * int, so converting between them needs parsing.
         */
        public String version;
    }
}
