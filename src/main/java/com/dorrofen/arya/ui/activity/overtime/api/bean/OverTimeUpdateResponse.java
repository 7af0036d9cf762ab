/*
 * Event for the update request, where indexSelect echoes the caller's index on success and on
 * failure.
 */
package com.dorrofen.arya.ui.activity.overtime.api.bean;

import com.dorrofen.arya.base.BaseResponse;

public class OverTimeUpdateResponse extends BaseResponse {

    //  选择的位置  编辑后
    public int indexSelect;
}
