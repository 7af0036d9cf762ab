/*
 * One entry of an order's status history: time and message.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api.bean;

public class OrderStatusMsg {
    public String create_time;
    public String msg;
}
