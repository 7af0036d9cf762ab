/*
 * Adds nothing to BaseResponse and is posted whether or not the delete succeeded.
 */
package com.dorrofen.arya.ui.activity.overtime.api.bean;

import com.dorrofen.arya.base.BaseResponse;

public class OverTimeDeleteResponse extends BaseResponse {
}
