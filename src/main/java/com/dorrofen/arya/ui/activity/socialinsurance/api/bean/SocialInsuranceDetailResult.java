/*
 * One month's detailed record. Gson maps JSON keys to these fields by their exact names, so
 * renaming a field stops it being filled.
 */
package com.dorrofen.arya.ui.activity.socialinsurance.api.bean;

public class SocialInsuranceDetailResult {

	public String year; // 年份
	public String soin_base; // 基数
	public String total; // 合计
	public String month; // 月份
	public String house_fund_base; // 公积金基数
	public String other; // 其它
	public SocialInsuranceDetailPayment payment_detail_personal; // 个人缴纳部分
	public String insurance_type;
	public SocialInsuranceDetailPerson soin_person_info;
	public SocialInsuranceDetailPayment payment_detail_company; // 公司缴纳部分

}
