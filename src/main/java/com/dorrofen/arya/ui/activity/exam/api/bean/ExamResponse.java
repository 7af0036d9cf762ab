/*
 * Gson target for the lookup reply: BaseResponse fields plus one nested ExamResult, and
 * Serializable.
 */
package com.dorrofen.arya.ui.activity.exam.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.io.Serializable;

public class ExamResponse extends BaseResponse implements Serializable{

    //===============================变量===============================
    public ExamResult result;

}
