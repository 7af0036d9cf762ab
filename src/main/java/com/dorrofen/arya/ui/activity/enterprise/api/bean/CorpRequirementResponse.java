/*
 * Gson target for the requirement list: result carries a version string and key/text items, which
 * EnterpriseApi filters before storing them.
 */
package com.dorrofen.arya.ui.activity.enterprise.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.util.List;

public class CorpRequirementResponse extends BaseResponse {
    public CorpRequirementResult result;

    public class CorpRequirementResult {
        public String version;
        public List<ResultItem> items;
    }
    public class ResultItem {
        public String key;
        public String text;
    }

}
