package com.dorrofen.arya.ui.activity.entry.process.api.bean;

/**
 * Wrapper holding only the educationId, nested as the result of EditEductionResponse.
 */
public class EditEductionBean {

    public String educationId;
}
