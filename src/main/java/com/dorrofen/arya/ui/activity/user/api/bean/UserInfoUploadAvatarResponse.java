/*
 * Models the avatar upload reply, whose result holds a single avatar_url string.
 */
package com.dorrofen.arya.ui.activity.user.api.bean;

import com.dorrofen.arya.base.BaseResponse;

/**
 * 用户头像上传
 *
 */
public class UserInfoUploadAvatarResponse extends BaseResponse {
    public UserInfoUploadAvatarResult result;
    
    public class UserInfoUploadAvatarResult {
        public String avatar_url;
    }
}
