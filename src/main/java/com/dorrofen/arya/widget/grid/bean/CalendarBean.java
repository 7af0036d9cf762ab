package com.dorrofen.arya.widget.grid.bean;

/**
 * 标准日历数据结构*-*
 */
public class CalendarBean {

    public String year;// 年份
    public String month;// 月份
    public String day;// 天

    /**
     * Both flags start false until set.
     */
    public boolean isSelect;// 是否为选择的日子
    public boolean isToDay;// 是否为今天

}
