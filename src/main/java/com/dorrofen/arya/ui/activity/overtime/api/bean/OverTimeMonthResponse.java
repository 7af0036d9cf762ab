/*
 * Event for the month query, where result holds per-day month data plus entries for one day, and
 * is null after a failed or unparsable request.
 */
package com.dorrofen.arya.ui.activity.overtime.api.bean;

import com.dorrofen.arya.base.BaseResponse;
import com.dorrofen.arya.widget.grid.bean.OverTimeDayBean;

import java.util.List;

public class OverTimeMonthResponse extends BaseResponse {
    public class OverTimeMonthResult {
       public List<OverTimeDayBean> monthData;
       public List<DayDataBean> dayData;
    }

    public OverTimeMonthResult result;

    /**
     * On success these are overwritten with the request's own arguments after Gson parsing.
     */
    public String year;
    public String month;
    public String day;
}
