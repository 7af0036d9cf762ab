/*
 * Gson target for the current-user result reply. ExamActivity accepts it only with code "1000" and
 * a non-null result.
 */
package com.dorrofen.arya.ui.activity.exam.api.bean;

import com.dorrofen.arya.base.BaseResponse;

public class ExamResultResponse extends BaseResponse {

    //===============================变量===============================
    public ExamResult result;

}
