/*
 * Response body holding a list of SoinBaseInfoBean entries together with a sourceType string.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.util.List;

public class BaseInfoAnyResponse extends BaseResponse {

    public String sourceType;

    public List<SoinBaseInfoBean> result;

}
