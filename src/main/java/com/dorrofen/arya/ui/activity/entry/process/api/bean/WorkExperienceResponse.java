package com.dorrofen.arya.ui.activity.entry.process.api.bean;

import com.dorrofen.arya.base.BaseResponse;

/**
 * Adds a sourceType string and one WorkExperienceBean result to the BaseResponse fields.
 */
public class WorkExperienceResponse extends BaseResponse {

    public String sourceType;
    public WorkExperienceBean result;
}
