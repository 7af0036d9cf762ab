/*
 * Create-order response holding the new order's id and its order number.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api.bean;

import com.dorrofen.arya.base.BaseResponse;

public class OrderCreateResponse extends BaseResponse {

        public OrderCreateResult result;

        public class OrderCreateResult{
            public String order_id;
            public String order_no;
        }
}
