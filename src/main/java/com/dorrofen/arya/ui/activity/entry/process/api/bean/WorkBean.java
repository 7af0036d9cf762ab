package com.dorrofen.arya.ui.activity.entry.process.api.bean;

/**
 * One work-history entry; careerId is the value that careerDelete and careerEdit take.
 */
public class WorkBean {

    public String corpName;
    public String position;
    public String careerId;

    public String checkinTime;
    public String leaveTime;
}
