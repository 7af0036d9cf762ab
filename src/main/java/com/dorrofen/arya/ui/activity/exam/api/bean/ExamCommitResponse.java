/*
 * Adds nothing to BaseResponse. Its own type lets EventBus subscribers tell commit replies apart.
 */
package com.dorrofen.arya.ui.activity.exam.api.bean;

import com.dorrofen.arya.base.BaseResponse;

public class ExamCommitResponse extends BaseResponse {
}
