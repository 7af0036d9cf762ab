/*
 * Integrity flags read from UserIntegrityResponse.result, each kept as the string the JSON gives.
 */
package com.dorrofen.arya.ui.activity.entry.other.api.bean;

public class UserIntegrityBean {

        public String educationProvided;
        public String careerProvided;
        public String personalInfoProvided;
        public String idcardInfoProvided;
}
