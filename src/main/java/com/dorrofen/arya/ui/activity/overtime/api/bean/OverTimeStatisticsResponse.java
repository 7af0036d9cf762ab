/*
 * Event for the statistics query, where result carries its totals as strings and stays null when
 * nothing was parsed.
 */
package com.dorrofen.arya.ui.activity.overtime.api.bean;

import com.dorrofen.arya.base.BaseResponse;

public class OverTimeStatisticsResponse extends BaseResponse {

    public class OverTimeStatisticsResult {
        public String total;
        public String workday;
        public String restDay;
        public String holidayDay;
    }

    public OverTimeStatisticsResult result;
}
