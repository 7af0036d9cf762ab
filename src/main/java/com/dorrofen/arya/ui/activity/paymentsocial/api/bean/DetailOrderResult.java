/*
 * Full detail of one order: status and permitted actions, amounts, the insured person, location
 * and hukou data, a list of status messages and a per-item payment breakdown.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api.bean;

import java.util.List;

public class DetailOrderResult {

    /**
     * The allow_* flags are strings kept as received; nothing here converts them to booleans.
     */
    public String allow_cancel;
    public String allow_buy_again;
    public String allow_delete;
    public String order_no;
    public String status;
    public String status_code;
    public String last_payed_year;
    public String last_payed_month;
    public String house_fund_base;
    /**
     * Money values are strings, so they must be parsed before any arithmetic.
     */
    public String payment;
    public String fees;
    public String actual_payment;

    public String name;
    public String idcard_no;
    public String insured_person_id;
    public String city;//市名称
    public String district;//区名称（包括市）
    public String soin_type_id;
    public String soin_base;
    public String type;//账户类型：城镇、农村
    public String hukou;//用户户口(户口性质：本地城市、外地城市、本地农村、外地农村)
    public String hukou_type_name;//用户户口名称
    public String hukou_type;//用户户口类型

    public String month_duration;//月份跨度

    public String create_time;//订单生成时间

    public List<OrderStatusMsg> status_msg; //订单状态列表

    public OrderPaymentDetail payment_detail;

}
