package com.dorrofen.arya.ui.activity.entry.process.api.bean;

import com.dorrofen.arya.base.BaseResponse;

/**
 * Response type with no fields of its own beyond BaseResponse.
 */
public class WorkEditResponse extends BaseResponse {
}
