/*
 * Registers itself with LocationManager for both GPS and network updates when constructed, and
 * keeps the newest fix either one reports in a single field. getLocation serves that field and
 * fills it from last-known positions while no update has arrived. Permission errors are logged,
 * not thrown, so without permission getLocation gives null.
 */
package com.ralrator.thearchhive.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Follows the device location once location permission is granted. Until a fix arrives,
 * getLocation gives the last known one, from GPS first and then from the network.
 */
public class GPSLocation implements LocationListener {

    private static final String TAG = "GPSLocation";
    /**
     * Minimum time in milliseconds (10 s) and distance in metres asked of each provider between
     * updates.
     */
    private static final long MIN_TIME = 10000;
    private static final float MIN_DISTANCE = 10;

    LocationManager locationManager;
    Location location = null;

    public GPSLocation(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both providers feed the same field, so whichever reports last wins, even a network fix
        // that arrives after a GPS one.
        requestUpdates(LocationManager.GPS_PROVIDER);
        requestUpdates(LocationManager.NETWORK_PROVIDER);
    }

    private void requestUpdates(String provider) {
        try {
            // A provider that is off at construction is never registered, even if it is turned on
            // later, because onProviderEnabled does nothing.
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
            }
        } catch (SecurityException ex) {
            Logger.e(TAG, ex);
        }
    }

    public Location getLocation() {
        // Once any fix is held, last-known positions are not consulted again; a fetched last-known
        // value stays until a live update replaces it.
        if (location == null) {
            location = lastKnown(LocationManager.GPS_PROVIDER);
        }
        if (location == null) {
            location = lastKnown(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    private Location lastKnown(String provider) {
        try {
            return locationManager.getLastKnownLocation(provider);
        } catch (SecurityException ex) {
            Logger.e(TAG, ex);
            return null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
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
}
