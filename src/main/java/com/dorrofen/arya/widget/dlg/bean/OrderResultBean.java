package com.dorrofen.arya.widget.dlg.bean;

public class OrderResultBean {
    public String titleMsg;//用于提示信息
    public String orderId;//订单号
    /**
     * Defaults to 0 when the field is never assigned.
     */
    public int payCode=0;//支付code
}
