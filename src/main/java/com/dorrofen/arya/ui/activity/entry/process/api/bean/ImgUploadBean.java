package com.dorrofen.arya.ui.activity.entry.process.api.bean;

/**
 * Pairs an image id with its URL; ImgUploadResponse holds one of these as its result.
 */
public class ImgUploadBean {

    public String imgId;
    public String imgUrl;
}
