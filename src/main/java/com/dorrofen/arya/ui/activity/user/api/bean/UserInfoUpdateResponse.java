/*
 * Models the user-info update reply; its result type declares no fields of its own.
 */
package com.dorrofen.arya.ui.activity.user.api.bean;

import com.dorrofen.arya.base.BaseResponse;

/**
 * 用户信息修改
 *
 */
public class UserInfoUpdateResponse extends BaseResponse {
    /*
    { "result": {}, "message": "" }
    */
    public UserInfoUpdateResult result;
    
    public class UserInfoUpdateResult {
    }
}
