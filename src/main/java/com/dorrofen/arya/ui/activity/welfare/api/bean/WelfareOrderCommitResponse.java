/*
 * Gson target for an order commit; result carries the new order's id and number, and is null in
 * WelfareApi's fallback.
 */
package com.dorrofen.arya.ui.activity.welfare.api.bean;

import com.dorrofen.arya.base.BaseResponse;

/**
 * 提交订单
 */
public class WelfareOrderCommitResponse extends BaseResponse {

    public WelfareOrderCommitResult result;

    public class WelfareOrderCommitResult {
        public String order_id; // 订单id
        public String order_no; // 订单号
    }
}
