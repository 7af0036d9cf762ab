package com.dorrofen.arya.ui.activity.entry.process.api.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Company details with every value held as text or a list of text. It implements Serializable, so
 * it can be passed through Java serialization; the list assigned to img must then be serializable
 * too.
 */
public class EmployeInfoBean implements Serializable {

    public String corpName;
    public String logo;
    public String tele;
    public String corpId;
    public String address;
    public String checkinCode;
    public String corpProfile;
    public List<String> img;
    /**
     * Latitude and longitude are Strings, so callers must parse them before any numeric use.
     */
    public String latitude;
    public String longitude;
    public String permission;
}
