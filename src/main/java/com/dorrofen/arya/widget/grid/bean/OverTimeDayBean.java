/*
 * Plain data pair that ties a day to a work type.
 */
package com.dorrofen.arya.widget.grid.bean;

/**
 * 记录有加班天数数据*-*
 */
public class OverTimeDayBean {

    public String overDay;// 有加班数据的天
    public String workType;// 工种

}
