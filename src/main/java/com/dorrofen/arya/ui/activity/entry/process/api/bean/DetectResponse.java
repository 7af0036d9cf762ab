package com.dorrofen.arya.ui.activity.entry.process.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.util.List;

/**
 * Response that adds an image id, a type and a list of FacesBean entries to the BaseResponse
 * fields.
 */
public class DetectResponse extends BaseResponse{

    public String final_time;
    public String image_id;
    public String type;
    public List<FacesBean> faces;


}
