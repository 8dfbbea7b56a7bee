package com.cyrimex.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's position once, at construction, from Android's LocationManager: the last
 * known fix of the network provider, else of the GPS provider. The callers ask for the location
 * permission before they build it.
 */
public class GPSTracker {

    private Context context;
    private boolean canGetLocation = false;
    private double latitude, longitude;

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    private void getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        canGetLocation = isNetworkEnabled || isGPSEnabled;

        Location location = null;
        try {
            if (isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            // Before Android 12 the GPS provider needs the fine permission, and only the coarse
            // one may be granted.
            if (location == null && isGPSEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (SecurityException e) {
            Debug.e("GPSTracker", e.getMessage());
        }
        // Without a fix both stay 0, which the callers read as no position.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
