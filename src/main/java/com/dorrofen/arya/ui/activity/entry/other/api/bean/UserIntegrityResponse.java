/*
 * Event posted by getUserIntegrity; result is null in the empty fallback instance.
 */
package com.dorrofen.arya.ui.activity.entry.other.api.bean;

import com.dorrofen.arya.base.BaseResponse;

public class UserIntegrityResponse extends BaseResponse{
    public UserIntegrityBean result;
}
