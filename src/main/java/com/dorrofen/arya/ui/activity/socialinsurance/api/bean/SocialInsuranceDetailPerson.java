/*
 * Identity fields of the insured person, which Gson fills from the detail reply's
 * soin_person_info.
 */
package com.dorrofen.arya.ui.activity.socialinsurance.api.bean;

public class SocialInsuranceDetailPerson {

    public String phone_no; // 手机号码
    public String city_area; // 城市
    public String real_name; // 真实姓名
    public String idcard_no; // 身份证号码
    public String company; // 所在公司

}
