/*
 * Bound by Jackson from a punch response. status and points are primitive ints that read as 0 when
 * the response omits them, while target_id stays null.
 */
package com.dorrofen.arya.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 打卡结果：状态、获得的积分、打卡目标（位置/信标）id。
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class PunchResult implements Serializable {

    /**
     * NON_EMPTY on the class applies only when this object is written out as JSON, where a null or
     * empty targetId is dropped.
     */
    @JsonProperty("status")
    int status;

    @JsonProperty("points")
    int points;

    @JsonProperty("target_id")
    String targetId;

    public PunchResult() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
