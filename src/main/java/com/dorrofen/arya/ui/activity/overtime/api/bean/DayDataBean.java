/*
 * One overtime entry, filled by Gson from JSON keys matching these field names.
 */
package com.dorrofen.arya.ui.activity.overtime.api.bean;

public class DayDataBean {
    public String workClass;
    public String workTime;
    public String workType;
    public String overTimeId;
}
