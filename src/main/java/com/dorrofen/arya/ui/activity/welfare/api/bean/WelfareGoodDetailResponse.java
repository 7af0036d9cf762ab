/*
 * Gson target for one item's detail: result holds the item, its prices as strings and its
 * categories, each listing selectable specs. A category id paired with one of its spec ids is what
 * WelfareApi sends as id and spec_id for each category on commit.
 */
package com.dorrofen.arya.ui.activity.welfare.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 获取商品详情
 */
public class WelfareGoodDetailResponse extends BaseResponse {

    public WelfareGoodDetailResult result;

    public class SpecsBean implements Serializable {
        public String id;
        public String name;
    }

    public class CategorieBean implements Serializable {
        public String id;
        public String name;
        public List<SpecsBean> specs;
    }

    public class WelfareGoodDetailResult implements Serializable {
        public String id;
        public String name;
        public List<String> image_urls; // 大图
        public String thumb_url; // 小图
        public String brand;
        public String marked_price; // 原价
        public String deal_price; // 折扣价
        public String limit;
        public String desc;
        public List<CategorieBean> categories;
    }
}
