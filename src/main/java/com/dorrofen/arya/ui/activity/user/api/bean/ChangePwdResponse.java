package com.dorrofen.arya.ui.activity.user.api.bean;

import com.dorrofen.arya.base.BaseResponse;

/**
 * 修改密码
 *
 */
public class ChangePwdResponse extends BaseResponse {
}
