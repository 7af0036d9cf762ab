/*
 * Holds the data for one order as public mutable fields with no behaviour; because it and its
 * nested CateBean are Serializable, instances can be passed between screens in an Intent or
 * Bundle.
 */
package com.dorrofen.arya.ui.activity.welfare.bean;

import java.io.Serializable;
import java.util.List;

public class CreateOrderBean implements Serializable {
    public String goods_id;
    public String user_id;
    public String receiver_name;
    public String receiver_phone;
    public String department_name;
    public String corp_id;
    public int count;
    public String payment;
    public List<CateBean> categories;
    public String corpName;
    public String goodName;
    public String goodImg;
    public String dealPrice;
    public String markedPrice;
    public int limit;
    public boolean isHaveCategorie;

    /**
     * CateBean is an inner (non-static) class, so every instance keeps a reference to an enclosing
     * CreateOrderBean, and serialising it also serialises that outer object.
     */
    public class CateBean implements Serializable {
        public String spec_id;
        public String id;
    }
}
