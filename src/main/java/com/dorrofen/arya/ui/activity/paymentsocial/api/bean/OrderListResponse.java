/*
 * Paged order list response: one OrderListResult per order with status, permitted actions, payment
 * and month span.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.util.List;

public class OrderListResponse extends BaseResponse {

        public List<OrderListResult> result;

        public class OrderListResult {

                /**
                 * order_id and order_no are separate fields; the manager's cancel, delete and
                 * detail calls take an orderId.
                 */
                public String order_id;
                public String order_no;
                public String status;
                public String status_code;
                /**
                 * allow_cancel, allow_buy_again and allow_delete are strings as received, not
                 * booleans.
                 */
                public String allow_cancel;
                public String allow_buy_again;
                public String payment;
                public String soin_type_id;
                public String district_and_type;
                public String name;
                public String allow_delete;
                public String month_duration;

        }
}
