package com.jalvolin.carsystem.gpslocationmodule;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Reports the device location to the gateway.
 */
public class GPSUtils {

    /**
     * Reports the current location once.
     */
    public static void sendCurrentLocation(Context context) {
        sendCurrentLocation(context, true);
    }

    /**
     * Reports the current location; with stopAfterFirstFix false every later fix is reported too,
     * until GPSService.closeGPS. Without a location permission nothing is sent.
     */
    public static void sendCurrentLocation(Context context, boolean stopAfterFirstFix) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        GPSService.getInstance().sendLocation(context, stopAfterFirstFix);
    }
}
