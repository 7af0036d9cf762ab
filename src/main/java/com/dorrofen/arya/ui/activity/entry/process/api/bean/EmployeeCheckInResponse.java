package com.dorrofen.arya.ui.activity.entry.process.api.bean;

import com.dorrofen.arya.base.BaseResponse;

/**
 * Adds a type string and one EmployeeCheckInBean result to the BaseResponse fields.
 */
public class EmployeeCheckInResponse extends BaseResponse {

    public String type;
    public EmployeeCheckInBean result;

}
