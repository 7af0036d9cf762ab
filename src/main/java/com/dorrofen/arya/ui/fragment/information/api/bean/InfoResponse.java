/*
 * Parsed list response; sourceType is set by the client, not read from the JSON.
 */
package com.dorrofen.arya.ui.fragment.information.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.util.List;

/**
 * 资讯库返回
 */
public class InfoResponse extends BaseResponse {
	public List<InfoResult> result;

	public String sourceType;
}
