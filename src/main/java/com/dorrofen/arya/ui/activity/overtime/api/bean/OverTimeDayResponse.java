/*
 * Event for the day query, where result is null after a failed or unparsable request.
 */
package com.dorrofen.arya.ui.activity.overtime.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.util.List;

public class OverTimeDayResponse extends BaseResponse {
    public List<DayDataBean> result;

}
