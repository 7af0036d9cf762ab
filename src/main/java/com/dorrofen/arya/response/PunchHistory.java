/*
 * Deserializes the punch history array into a list with one PunchHistoryItem per clock-in, each
 * holding a millisecond timestamp and two integer codes for status and type.
 */
package com.dorrofen.arya.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 打卡记录，JSON 为数组。
 */
public class PunchHistory extends ArrayList<PunchHistory.PunchHistoryItem> {

    /**
     * 一次打卡：时间（毫秒）、状态、类型（1 位置，2 信标）。
     */
    public static class PunchHistoryItem implements Serializable {

        /**
         * All three fields are primitives, so any key missing from an element reads as 0 instead
         * of failing.
         */
        @JsonProperty("timestamp")
        long timestamp;

        @JsonProperty("status")
        int status;

        @JsonProperty("type")
        int type;

        public PunchHistoryItem() {
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
