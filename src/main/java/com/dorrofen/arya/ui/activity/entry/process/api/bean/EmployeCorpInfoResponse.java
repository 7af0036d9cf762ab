package com.dorrofen.arya.ui.activity.entry.process.api.bean;

import com.dorrofen.arya.base.BaseResponse;

/**
 * Adds a sourceType string and one EmployeInfoBean result to the BaseResponse fields.
 */
public class EmployeCorpInfoResponse  extends BaseResponse {

    public String sourceType;
    public EmployeInfoBean result;
}
