/*
 * A LocationListener whose callbacks all do nothing, so registering it receives updates without
 * acting on them. None of its methods read or change its listening, available and stale flags.
 */
package com.pro.app.compass;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class SilentLocationListener implements LocationListener {

    boolean listening = false;
    boolean available = false;
    boolean stale = false;
    Context context;

    public SilentLocationListener(Context context) {
        super();

        this.context = context;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }


    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
