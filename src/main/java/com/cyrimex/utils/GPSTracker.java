package com.cyrimex.utils;

import android.content.Context;

/**
 * TODO skeleton
 */
public class GPSTracker {

    private Context context;

    public GPSTracker(Context context) {
        this.context = context;
    }

    public boolean canGetLocation() {
        return false;
    }

    public double getLatitude() {
        return 0;
    }

    public double getLongitude() {
        return 0;
    }
}
