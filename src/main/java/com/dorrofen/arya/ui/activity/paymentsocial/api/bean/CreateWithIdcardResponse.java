/*
 * Response with the new insured person's id and the list of file ids returned alongside it.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.util.List;

public class CreateWithIdcardResponse extends BaseResponse {

        public CreateWithIdcardResult result;

        /**
         * Non-static inner class, so each instance holds a reference to an enclosing response.
         */
        public class CreateWithIdcardResult {
                public String insured_person_id;
                public List<String> file_ids;
        }

}
