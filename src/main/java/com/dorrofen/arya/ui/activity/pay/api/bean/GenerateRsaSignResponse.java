/*
 * Response body that carries a signature string and its signature type, nested inside result.
 */
package com.dorrofen.arya.ui.activity.pay.api.bean;

import com.dorrofen.arya.base.BaseResponse;

public class GenerateRsaSignResponse extends BaseResponse{

    public GenerateRsaSignResult result;
    public class GenerateRsaSignResult{
        public String sign;
        public String signType;
    }
}
