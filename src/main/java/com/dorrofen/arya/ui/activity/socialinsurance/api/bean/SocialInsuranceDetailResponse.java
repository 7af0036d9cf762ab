/*
 * Detail reply; result stays null in the placeholder bean posted after a failure.
 */
package com.dorrofen.arya.ui.activity.socialinsurance.api.bean;

import com.dorrofen.arya.base.BaseResponse;

public class SocialInsuranceDetailResponse extends BaseResponse {
	
	public SocialInsuranceDetailResult result;

}
