/*
 * Personal record combining identity-card fields with address, marriage and emergency-contact
 * fields. Province, city and county appear twice: once as names and once as separate code fields.
 * Code that edits one form must keep the other in step.
 */
package com.dorrofen.arya.ui.activity.entry.process.api.bean;

public class ExtraInfoBean {

    public String birthday;
    public String idcardFaceUrl;
    public String idcardNo;
    public String name;
    public String nation;
    public String sex;
    public String province;
    public String city;
    public String county;
    public String address;
    public String marriage;
    public String urgentContact;
    public String urgentContactPhone;
    public String idcardAddress;

    /**
     * These codes sit apart from the name fields above; the extraInfoEdit call in ProcessModuleMgr
     * sends only the names.
     */
    public String cityCode;
    public String countyCode;
    public String provinceCode;
}
