package com.jalvolin.carsystem.gpslocationmodule;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs from login to logout so the app keeps reporting its location; stopping it closes the GPS.
 */
public class LocationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        GPSService.getInstance().closeGPS();
        super.onDestroy();
    }
}
