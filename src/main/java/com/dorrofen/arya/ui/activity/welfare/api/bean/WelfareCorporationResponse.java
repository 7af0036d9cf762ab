/*
 * Gson target for the candidate corporation list; the server fills result, and WelfareApi sets
 * sourceType locally after parsing.
 */
package com.dorrofen.arya.ui.activity.welfare.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.util.List;

/**
 * 候选企业列表
 */
public class WelfareCorporationResponse extends BaseResponse {

    public List<WelfareCorporation> result;
    public String sourceType; // 这个字段只用于本地判断来源

    public class WelfareCorporation {
        public String id;
        public String name;
    }
}
