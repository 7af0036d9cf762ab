/*
 * Holds one calendar grid cell's label and display flags.
 */
package com.dorrofen.arya.ui.activity.schedul;

public class CalendarBean {

	public String textName;
	//是否是日期
	public boolean isDay;
	//是否工作
	public boolean isWork;
	//是否是当天
	public boolean isFocus;
	
}
