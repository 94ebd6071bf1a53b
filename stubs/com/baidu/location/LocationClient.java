/*
 * Stand-in for the Baidu location SDK's LocationClient (a location service, not rebuilt): it hands
 * on to Android's LocationManager (GPS and network providers) and passes each fix to the listeners.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager locationManager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private boolean started;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Listeners get only the type, latitude and longitude, always typed as a GPS or
            // network fix; the Baidu SDK also fills address, accuracy and time and reports failure
            // types, while here a failed fix simply never arrives. The coordinates are Android's
            // raw WGS-84 values, not converted to the SDK's GCJ-02 or BD-09 systems.
            BDLocation bdLocation = new BDLocation();
            bdLocation.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
            bdLocation.setLatitude(location.getLatitude());
            bdLocation.setLongitude(location.getLongitude());
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(bdLocation);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * 向已有的 GPS 和网络定位源请求位置更新，需定位权限
     */
    public void start() {
        List<String> providers = locationManager.getAllProviders();
        String[] wanted = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : wanted) {
            if (providers.contains(provider)) {
                try {
                    // Updates repeat every second until stop(), because this stub takes no
                    // LocationClientOption; no scan interval or one-shot mode can be set.
                    locationManager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
                    started = true;
                } catch (SecurityException e) {
                    // 没有定位权限
                }
            }
        }
    }

    public void stop() {
        locationManager.removeUpdates(locationListener);
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
