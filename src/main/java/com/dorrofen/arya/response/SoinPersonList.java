/*
 * Holds a list of insured-person records that Jackson maps to and from JSON. The outer type is an
 * ArrayList of the nested record type, so a top-level JSON array can be read straight into it with
 * its element types intact, and it is written back as a plain array. Each record keeps
 * package-private fields behind getter and setter pairs. A field with @JsonProperty uses that
 * snake_case JSON key, and a field without it keeps its Java name as the key. Nothing here checks
 * or derives values; it only stores them and returns them.
 */
package com.dorrofen.arya.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class SoinPersonList extends ArrayList<SoinPersonList.SocialInsurancePerson> {
    /**
     * NON_EMPTY leaves null and empty-string fields out when writing, so an unset name or a null
     * createTime drops its key from the JSON entirely.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public static class SocialInsurancePerson implements Serializable {
        /**
         * 参保人id
         */
        @JsonProperty("insured_person_id")
        String insuredPersionId;
        /**
         * 姓名
         */
        String name;
        /**
         * 最近的缴费年份
         */
        @JsonProperty("last_payed_year")
        int lastPayedYear;
        /**
         * 最近的缴费月份
         */
        @JsonProperty("last_payed_month")
        int lastPayedMonth;
        /**
         * 身份证号
         */
        @JsonProperty("idcard_no")
        String idcardNo;
        /**
         * 手机号码
         */
        @JsonProperty("phone_no")
        String phoneNo;
        /**
         * 户口号
         */
        String hukou;
        /**
         * 户口名字
         */
        @JsonProperty("hukou_name")
        String hukouName;
        /**
         * 户口类型编号
         */
        @JsonProperty("hukou_type")
        int hukouType;
        /**
         * 户口类型名字
         */
        @JsonProperty("hukou_type_name")
        String hukouTypeName;
        /**
         * 审核状态编号
         */
        @JsonProperty("verify_status")
        int verifyStatus;
        /**
         * 审核状态名字
         */
        @JsonProperty("verify_status_name")
        String verifyStatusName;
        /**
         * 审核失败原因
         */
        @JsonProperty("verify_fail_msg")
        String verifyFailMsg;
        /**
         * 订单数量
         */
        @JsonProperty("order_count")
        int orderCount;
        /**
         * 身份证正面url
         */
        @JsonProperty("id_card_front_url")
        String idCardFrontURL;
        /**
         * 身份证反面url
         */
        @JsonProperty("id_card_back_url")
        String idCardBackURL;
        /**
         * 创建时间
         */
        @JsonProperty("create_time")
        Long createTime;

        /**
         * The field and accessor pair share the name insuredPersionId, so Jackson links them into
         * one property and the insured_person_id key applies to both reading and writing; renaming
         * only one side would split them into two properties.
         */
        public String getInsuredPersionId() {
            return insuredPersionId;
        }

        public void setInsuredPersionId(String insuredPersionId) {
            this.insuredPersionId = insuredPersionId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * This field is a primitive int, so a record whose JSON lacks last_payed_year reads as 0
         * rather than null, and callers cannot tell a missing year from an explicit zero.
         */
        public int getLastPayedYear() {
            return lastPayedYear;
        }

        public void setLastPayedYear(int lastPayedYear) {
            this.lastPayedYear = lastPayedYear;
        }

        public int getLastPayedMonth() {
            return lastPayedMonth;
        }

        public void setLastPayedMonth(int lastPayedMonth) {
            this.lastPayedMonth = lastPayedMonth;
        }

        public String getIdcardNo() {
            return idcardNo;
        }

        public void setIdcardNo(String idcardNo) {
            this.idcardNo = idcardNo;
        }

        public String getPhoneNo() {
            return phoneNo;
        }

        public void setPhoneNo(String phoneNo) {
            this.phoneNo = phoneNo;
        }

        public String getHukou() {
            return hukou;
        }

        public void setHukou(String hukou) {
            this.hukou = hukou;
        }

        public String getHukouName() {
            return hukouName;
        }

        public void setHukouName(String hukouName) {
            this.hukouName = hukouName;
        }

        /**
         * The numeric code is stored next to hukouTypeName, and the two are set independently;
         * nothing here keeps the code and its name consistent.
         */
        public int getHukouType() {
            return hukouType;
        }

        public void setHukouType(int hukouType) {
            this.hukouType = hukouType;
        }

        public String getHukouTypeName() {
            return hukouTypeName;
        }

        public void setHukouTypeName(String hukouTypeName) {
            this.hukouTypeName = hukouTypeName;
        }

        public int getVerifyStatus() {
            return verifyStatus;
        }

        public void setVerifyStatus(int verifyStatus) {
            this.verifyStatus = verifyStatus;
        }

        public String getVerifyStatusName() {
            return verifyStatusName;
        }

        public void setVerifyStatusName(String verifyStatusName) {
            this.verifyStatusName = verifyStatusName;
        }

        public String getVerifyFailMsg() {
            return verifyFailMsg;
        }

        public void setVerifyFailMsg(String verifyFailMsg) {
            this.verifyFailMsg = verifyFailMsg;
        }

        /**
         * This field reads as 0 when order_count is absent from the JSON.
         */
        public int getOrderCount() {
            return orderCount;
        }

        public void setOrderCount(int orderCount) {
            this.orderCount = orderCount;
        }

        public String getIdCardFrontURL() {
            return idCardFrontURL;
        }

        public void setIdCardFrontURL(String idCardFrontURL) {
            this.idCardFrontURL = idCardFrontURL;
        }

        public String getIdCardBackURL() {
            return idCardBackURL;
        }

        public void setIdCardBackURL(String idCardBackURL) {
            this.idCardBackURL = idCardBackURL;
        }

        /**
         * Unlike the int fields this is a boxed Long, so a missing create_time stays null and
         * NON_EMPTY leaves it out again on output.
         */
        public Long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(Long createTime) {
            this.createTime = createTime;
        }
    }
}
