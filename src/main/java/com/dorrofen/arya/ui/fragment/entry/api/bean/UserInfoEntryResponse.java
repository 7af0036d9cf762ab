/*
 * Gson target for the portal call: the base response fields plus one UserInfoEntryBean.
 */
package com.dorrofen.arya.ui.fragment.entry.api.bean;

import com.dorrofen.arya.base.BaseResponse;

public class UserInfoEntryResponse extends BaseResponse {

	public UserInfoEntryBean result;

}
