/*
 * Response carrying a single SoinBaseInfoBean plus its sourceType string.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api.bean;

import com.dorrofen.arya.base.BaseResponse;

public class BaseInfoByIDResponse extends BaseResponse {

    public String sourceType;

    public SoinBaseInfoBean result;
}
