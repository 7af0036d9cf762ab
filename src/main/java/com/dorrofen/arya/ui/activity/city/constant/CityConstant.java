/*
 * Holds intent extra key names; EnterpriseActivity reads its chosen CityBean under
 * CITY_SELECT_INTENT.
 */
package com.dorrofen.arya.ui.activity.city.constant;

public class CityConstant {
    public static final String CITY_SELECT_INTENT = "city_select_intent";
    public static final String CITY_LOCATION_INTENT = "city_location_intent";
}
