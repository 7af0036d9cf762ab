/*
 * Per-item payment breakdown of an order: each item's amount plus a matching *_total field, and
 * one overall total.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api.bean;

public class OrderPaymentDetail {

    public String pension; //个人养老
    public String medical;//个人医疗
    public String unemployment;//个人失业
    public String injury;//个人工伤
    public String pregnancy;//生育
    public String house_fund;//个人住房公积金
    public String house_fund_addition;//住房公积金补充
    public String other_pay;//其他
    public String injury_addition;//补充工伤
    public String disability;//伤残
    public String severe_illness;//大病救助


    /**
     * The *_total fields pair one-to-one with the eleven item fields above, in a different order.
     */
    public String pension_total;
    public String medical_total;
    public String unemployment_total;
    public String injury_total;
    public String pregnancy_total;
    public String house_fund_total;
    public String house_fund_addition_total;
    public String other_pay_total;
    public String injury_addition_total;
    public String disability_total;
    public String severe_illness_total;
    /**
     * Overall total, held as a string like every other amount here.
     */
    public String total;
}
