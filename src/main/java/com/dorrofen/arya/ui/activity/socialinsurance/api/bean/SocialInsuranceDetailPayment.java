/*
 * One payment breakdown with every amount kept as the string Gson parsed;
 * SocialInsuranceDetailResult holds one for the personal share and one for the company share.
 */
package com.dorrofen.arya.ui.activity.socialinsurance.api.bean;

public class SocialInsuranceDetailPayment {

    public String pension; // 养老保险
    public String house_fund_addition;
    public String injury; // 工伤保险
    public String house_fund;
    public String severe_illness; // 大病救助金
    public String medical; // 医疗保险
    public String total;
    public String unemployment; // 失业保险
    public String injury_addition;
    public String disability; // 残疾/残废保险
    public String other_pay; // 其他扣除
    public String pregnancy; // 生育保险
}
