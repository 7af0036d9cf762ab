package com.dorrofen.arya.ui.activity.entry.process.api.bean;

import com.dorrofen.arya.base.BaseResponse;

/**
 * Wraps the identity-card record returned as the result field, on top of the BaseResponse fields.
 */
public class IdCardResponse extends BaseResponse {

    public IdCardBean result;

    /**
     * A non-static inner class, so each instance belongs to an enclosing IdCardResponse and cannot
     * be created from outside with a plain new IdCardBean().
     */
    public class IdCardBean{
        public String name;
        public String office;
        public String birthday;
        /**
         * Kept as a String, like birthday, so any date handling must parse it first.
         */
        public String expireTime;
        public String idcardBackUrl;
        public String idcardFaceUrl;
        public String idcardFrontUrl;
        public String idcardNo;
        public String sex;
        public String nation;
        public String address;
    }
}
