/*
 * Carries the identifiers of an order just placed, bound by Jackson from "order_id" and
 * "order_no"; both are plain strings and stay null when the server omits them.
 */
package com.dorrofen.arya.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 下单结果：新订单的id和订单号。
 */
public class OrderCreate implements Serializable {

    @JsonProperty("order_id")
    String orderId;

    @JsonProperty("order_no")
    String orderNo;

    public OrderCreate() {
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
