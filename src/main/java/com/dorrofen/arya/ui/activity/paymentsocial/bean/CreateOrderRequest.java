package com.dorrofen.arya.ui.activity.paymentsocial.bean;

/**
 * Request body for creating an order; the money bases and the payment amount are carried as
 * strings, while start year, start month and month count are plain ints.
 */
public class CreateOrderRequest {

    /**
     * string 	社保基数
     */
    public String sbBase;
    /**
     * string 	公积金基数
     */
    public String houseFundBase;
    /**
     * 	int 	缴费年份
     */
    public int startYear;
    /**
     * int 	缴费月份
     */
    public int startMonth;
    /**
     * int 	缴费月数
     */
    public int count;
    /**
     * string 	用户买的服务ID
     */
    public String personId;
    /**
     * string 	缴纳地ID
     */
    public String districtId;
    /**
     * string 	缴纳类型ID
     */
    public String typeId;
    /**
     * string 	缴纳金额
     */
    public String payment;
    /**
     * string 	预约员工备注
     */
    public String memo;

}
