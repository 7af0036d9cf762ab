/*
 * Describes social-insurance scheme types for JSON exchange through Jackson. The outer list holds
 * one entry per type, and each entry carries scalar limits plus one rule object per insurance or
 * housing-fund category. A single rule class is reused for every category, so medical, pension,
 * housing fund and the rest share the same shape: base bounds, a percentage, extra text and a
 * month count. Amounts, percentages and fees are kept as strings and the counters as boxed
 * Integer, so a key absent from the JSON stays null instead of becoming zero or false. These types
 * only store values; no bound or rule is checked here.
 */
package com.dorrofen.arya.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The typed ArrayList subclass means that reading a JSON array into this class yields
 * SoinTypeBaseInfo elements. Unlike the nested classes, it declares no inclusion rule of its own.
 */
public class SoinTypeBaseInfoList extends ArrayList<SoinTypeBaseInfoList.SoinTypeBaseInfo> {

    /**
     * Every category field of SoinTypeBaseInfo uses this class. With NON_EMPTY, null and
     * empty-string members drop out when written, so a rule with only min_base and max_base set
     * serializes as just those two keys.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public static class SoinRule implements Serializable {
        /**
         * 下限
         */
        @JsonProperty("min_base")
        String minBase;
        /**
         * 上限
         */
        @JsonProperty("max_base")
        String maxBase;
        /**
         * 比例
         */
        String percentage;
        /**
         * 其它
         */
        String extra;
        /**
         * 缴纳月数
         */
        @JsonProperty("pay_month")
        Integer payMonth;

        /**
         * The value is returned as stored text, so callers comparing minBase with maxBase must
         * parse both first; as strings, "900" sorts after "1000".
         */
        public String getMinBase() {
            return minBase;
        }

        public void setMinBase(String minBase) {
            this.minBase = minBase;
        }

        public String getMaxBase() {
            return maxBase;
        }

        public void setMaxBase(String maxBase) {
            this.maxBase = maxBase;
        }

        /**
         * The percentage is kept as text, so no scale is imposed here, and any arithmetic on it
         * needs parsing by the caller.
         */
        public String getPercentage() {
            return percentage;
        }

        public void setPercentage(String percentage) {
            this.percentage = percentage;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        /**
         * The Integer is boxed so an absent pay_month reads as null; unboxing it into an int
         * without a null check throws NullPointerException.
         */
        public Integer getPayMonth() {
            return payMonth;
        }

        public void setPayMonth(Integer payMonth) {
            this.payMonth = payMonth;
        }
    }

    /**
     * NON_EMPTY also leaves out null rule objects, so a type with no house_fund rule omits that
     * key instead of writing null.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public static class SoinTypeBaseInfo implements Serializable {
        /**
         * 社保类型编号
         */
        @JsonProperty("type_id")
        String typeId;
        /**
         * 社保类型名称
         */
        @JsonProperty("type_name")
        String typeName;

        /**
         * 公积金是否必缴
         */
        @JsonProperty("house_fund_must")
        Boolean houseFundMust;

        /**
         * 五险基数是否必须一致
         */
        @JsonProperty("base_accordant")
        Integer baseAccordant;

        /**
         * 最短缴纳月数
         */
        @JsonProperty("least_month")
        Integer leastMonth;

        /**
         * 最长缴纳月数
         */
        @JsonProperty("most_month")
        Integer mostMonth;

        /**
         * 最晚缴纳日期
         */
        @JsonProperty("last_day")
        Integer lastDay;

        /**
         * 限制投保年龄
         */
        @JsonProperty("limit_month")
        Integer limitMonth;

        /**
         * 预留时间段，限制缴纳社保的规则--身份证到期/离职
         */
        @JsonProperty("forward_month")
        Integer forwardMonth;

        /**
         * 基数最小下限
         */
        @JsonProperty("min_min_base")
        String minMinBase;

        /**
         * 基数最大下限
         */
        @JsonProperty("min_max_base")
        String minMaxBase;

        /**
         * 手续费
         */
        String fees;

        /**
         * 说明
         */
        @JsonProperty("type_desc")
        String typeDesc;

        /**
         * 医疗规则
         */
        SoinRule medical;
        /**
         * 失业规则
         */
        SoinRule unemployment;
        /**
         * 工伤规则
         */
        SoinRule injury;
        /**
         * 生育规则
         */
        SoinRule pregnancy;
        /**
         * 养老规则
         */
        SoinRule pension;
        /**
         * 重大疾病医疗规则
         */
        @JsonProperty("severe_illness")
        SoinRule severeIllness;
        /**
         * 大病医疗规则
         */
        SoinRule disability;

        /**
         * 工伤补充规则
         */
        @JsonProperty("injury_addition")
        SoinRule injuryAddition;

        /**
         * 公积金规则
         */
        @JsonProperty("house_fund")
        SoinRule houseFund;

        /**
         * 公积金补充规则
         */
        @JsonProperty("house_fund_addition")
        SoinRule houseFundAddition;

        /**
         * typeId is held as a string, so ids compare as text, and "01" and "1" are different
         * values.
         */
        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        /**
         * The boxed Boolean has three states: true, false, and null when house_fund_must is
         * absent. Boolean.TRUE.equals(...) treats null as false without throwing.
         */
        public Boolean getHouseFundMust() {
            return houseFundMust;
        }

        public void setHouseFundMust(Boolean houseFundMust) {
            this.houseFundMust = houseFundMust;
        }

        /**
         * This is stored as an Integer code, not a Boolean, and its values pass through unchanged.
         */
        public Integer getBaseAccordant() {
            return baseAccordant;
        }

        public void setBaseAccordant(Integer baseAccordant) {
            this.baseAccordant = baseAccordant;
        }

        /**
         * leastMonth and mostMonth are read independently; nothing here checks that the least is
         * not above the most, or that a rule's payMonth falls between them.
         */
        public Integer getLeastMonth() {
            return leastMonth;
        }

        public void setLeastMonth(Integer leastMonth) {
            this.leastMonth = leastMonth;
        }

        public Integer getMostMonth() {
            return mostMonth;
        }

        public void setMostMonth(Integer mostMonth) {
            this.mostMonth = mostMonth;
        }

        public Integer getLastDay() {
            return lastDay;
        }

        public void setLastDay(Integer lastDay) {
            this.lastDay = lastDay;
        }

        public Integer getLimitMonth() {
            return limitMonth;
        }

        public void setLimitMonth(Integer limitMonth) {
            this.limitMonth = limitMonth;
        }

        public Integer getForwardMonth() {
            return forwardMonth;
        }

        public void setForwardMonth(Integer forwardMonth) {
            this.forwardMonth = forwardMonth;
        }

        /**
         * Like the rule bounds, minMinBase and minMaxBase are text, so parse them before
         * comparing; a string comparison gives the wrong order.
         */
        public String getMinMinBase() {
            return minMinBase;
        }

        public void setMinMinBase(String minMinBase) {
            this.minMinBase = minMinBase;
        }

        public String getMinMaxBase() {
            return minMaxBase;
        }

        public void setMinMaxBase(String minMaxBase) {
            this.minMaxBase = minMaxBase;
        }

        public String getFees() {
            return fees;
        }

        public void setFees(String fees) {
            this.fees = fees;
        }

        public String getTypeDesc() {
            return typeDesc;
        }

        public void setTypeDesc(String typeDesc) {
            this.typeDesc = typeDesc;
        }

        /**
         * Each category getter returns the stored rule object itself, so a change made through it
         * shows up in this entry's state.
         */
        public SoinRule getMedical() {
            return medical;
        }

        public void setMedical(SoinRule medical) {
            this.medical = medical;
        }

        public SoinRule getUnemployment() {
            return unemployment;
        }

        public void setUnemployment(SoinRule unemployment) {
            this.unemployment = unemployment;
        }

        public SoinRule getInjury() {
            return injury;
        }

        public void setInjury(SoinRule injury) {
            this.injury = injury;
        }

        public SoinRule getPregnancy() {
            return pregnancy;
        }

        public void setPregnancy(SoinRule pregnancy) {
            this.pregnancy = pregnancy;
        }

        public SoinRule getPension() {
            return pension;
        }

        public void setPension(SoinRule pension) {
            this.pension = pension;
        }

        public SoinRule getSevereIllness() {
            return severeIllness;
        }

        public void setSevereIllness(SoinRule severeIllness) {
            this.severeIllness = severeIllness;
        }

        public SoinRule getDisability() {
            return disability;
        }

        public void setDisability(SoinRule disability) {
            this.disability = disability;
        }

        public SoinRule getInjuryAddition() {
            return injuryAddition;
        }

        public void setInjuryAddition(SoinRule injuryAddition) {
            this.injuryAddition = injuryAddition;
        }

        /**
         * Whether this rule is present does not depend on houseFundMust; the two are set
         * separately and nothing ties them together.
         */
        public SoinRule getHouseFund() {
            return houseFund;
        }

        public void setHouseFund(SoinRule houseFund) {
            this.houseFund = houseFund;
        }

        public SoinRule getHouseFundAddition() {
            return houseFundAddition;
        }

        public void setHouseFundAddition(SoinRule houseFundAddition) {
            this.houseFundAddition = houseFundAddition;
        }
    }
}
