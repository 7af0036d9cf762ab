/*
 * Describes one social insurance order in full. It extends the order list entry with the insured
 * person's identity, household registration, contribution bases and fees, plus a nested breakdown
 * of what each insurance item costs. The full constructor passes the shared order fields up to the
 * parent and keeps the rest here, while Jackson can instead build an empty instance and fill it
 * through the setters. Amounts are kept as strings throughout, so no arithmetic happens in these
 * classes, and NON_EMPTY drops null or empty values from the JSON.
 */
package com.dorrofen.arya.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class OrderDetail extends OrderList.Order{

    /**
     * Breakdown of fees per insurance item, matching the JSON payment_detail object. Most items
     * come in pairs, such as pension and pensionTotal, whose JSON keys differ only by a _total
     * suffix. All values are strings, and nothing here checks that they are numbers or that they
     * add up.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public static class paymentDetail{

        String pension; //养老保险

        String medical; //医疗保险

        String unemployment;    //失业保险

        String injury; //工伤保险

        String pregnancy;   //生育保险

        @JsonProperty("house_fund")
        String houseFund;   //住房公积金

        /**
         * The seven-argument constructor sets this together with the six item amounts; it is
         * stored as passed and not computed from them.
         */
        String total;

        /**
         * The seven-argument constructor touches none of the _total fields. They are filled only
         * through setters or when decoding JSON, and otherwise stay null, which keeps them out of
         * the output.
         */
        @JsonProperty("pension_total")
        String pensionTotal; //养老保险

        @JsonProperty("medical_total")
        String medicalTotal; //医疗保险

        @JsonProperty("unemployment_total")
        String unemploymentTotal;    //失业保险

        @JsonProperty("injury_total")
        String injuryTotal; //工伤保险

        @JsonProperty("pregnancy_total")
        String pregnancyTotal;   //生育保险

        @JsonProperty("house_fund_total")
        String houseFundTotal;   //住房公积金

        /**
         * The addition, severe illness, disability and other pay amounts follow the same item and
         * _total pairing. They too are set only through setters or decoding.
         */
        @JsonProperty("house_fund_addition")
        String houseFundAddition;

        @JsonProperty("house_fund_addition_total")
        String houseFundAdditionTotal;

        @JsonProperty("injury_addition")
        String injuryAddition;

        @JsonProperty("injury_addition_total")
        String injuryAdditionTotal;

        @JsonProperty("severe_illness")
        String severeIllness;

        @JsonProperty("severe_illness_total")
        String severeIllnessTotal;

        String disability;

        @JsonProperty("disability_total")
        String disabilityTotal;

        @JsonProperty("other_pay")
        String otherPay;

        @JsonProperty("other_pay_total")
        String otherPayTotal;


        /**
         * Jackson needs this no-argument constructor to create the breakdown before it fills the
         * fields.
         */
        public paymentDetail() {
        }

        /**
         * Covers only the six base items and the overall total. For example, a breakdown built
         * with these seven values serializes with pension, medical, unemployment, injury,
         * pregnancy, house_fund and total, and every other key is absent because its field is
         * null.
         */
        public paymentDetail(String pension, String medical, String unemployment, String injury, String pregnancy, String houseFund, String total) {
            this.pension = pension;
            this.medical = medical;
            this.unemployment = unemployment;
            this.injury = injury;
            this.pregnancy = pregnancy;
            this.houseFund = houseFund;
            this.total = total;

        }

        public String getPension() {
            return pension;
        }

        public void setPension(String pension) {
            this.pension = pension;
        }

        public String getMedical() {
            return medical;
        }

        public String getOtherPayTotal() {
            return otherPayTotal;
        }

        public void setOtherPayTotal(String otherPayTotal) {
            this.otherPayTotal = otherPayTotal;
        }

        public void setMedical(String medical) {
            this.medical = medical;
        }

        public String getUnemployment() {
            return unemployment;
        }

        public void setUnemployment(String unemployment) {
            this.unemployment = unemployment;
        }

        public String getInjury() {
            return injury;
        }

        public void setInjury(String injury) {
            this.injury = injury;
        }

        public String getPregnancy() {
            return pregnancy;
        }

        public void setPregnancy(String pregnancy) {
            this.pregnancy = pregnancy;
        }

        public String getHouseFund() {
            return houseFund;
        }

        public void setHouseFund(String houseFund) {
            this.houseFund = houseFund;
        }

        public String getTotal() {
            return total;
        }

        public String getPensionTotal() {
            return pensionTotal;
        }

        public void setPensionTotal(String pensionTotal) {
            this.pensionTotal = pensionTotal;
        }

        public String getMedicalTotal() {
            return medicalTotal;
        }

        public void setMedicalTotal(String medicalTotal) {
            this.medicalTotal = medicalTotal;
        }

        public String getUnemploymentTotal() {
            return unemploymentTotal;
        }

        public void setUnemploymentTotal(String unemploymentTotal) {
            this.unemploymentTotal = unemploymentTotal;
        }

        public String getInjuryTotal() {
            return injuryTotal;
        }

        public void setInjuryTotal(String injuryTotal) {
            this.injuryTotal = injuryTotal;
        }

        public String getPregnancyTotal() {
            return pregnancyTotal;
        }

        public void setPregnancyTotal(String pregnancyTotal) {
            this.pregnancyTotal = pregnancyTotal;
        }

        public String getDisabilityTotal() {
            return disabilityTotal;
        }

        public void setDisabilityTotal(String disabilityTotal) {
            this.disabilityTotal = disabilityTotal;
        }

        public String getSevereIllnessTotal() {
            return severeIllnessTotal;
        }

        public void setSevereIllnessTotal(String severeIllnessTotal) {
            this.severeIllnessTotal = severeIllnessTotal;
        }

        public String getInjuryAdditionTotal() {
            return injuryAdditionTotal;
        }

        public void setInjuryAdditionTotal(String injuryAdditionTotal) {
            this.injuryAdditionTotal = injuryAdditionTotal;
        }

        public String getHouseFundTotal() {
            return houseFundTotal;
        }

        public void setHouseFundTotal(String houseFundTotal) {
            this.houseFundTotal = houseFundTotal;
        }

        public String getHouseFundAdditionTotal() {
            return houseFundAdditionTotal;
        }

        public void setHouseFundAdditionTotal(String houseFundAdditionTotal) {
            this.houseFundAdditionTotal = houseFundAdditionTotal;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getDisability() {
            return disability;
        }

        public void setDisability(String disability) {
            this.disability = disability;
        }

        public String getSevereIllness() {
            return severeIllness;
        }

        public void setSevereIllness(String severeIllness) {
            this.severeIllness = severeIllness;
        }

        public String getInjuryAddition() {
            return injuryAddition;
        }

        public void setInjuryAddition(String injuryAddition) {
            this.injuryAddition = injuryAddition;
        }

        public String getHouseFundAddition() {
            return houseFundAddition;
        }

        public void setHouseFundAddition(String houseFundAddition) {
            this.houseFundAddition = houseFundAddition;
        }

        public String getOtherPay() {
            return otherPay;
        }

        public void setOtherPay(String otherPay) {
            this.otherPay = otherPay;
        }
    }

    /**
     * Serialized under idcard_no, while the accessors use the shorter name idcard.
     */
    @JsonProperty("idcard_no")
    String idcard;  //身份证号

    String hukou;

    /**
     * A primitive int, so it stays 0 rather than null when hukou_type is absent from the JSON or
     * when the no-argument constructor is used.
     */
    @JsonProperty("hukou_type")
    int hukouType;  // 参保险种(户籍类别)

    @JsonProperty("soin_base")
    String soinBase;    //社保基数

    String fees; //费用

    String payment;

    @JsonProperty("actual_payment")
    String actualPayment; // 实际支付

    /**
     * Nested breakdown of the type above; when it is null, the payment_detail key is left out of
     * the output.
     */
    @JsonProperty("payment_detail")
    paymentDetail paymentDetail;   //费用明细

    @JsonProperty("house_fund_base")
    String houseFundBase; //公积金基数

    /**
     * The name shown alongside the numeric hukouType; the two are set separately, and nothing here
     * keeps them in step.
     */
    @JsonProperty("hukou_type_name")
    String hukouTypeName;

    /**
     * Lets Jackson create an empty order detail before it sets the fields from JSON.
     */
    public OrderDetail() {
    }

    public OrderDetail.paymentDetail getPaymentDetail() {
        return paymentDetail;
    }

    public void setPaymentDetail(OrderDetail.paymentDetail paymentDetail) {
        this.paymentDetail = paymentDetail;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getHukou() {
        return hukou;
    }

    public void setHukou(String hukou) {
        this.hukou = hukou;
    }

    public int getHukouType() {
        return hukouType;
    }

    public void setHukouType(int hukouType) {
        this.hukouType = hukouType;
    }

    public String getSoinBase() {
        return soinBase;
    }

    public void setSoinBase(String soinBase) {
        this.soinBase = soinBase;
    }

    public String getFees() {
        return fees;
    }

    /**
     * The payment and actualPayment accessors override the parent's, so Jackson and callers reach
     * the fields declared in this class.
     */
    @Override
    public String getPayment() {
        return payment;
    }

    @Override
    public void setPayment(String payment) {
        this.payment = payment;
    }

    @Override
    public String getActualPayment() {
        return actualPayment;
    }

    @Override
    public void setActualPayment(String actualPayment) {
        this.actualPayment = actualPayment;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }

    public String getHouseFundBase() {
        return houseFundBase;
    }

    public void setHouseFundBase(String houseFundBase) {
        this.houseFundBase = houseFundBase;
    }

    public String getHukouTypeName() {
        return hukouTypeName;
    }

    public void setHukouTypeName(String hukouTypeName) {
        this.hukouTypeName = hukouTypeName;
    }

    /**
     * The first twelve arguments go unchanged to the parent Order constructor. The remaining eight
     * fill the fields declared here, with base stored as soinBase. hukouTypeName sits between the
     * int hukouType and base, so swapping any of the string arguments still compiles and silently
     * stores values in the wrong fields.
     */
    public OrderDetail(String orderId, String name, String district, String type, int year, int startMonth, int count, String payment, String create_time, int statusCode, String status, String statusMsg, String idcard, String hukou, int hukouType, String hukouTypeName, String base, String houseFundBase, String fees, OrderDetail.paymentDetail paymentDetail) {
        super(orderId, name, district, type, year, startMonth, count, payment, create_time, statusCode, status, statusMsg);

        this.idcard = idcard;
        this.hukou = hukou;
        this.hukouType = hukouType;
        this.soinBase = base;
        this.fees = fees;
        this.paymentDetail = paymentDetail;
        this.houseFundBase = houseFundBase;
        this.hukouTypeName = hukouTypeName;
    }
}
