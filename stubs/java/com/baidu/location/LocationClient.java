// Stand-in for the Baidu location SDK (outside SDK that can't be had here): there is no
// positioning here; the device "is" at the place named in the setting baidu_location.properties
// (UTF-8, read with the class loader from stubs/resources: latitude, longitude, province, city,
// district, street, address). requestLocation() on a started client delivers one fix to every
// registered listener on the main thread (a client stopped before then delivers nothing); with a
// scan span of at least 1000 ms the fixes repeat until stop(). The address is included only when
// the option asks for it.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {

    private static final String TAG = "LocationClient";
    private static final String PLACE_FILE = "baidu_location.properties";


    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;
    /** 每次 start/stop 加一，使过期的定位任务失效。 */
    private int session = 0;

    /** context：这里定位不需要它（没有定位服务可连）。 */
    public LocationClient(Context context) {
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        session++;
        if (option.scanSpan >= 1000) {
            schedule(session, option.scanSpan);
        }
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        started = false;
        session++;
    }

    /** 请求一次定位；客户端未 start 时忽略。 */
    public synchronized void requestLocation() {
        // Returns nothing here, whereas the SDK's requestLocation returns an int result code.
        if (!started) {
            Log.w(TAG, "requestLocation ignored: client not started");
            return;
        }
        final int current = session;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(current, false);
            }
        });
    }

    private void schedule(final int current, int delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                deliver(current, true);
            }
        }, delayMs);
    }

    private void deliver(int current, boolean periodic) {
        List<BDLocationListener> targets;
        BDLocation location;
        synchronized (this) {
            if (!started || current != session) {
                return;
            }
            location = locate();
            targets = new ArrayList<BDLocationListener>(listeners);
            if (periodic) {
                schedule(current, option.scanSpan);
            }
        }
        Log.i(TAG, "location " + location);
        for (BDLocationListener listener : targets) {
            listener.onReceiveLocation(location);
        }
    }

    /**
     * The fixed place is read from the file on every fix, so repeated fixes never move. coorType
     * is only copied as a label, with no conversion between coordinate systems, unlike real SDK
     * positioning.
     */
    private BDLocation locate() {
        Properties place = loadPlace();
        double latitude = parse(place.getProperty("latitude"));
        double longitude = parse(place.getProperty("longitude"));
        Address address = null;
        if (option.needAddress) {
            address = new Address(place.getProperty("province", ""), place.getProperty("city", ""),
                    place.getProperty("district", ""), place.getProperty("street", ""),
                    place.getProperty("address", ""));
        }
        return new BDLocation(latitude, longitude, option.coorType, address);
    }

    private static double parse(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Properties loadPlace() {
        Properties props = new Properties();
        ClassLoader loader = LocationClient.class.getClassLoader();
        InputStream in = loader == null ? null : loader.getResourceAsStream(PLACE_FILE);
        if (in == null) {
            Log.w(TAG, PLACE_FILE + " not found on the class path; the fix has no place");
            return props;
        }
        try {
            Reader reader = new InputStreamReader(in, "UTF-8");
            try {
                props.load(reader);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + PLACE_FILE + ": " + e);
        }
        for (String name : props.stringPropertyNames()) {
            props.setProperty(name, props.getProperty(name).trim());
        }
        return props;
    }
}
