package com.dorrofen.arya.ui.activity.entry.process.api.bean;

/**
 * Plain holder for a score and final_time, both kept as text.
 */
public class CompareFaceResponse {

    /**
     * A String, so callers must parse it before comparing it numerically.
     */
    public String score;
    public String final_time;

}
