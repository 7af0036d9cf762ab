/*
 * Holds a year and month, both as strings, for choosing a date.
 */
package com.dorrofen.arya.ui.activity.overtime.bean;

/**
 * 加班 -> 加班记录助手参数bean
 *         加班记录列表下 -> 选择日期
 *          
 */
public class OverTimeMonthBean {
	
	public String year;//年
	public String month;//月
	
}
