package com.dorrofen.arya.ui.activity.entry.process.api.bean;

import com.dorrofen.arya.base.BaseResponse;

/**
 * Adds a single ExtraInfoBean result to the BaseResponse fields.
 */
public class ExtraInfoResponse extends BaseResponse {

    public ExtraInfoBean result;
}
