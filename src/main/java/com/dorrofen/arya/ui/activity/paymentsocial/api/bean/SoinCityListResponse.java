/*
 * City list response: one entry per city with its display name and id.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.util.List;

public class SoinCityListResponse extends BaseResponse {

    public List<SoinCityResult> result;

    public class SoinCityResult{
        public String city_name;
        public String city_id;
    }
}
