/*
 * Plain holder whose only field records which source a payment result came from.
 */
package com.dorrofen.arya.ui.activity.pay.bean;

public class PayResultEventBean {

    //来源类型
    public String sourceType;
}
