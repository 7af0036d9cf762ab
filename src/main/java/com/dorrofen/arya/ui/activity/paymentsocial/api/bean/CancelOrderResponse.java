/*
 * Cancel-order response that adds only a sourceType string to BaseResponse.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api.bean;

import com.dorrofen.arya.base.BaseResponse;

public class CancelOrderResponse extends BaseResponse {

        public String sourceType;
}
