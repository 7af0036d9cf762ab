/*
 * Gson shape of one question-list page: result holds the entries, and QaApi overwrites sourceType
 * with the requested category.
 */
package com.dorrofen.arya.ui.activity.qa.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.util.List;

public class QaListResponse extends BaseResponse {


    public List<QaListResult> result;
    public int sourceType;

    public class QaListResult {
        public String type_name;
        public String qa_id;
        public String title;
        public String share_url;
        public String update_time;
    }
}
