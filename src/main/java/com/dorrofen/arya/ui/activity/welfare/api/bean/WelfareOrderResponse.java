/*
 * Gson target for the has-bought check; is_bought arrives as a string inside result.
 */
package com.dorrofen.arya.ui.activity.welfare.api.bean;

import com.dorrofen.arya.base.BaseResponse;

/**
 * 用户是否购买过
 */
public class WelfareOrderResponse extends BaseResponse {

    public WelfareOrderOrder result;

    public class WelfareOrderOrder {
        public String is_bought;
    }
}
