/*
 * Course list payload parsed by Gson; TrainApi overwrites sourceType with the caller's tag.
 */
package com.dorrofen.arya.ui.activity.train.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.util.List;

public class CourseResponse extends BaseResponse {
    public String sourceType;
    public List<CourseBean> result;
}
