/*
 * Insured-person list response with sourceType; both levels are Serializable.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class PersonListResponse extends BaseResponse implements Serializable {

    public List<PersonListResult> result;

    public String sourceType;

    /**
     * Non-static inner class: serializing one PersonListResult also serializes its enclosing
     * PersonListResponse through the implicit outer reference.
     */
    public class PersonListResult implements Serializable {

        public String insured_person_id;
        public String idcard_no;
        public String name;
        public String phone_no;
        public String verify_status;
        public String verify_status_name;
        public String verify_fail_msg;
        public String hukou;
        public String hukou_type_name;
        public String hukou_type;

        /**
         * The last paid year and month are separate strings.
         */
        public String last_payed_year;
        public String last_payed_month;

    }
}
