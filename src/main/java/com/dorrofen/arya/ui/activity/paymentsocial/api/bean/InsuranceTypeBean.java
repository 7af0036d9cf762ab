/*
 * Rate and base limits for one insurance item; Serializable like SoinBaseInfoBean, which holds ten
 * of these.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api.bean;

import java.io.Serializable;

public class InsuranceTypeBean implements Serializable {
    public String percentage;
    public String min_base;
    public String max_base;
    //缴纳月份
    public String pay_month;
    public String extra;
}
