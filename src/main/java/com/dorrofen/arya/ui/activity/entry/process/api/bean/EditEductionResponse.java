package com.dorrofen.arya.ui.activity.entry.process.api.bean;

import com.dorrofen.arya.base.BaseResponse;

/**
 * Adds one EditEductionBean result to the BaseResponse fields.
 */
public class EditEductionResponse extends BaseResponse {

    public EditEductionBean result;
}
