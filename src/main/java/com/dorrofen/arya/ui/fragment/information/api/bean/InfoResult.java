/*
 * One information item, filled by Gson from the list JSON; every field is a string.
 */
package com.dorrofen.arya.ui.fragment.information.api.bean;

public class InfoResult {
	public String info_id;
	public String title;
	public String tags;
	public String thumbnail_url;// 缩略图地址
	public String create_time;
	public String detail_url;// 详情地址
}
