/*
 * Gson target for the ad list: the base response fields plus a result list of Advertise entries,
 * all with string fields.
 */
package com.dorrofen.arya.ui.fragment.entry.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.util.List;

public class AdListResponse extends BaseResponse {

	public List<Advertise> result;

	//成功返回的结果值是json数组
	public class Advertise{
		//广告名
		public String hint;
		public String url;

		//跳转类型
		public String jump_type;

		public String pic_url;
		public String ads_id; // 广告id
	}

}
