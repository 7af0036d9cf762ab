/*
 * Form values for registration; need is sent as the requirement field.
 */
package com.dorrofen.arya.ui.activity.enterprise.bean;

public class EnterpriseBean {
    public String corpName;
    public String contactName;
    public String phone;
    public String districtId;
    public int need;
}
