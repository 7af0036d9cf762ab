/*
 * Insurance calculation result: totals for insurance, housing fund, both combined, and the
 * personal and company shares, plus per-item rule results.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class SoinCalculateResponse extends BaseResponse {

    public SoinCalculateBean result;

    public class SoinCalculateBean implements Serializable{

        public String soin_payment; //社保总费用（RMB）
        public String house_fund_payment; //公积金总费用（RMB）
        public String total_payment; //社保+公积金总费用（RMB）
        public String person_payment; //个人缴纳（RMB)
        public String corp_payment; //企业缴纳（RMB）

        //社保各项费用明细
        public List<SoinRule> soin_rule_calculate_results;
        //公积金各项费用明细
        public List<SoinRule> house_fund_calculate_results;
    }

    /**
     * One item's base, name, personal and company percentages and resulting payments.
     */
    public class SoinRule implements Serializable {

        public String base;
        public String name;

        /**
         * Percentages and payments are strings for both the personal and company side.
         */
        public String person_percentage;
        public String corp_percentage;

        public String person_payment;
        public String corp_payment;
    }

}
