/*
 * Describes one month of social insurance for a person: the contribution base, the total paid, the
 * person's summary and two fee breakdowns, one for the personal share and one for the company
 * share. Both breakdowns use the same nested type, whose amounts are floats rather than the
 * strings used by the order classes. Values are only stored here, never calculated.
 */
package com.dorrofen.arya.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class SocialInsurance implements Serializable{

    /**
     * Per-item amounts for one payer. A float keeps about seven significant digits, so an amount
     * such as 12345.67 is held only approximately.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public static class PaymentDetail {
        float pension; //养老保险

        float medical; //医疗保险

        float unemployment;    //失业保险

        float injury; //工伤保险

        float pregnancy;   //生育保险

        @JsonProperty("house_fund")
        float houseFund;   //住房公积金

        /**
         * Neither convenience constructor sets this. It stays 0 unless setTotal is called or the
         * JSON supplies it, and it is not summed from the items.
         */
        float total;

        public PaymentDetail() {
        }

        /**
         * Fills pension, medical and house fund only, so unemployment, injury and pregnancy stay
         * 0. For example, (800, 200, 600) leaves those three at 0.
         */
        public PaymentDetail(float pension, float medical, float houseFund) {
            this.pension = pension;
            this.medical = medical;
            this.houseFund = houseFund;
        }

        /**
         * Fills the five insurance items and leaves houseFund at 0.
         */
        public PaymentDetail(float pension, float medical, float unemployment, float injury, float pregnancy) {
            this.pension = pension;
            this.medical = medical;
            this.unemployment = unemployment;
            this.injury = injury;
            this.pregnancy = pregnancy;
        }

        public float getPension() {
            return pension;
        }

        public void setPension(float pension) {
            this.pension = pension;
        }

        public float getMedical() {
            return medical;
        }

        public void setMedical(float medical) {
            this.medical = medical;
        }

        public float getUnemployment() {
            return unemployment;
        }

        public void setUnemployment(float unemployment) {
            this.unemployment = unemployment;
        }

        public float getInjury() {
            return injury;
        }

        public void setInjury(float injury) {
            this.injury = injury;
        }

        public float getPregnancy() {
            return pregnancy;
        }

        public void setPregnancy(float pregnancy) {
            this.pregnancy = pregnancy;
        }

        public float getHouseFund() {
            return houseFund;
        }

        public void setHouseFund(float houseFund) {
            this.houseFund = houseFund;
        }

        public float getTotal() {
            return total;
        }

        public void setTotal(float total) {
            this.total = total;
        }
    }

    int year; //年

    int month; //月

    @JsonProperty("user_info") UserInfo userInfo;   // 人员概况

    float base; //社保基数

    float total;        //支付总金额

    /**
     * The personal and company shares are separate instances of the same type, so each may be null
     * on its own and is then omitted from the JSON.
     */
    @JsonProperty("payment_detail_personal") PaymentDetail paymentDetailPersonal;    //费用明细(个人)

    @JsonProperty("payment_detail_company") PaymentDetail paymentDetailCompany;     //费用明细(公司)

    public SocialInsurance() {
    }

    /**
     * Sets only base and total; year, month, the person summary and both breakdowns stay at 0 or
     * null.
     */
    public SocialInsurance(float base, float total) {
        this.base = base;
        this.total = total;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public float getBase() {
        return base;
    }

    public void setBase(float base) {
        this.base = base;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public PaymentDetail getPaymentDetailPersonal() {
        return paymentDetailPersonal;
    }

    public void setPaymentDetailPersonal(PaymentDetail paymentDetailPersonal) {
        this.paymentDetailPersonal = paymentDetailPersonal;
    }

    public PaymentDetail getPaymentDetailCompany() {
        return paymentDetailCompany;
    }

    public void setPaymentDetailCompany(PaymentDetail paymentDetailCompany) {
        this.paymentDetailCompany = paymentDetailCompany;
    }
}
