package com.dorrofen.arya.response;

import com.dorrofen.arya.ui.activity.socialinsurance.api.bean.SocialInsuranceDetailPerson;

import java.io.Serializable;

/**
 * 参保人员概况（SocialInsurance 的 user_info）。字段与社保明细接口的人员信息相同，
 * 直接沿用 {@link SocialInsuranceDetailPerson}：phone_no, city_area, real_name, idcard_no, company。
 */
public class UserInfo extends SocialInsuranceDetailPerson implements Serializable {
}
