/*
 * Event posted by corpNotice; result is null in the empty fallback instance.
 */
package com.dorrofen.arya.ui.activity.entry.other.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.util.List;

public class CorpNoticeResponse extends BaseResponse{

    public List<CorpNoticeBean> result;
}
