/*
 * One row of the paged list. Gson fills the fields by their exact names, and soin_id matches the
 * parameter that the detail request sends.
 */
package com.dorrofen.arya.ui.activity.socialinsurance.api.bean;

public class SocialInsuranceReult {

    public String year_month; // 年份月份
    public String soin_id; // 社保ID
    public String total; // 合计
    public String other; // 其它
    public String insurance_type; // 保险类型
    public SocialInsurancePerson soin_person_info;

}
