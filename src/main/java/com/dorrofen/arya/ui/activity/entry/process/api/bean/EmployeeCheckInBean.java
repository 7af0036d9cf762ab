package com.dorrofen.arya.ui.activity.entry.process.api.bean;

import java.io.Serializable;

/**
 * Four String flags, one for each kind of information. It is Serializable, so it can be passed
 * through Java serialization.
 */
public class EmployeeCheckInBean implements Serializable{

    public String personalInfoProvided;
    public String educationProvided;
    public String careerProvided;
    public String idcardInfoProvided;
}
