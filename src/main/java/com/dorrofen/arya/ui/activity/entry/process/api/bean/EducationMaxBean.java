package com.dorrofen.arya.ui.activity.entry.process.api.bean;

/**
 * One education record; every field, including the start and end times, is a String.
 */
public class EducationMaxBean {

    public String educationId;
    public String education;
    public String school;
    public String majorCode;
    public String major;
    public String startTime;
    public String endTime;
    /**
     * Holds a URL, while the edit call in ProcessModuleMgr takes a local certPath.
     */
    public String educationCertUrl;
}
