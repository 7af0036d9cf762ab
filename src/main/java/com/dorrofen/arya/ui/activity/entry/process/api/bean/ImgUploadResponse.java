package com.dorrofen.arya.ui.activity.entry.process.api.bean;

import com.dorrofen.arya.base.BaseResponse;

/**
 * Adds a type string and one ImgUploadBean result to the BaseResponse fields.
 */
public class ImgUploadResponse extends BaseResponse {

    public String type;
    public ImgUploadBean result;
}
