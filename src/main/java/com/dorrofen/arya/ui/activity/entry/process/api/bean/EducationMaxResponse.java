package com.dorrofen.arya.ui.activity.entry.process.api.bean;

import com.dorrofen.arya.base.BaseResponse;

/**
 * Adds a single EducationMaxBean result to the BaseResponse fields.
 */
public class EducationMaxResponse extends BaseResponse {

    public EducationMaxBean result;
}
