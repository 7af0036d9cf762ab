// Stand-in for the Baidu location SDK (outside SDK that can't be had here): one location
// fix: coordinates, coordinate type, and the address when the option asked for it.
package com.baidu.location;

/**
 * Unlike the SDK's BDLocation, this stub has no getLatitude or getLongitude, only getAddress.
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String coorType;
    private final Address address;

    BDLocation(double latitude, double longitude, String coorType, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.coorType = coorType;
        this.address = address;
    }

    /** 地址；选项没有要求地址时为 null。 */
    public Address getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "BDLocation[" + latitude + "," + longitude + " " + coorType
                + (address == null ? "" : " " + address.address) + "]";
    }
}
