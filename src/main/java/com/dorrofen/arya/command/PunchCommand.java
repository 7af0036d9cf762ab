/*
 * Clock-in request bound to a session, in one of two modes: type 1 sends a longitude and latitude,
 * type 2 sends a beacon id. Class-level NON_EMPTY inclusion drops null or empty strings from the
 * JSON. As a result, when the other mode's fields are left unset, the command carries no keys for
 * that mode. init types the reply as HttpResponse<PunchResult>.
 */
package com.dorrofen.arya.command;

import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.PunchResult;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * 打卡Command
 * <p>
 * 信标，GPS定位打卡
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class PunchCommand extends SessionHttpCommand {
    /**
     * 打卡类型,位置打卡
     */
    public static final int PUNCH_TYPE_LOC = 1;
    /**
     * 打卡类型,信标打卡
     */
    public static final int PUNCH_TYPE_BEACON = 2;
    /**
     * 打卡类型
     */
    @JsonProperty(value = "type")
    int type;
    /**
     * 位置打卡,经度
     */
    @JsonProperty(value = "loc_logitude")
    String locLongitude;
    /**
     * 位置打卡,纬度
     */
    @JsonProperty(value = "loc_latitude")
    String locLatitude;
    /**
     * 信标打卡,信标id
     */
    @JsonProperty(value = "beacon_id")
    String beaconId;

    public PunchCommand() {
        super();
    }

    public PunchCommand(String httpUrl) {
        super(httpUrl);
    }

    @Override
    public void init() {
        setResponseTypeReference(new TypeReference<HttpResponse<PunchResult>>() {
        });
    }

    public int getType() {
        return type;
    }

    /**
     * The value is stored without comparing it to PUNCH_TYPE_LOC or PUNCH_TYPE_BEACON; the default
     * 0 matches neither.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getLocLongitude() {
        return locLongitude;
    }

    /**
     * Coordinates are kept as strings and written under the key loc_logitude, exactly as spelled
     * in the annotation.
     */
    public void setLocLongitude(String locLongitude) {
        this.locLongitude = locLongitude;
    }

    public String getLocLatitude() {
        return locLatitude;
    }

    public void setLocLatitude(String locLatitude) {
        this.locLatitude = locLatitude;
    }

    public String getBeaconId() {
        return beaconId;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    @Override
    public String toString() {
        // Lists all four body fields but not the session header. For example, type 2 with beaconId
        // "b7" gives PunchCommand{type=2, locLongitude='null', locLatitude='null', beaconId='b7'},
        // because unset strings append as null.
        final StringBuffer sb = new StringBuffer("PunchCommand{");
        sb.append("type=").append(type);
        sb.append(", locLongitude='").append(locLongitude).append('\'');
        sb.append(", locLatitude='").append(locLatitude).append('\'');
        sb.append(", beaconId='").append(beaconId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
