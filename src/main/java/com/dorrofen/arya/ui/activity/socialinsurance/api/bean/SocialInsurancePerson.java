/*
 * Reduced person info attached to each list entry, filled by Gson by field name.
 */
package com.dorrofen.arya.ui.activity.socialinsurance.api.bean;

public class SocialInsurancePerson {

	public String city_area; // 城市
	public String real_name;
	
}
