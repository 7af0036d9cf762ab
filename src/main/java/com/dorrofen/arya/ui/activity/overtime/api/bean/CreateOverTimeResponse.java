/*
 * Adds no fields and is posted for both successful and failed create requests.
 */
package com.dorrofen.arya.ui.activity.overtime.api.bean;

import com.dorrofen.arya.base.BaseResponse;

public class CreateOverTimeResponse extends BaseResponse {
}
