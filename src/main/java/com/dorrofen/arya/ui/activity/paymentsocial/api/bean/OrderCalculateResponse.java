/*
 * Order price calculation result: overall payment, fees and insurance payment, plus a per-item
 * breakdown.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api.bean;

import com.dorrofen.arya.base.BaseResponse;

public class OrderCalculateResponse extends BaseResponse {

        public OrderCalculateResult result;

        /**
         * Each item has a value and a matching *_total field, all strings. Compared with
         * OrderPaymentDetail it has no other_pay or overall total, and its supplementary injury
         * fields are spelled injury_additon, so values cannot be copied across by field name
         * alone.
         */
        public class OrderCalculatePaymentDetail{

            public String pension;
            public String medical;
            public String injury;
            public String house_fund;
            public String house_fund_addition;
            public String injury_additon;
            public String pension_total;
            public String medical_total;
            public String injury_total;
            public String house_fund_total;
            public String house_fund_addition_total;
            public String injury_additon_total;
            public String unemployment;
            public String unemployment_total;
            public String disability;
            public String disability_total;
            public String severe_illness;
            public String severe_illness_total;
            public String pregnancy;
            public String pregnancy_total;
        }

        public class OrderCalculateResult {

            /**
             * payment, fees and soin_payment are separate strings; no relation between them is
             * computed here.
             */
            public String payment;
            public String fees;
            public String soin_payment;

            public OrderCalculatePaymentDetail payment_detail;
        }
}
