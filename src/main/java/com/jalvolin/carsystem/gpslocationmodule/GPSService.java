package com.jalvolin.carsystem.gpslocationmodule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Listens to the GPS and network providers and sends each fix through GpsLocationChecker.
 */
public class GPSService implements LocationListener {

    private static final long MIN_TIME_MS = 30000;
    private static final float MIN_DISTANCE_M = 10;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private static GPSService instance = null;

    private Context context;
    private LocationManager locationManager;
    private boolean stopAfterFirstFix;

    private GPSService() {
    }

    public static synchronized GPSService getInstance() {
        if (instance == null) {
            instance = new GPSService();
        }
        return instance;
    }

    /**
     * Sends the last known location at once when there is one; then listens for fixes, unless
     * stopAfterFirstFix is set and the last known location was already sent. Callers check the
     * location permission first.
     */
    @SuppressLint("MissingPermission")
    public synchronized void sendLocation(Context parent, boolean stopAfterFirstFix) {
        closeGPS();
        this.context = parent.getApplicationContext();
        this.stopAfterFirstFix = stopAfterFirstFix;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        Location lastKnown = null;
        for (String provider : PROVIDERS) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                    lastKnown = location;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (lastKnown != null) {
            send(lastKnown);
            if (stopAfterFirstFix) {
                return;
            }
        }

        // Callers may run on a thread without a looper, so the updates arrive on the main one.
        for (String provider : PROVIDERS) {
            try {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void closeGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    private void send(Location location) {
        GpsLocationChecker checker = GpsLocationChecker.initInstance(context);
        checker.setGPSLocation(location);
        checker.start();
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        if (locationManager == null) {
            return;
        }
        send(location);
        if (stopAfterFirstFix) {
            closeGPS();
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
}
