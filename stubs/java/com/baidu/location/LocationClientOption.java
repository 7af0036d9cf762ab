// Stand-in for the Baidu location SDK (outside SDK that can't be had here): the options of
// a LocationClient.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /**
         * Only the high-accuracy mode exists here; the Baidu SDK's enum also has Battery_Saving
         * and Device_Sensors.
         */
        Hight_Accuracy
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan = 0;
    boolean needAddress = false;
    boolean openGps = false;
    boolean locationNotify = false;
    boolean ignoreKillProcess = true;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    /** 坐标系，如 "gcj02"、"bd09ll"。 */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** 连续定位间隔（毫秒）；小于 1000 时只在 requestLocation 时定位一次。 */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }
}
