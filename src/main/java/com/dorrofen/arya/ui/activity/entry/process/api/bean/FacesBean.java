package com.dorrofen.arya.ui.activity.entry.process.api.bean;

/**
 * Holds one id string; DetectResponse keeps a list of these.
 */
public class FacesBean {

    public String id;
}
