package com.dorrofen.arya.ui.activity.entry.process.api.bean;

import java.util.List;

/**
 * Groups a leaveCert string with the list of WorkBean career entries.
 */
public class WorkExperienceBean {

    public String leaveCert;
    public List<WorkBean> career;
}
