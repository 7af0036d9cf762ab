/*
 * Event posted by BaseInfoActivity after a successful save, with only personal set to "1".
 */
package com.dorrofen.arya.ui.activity.entry.other.api.bean;

public class PersonalInfoEditRefreshResponse {

    public String idcard;
    public String career;
    public String education;
    public String personal;
}
