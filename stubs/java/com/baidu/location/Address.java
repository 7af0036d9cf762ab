// Stand-in for the Baidu location SDK (outside SDK that can't be had here): the postal
// address of a fix (reverse geocoded), as far as the place setting gives it.
package com.baidu.location;

public class Address {

    public final String province;
    public final String city;
    public final String district;
    public final String street;
    /** 完整地址。 */
    public final String address;

    Address(String province, String city, String district, String street, String address) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.address = address;
    }
}
