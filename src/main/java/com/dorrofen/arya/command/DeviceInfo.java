/*
 * Value object nested under the "device" key of the sign-in and registration commands. NON_EMPTY
 * leaves out any field that is null or empty, so only the values that were set reach the server.
 */
package com.dorrofen.arya.command;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 注册/登录时上报的设备信息，序列化为 device {platform, version, mac, id, name}。
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class DeviceInfo {

    /** 平台，如 android */
    @JsonProperty("platform")
    String platform;

    /** 系统版本 */
    @JsonProperty("version")
    String version;

    @JsonProperty("mac")
    String mac;

    /** 设备id */
    @JsonProperty("id")
    String id;

    /** 设备名称 */
    @JsonProperty("name")
    String name;

    /**
     * Jackson uses this no-argument constructor when it builds the object while reading JSON.
     */
    public DeviceInfo() {
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Used for logging; it prints all five fields and shows unset ones as null.
     */
    @Override
    public String toString() {
        return "DeviceInfo{platform='" + platform + "', version='" + version + "', mac='" + mac
                + "', id='" + id + "', name='" + name + "'}";
    }
}
