// Stand-in for the Baidu location SDK (outside SDK that can't be had here): receives the
// location fixes of a LocationClient, on the main thread.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
