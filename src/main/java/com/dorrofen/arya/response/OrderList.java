/*
 * Maps the order list response, a JSON array, onto a list of Order objects. Most fields bind
 * directly by their snake_case names. status_msg is the exception: it arrives as a list of status
 * records, which a package-private setter collapses into the single string kept in statusMsg. The
 * twelve-argument constructor builds an Order without JSON.
 */
package com.dorrofen.arya.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.OrderStatusMsg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 社保订单列表，JSON 为数组。
 */
public class OrderList extends ArrayList<OrderList.Order> {

    /**
     * 一个订单：参保人、参保地、类型、起缴年月、月数、金额、创建时间（yyyy-MM-dd HH:mm）和状态。
     * OrderDetail 在此基础上扩展。status_code 4 时显示 status_msg（状态记录中最后一条），否则显示 status。
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public static class Order implements Serializable {

        /**
         * NON_EMPTY on the class only affects serialization: null and empty values are left out
         * when an Order is written back to JSON, and reading is unchanged.
         */
        @JsonProperty("order_id")
        String orderId;

        @JsonProperty("name")
        String name;

        @JsonProperty("district")
        String district;

        @JsonProperty("type")
        String type;

        /**
         * year and startMonth together name the starting month, and count is the number of months;
         * all three are primitives, as is statusCode, and read as 0 when absent.
         */
        @JsonProperty("year")
        int year;

        @JsonProperty("start_month")
        int startMonth;

        @JsonProperty("count")
        int count;

        /**
         * Amounts are kept as the strings the server sends, so no rounding or number conversion
         * happens on this side.
         */
        @JsonProperty("payment")
        String payment;

        @JsonProperty("actual_payment")
        String actualPayment;

        @JsonProperty("create_time")
        String createTime;

        @JsonProperty("status_code")
        int statusCode;

        @JsonProperty("status")
        String status;

        String statusMsg;

        public Order() {
        }

        /**
         * Builds an order without JSON; actualPayment is not a parameter, so it stays null until
         * setActualPayment is called.
         */
        public Order(String orderId, String name, String district, String type, int year, int startMonth, int count,
                     String payment, String createTime, int statusCode, String status, String statusMsg) {
            this.orderId = orderId;
            this.name = name;
            this.district = district;
            this.type = type;
            this.year = year;
            this.startMonth = startMonth;
            this.count = count;
            this.payment = payment;
            this.createTime = createTime;
            this.statusCode = statusCode;
            this.status = status;
            this.statusMsg = statusMsg;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getStartMonth() {
            return startMonth;
        }

        public void setStartMonth(int startMonth) {
            this.startMonth = startMonth;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getPayment() {
            return payment;
        }

        public void setPayment(String payment) {
            this.payment = payment;
        }

        public String getActualPayment() {
            return actualPayment;
        }

        public void setActualPayment(String actualPayment) {
            this.actualPayment = actualPayment;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatusMsg() {
            return statusMsg;
        }

        public void setStatusMsg(String statusMsg) {
            this.statusMsg = statusMsg;
        }

        /** 服务器的 status_msg 是状态记录列表，取最后一条的文字 */
        @JsonProperty("status_msg")
        void setStatusMsgs(List<OrderStatusMsg> msgs) {
            // Keeps only the last record's msg; e.g. two records whose msg are "submitted" and
            // "paid" leave statusMsg as "paid". A null or empty list sets it to null, which also
            // clears any earlier value.
            this.statusMsg = msgs == null || msgs.isEmpty() ? null : msgs.get(msgs.size() - 1).msg;
        }
    }
}
