/*
 * ID-card upload response carrying the list of file ids returned.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.util.List;

public class PersonUploadIdCardResponse extends BaseResponse {

        public PersonUploadIdCardResult result;

        public class PersonUploadIdCardResult{
            public List<String> file_ids;
        }
}
