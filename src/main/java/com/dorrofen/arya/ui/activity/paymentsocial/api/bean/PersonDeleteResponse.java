/*
 * Person-delete response whose result class has no fields, so only BaseResponse's own fields carry
 * information.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api.bean;

import com.dorrofen.arya.base.BaseResponse;

public class PersonDeleteResponse extends BaseResponse {

        public PersonDeleteResult result;

        public class PersonDeleteResult {
        }
}
