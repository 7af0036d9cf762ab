/*
 * Gson target for the goods list page: result holds a notice about the sale window and the goods
 * to show. result is null in the fallback WelfareApi posts on failure.
 */
package com.dorrofen.arya.ui.activity.welfare.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.util.List;

/**
 * 用户福利购商品列表
 */
public class WelfareGoodListResponse extends BaseResponse {

    public WelfareGoodListResult result;

    public class GoodBean {
        public String id;
        public String name;
        public String thumb_url;
        public String marked_price; // 原价
        public String deal_price; // 折扣价
    }
    public class NoticeBean {
        /**
         * This is a string, so compare it with "1" or "0", not with a number.
         */
        public String on_sale; // 1 在售 0 待售
        public String begin_time; // 开放活动开始时间
        public String end_time; // 开放活动结束时间

        public String pre_content; // 待售信息
        public String content; // 公告信息

    }

    public class WelfareGoodListResult {
        public NoticeBean notice;
        public List<GoodBean> goods;

    }
}
