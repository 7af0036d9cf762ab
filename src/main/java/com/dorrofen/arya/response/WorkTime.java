/*
 * Holds three hour totals as strings for JSON exchange, with the snake_case key for each field set
 * by @JsonProperty.
 */
package com.dorrofen.arya.response;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 工时统计
 */
public class WorkTime {

    /**
     * 加班时长
     */
    @JsonProperty("overtime_hours")
    String overtimeHours;

    /**
     * 缺勤时长
     */
    @JsonProperty("absence_hours")
    String absenceHours;

    /**
     * 异常时长
     */
    @JsonProperty("abnormal_hours")
    String abnormalHours;

    /**
     * Jackson needs this no-argument constructor to create the object before filling it through
     * setters, because the three-argument constructor has no creator annotation.
     */
    public WorkTime() {
    }

    public WorkTime(String overtimeHours, String absenceHours, String abnormalHours) {
        this.overtimeHours = overtimeHours;
        this.absenceHours = absenceHours;
        this.abnormalHours = abnormalHours;
    }

    public String getOvertimeHours() {
        return overtimeHours;
    }

    public void setOvertimeHours(String overtimeHours) {
        this.overtimeHours = overtimeHours;
    }

    public String getAbsenceHours() {
        return absenceHours;
    }

    public void setAbsenceHours(String absenceHours) {
        this.absenceHours = absenceHours;
    }

    public String getAbnormalHours() {
        return abnormalHours;
    }

    public void setAbnormalHours(String abnormalHours) {
        this.abnormalHours = abnormalHours;
    }

    /**
     * Wraps each value in single quotes and prints null as 'null', so new WorkTime("2", "0", "1")
     * renders as WorkTime{overtimeHours='2', absenceHours='0', abnormalHours='1'}.
     */
    @Override
    public String toString() {
        return "WorkTime{" +
                "overtimeHours='" + overtimeHours + '\'' +
                ", absenceHours='" + absenceHours + '\'' +
                ", abnormalHours='" + abnormalHours + '\'' +
                '}';
    }
}
