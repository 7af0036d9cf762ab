/*
 * Paged list reply; result is null, not an empty list, in the placeholder bean posted on failure.
 */
package com.dorrofen.arya.ui.activity.socialinsurance.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.util.List;

public class SocialInsuranceResponse extends BaseResponse {

    public List<SocialInsuranceReult> result;

}
