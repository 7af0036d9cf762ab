/*
 * Order-detail response: a DetailOrderResult plus its sourceType string.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api.bean;

import com.dorrofen.arya.base.BaseResponse;

public class DetailOrderResponse extends BaseResponse {

        public String sourceType;

        public DetailOrderResult result;
}
