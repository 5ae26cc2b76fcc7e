/*
 * Sets up process-wide state at app start: it records the running instance for static access,
 * starts listening for push notifications, takes a partial wake lock so the CPU keeps running with
 * the screen off, and asks the helpers to keep Wi-Fi awake.
 */
package com.jalvolin.carsystem;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import com.jalvolin.carsystem.utils.Helpers;

import me.pushy.sdk.Pushy;

public class ACRApplication extends Application {

    private static ACRApplication singleton;

    public static ACRApplication getInstance() {
        return singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first in onCreate, so getInstance returns null until the application object has
        // been created.
        singleton = this;

        //Start listening for push notifications.
        Pushy.listen(this);

        //Get the power manager.
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ACRApplication");
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        Helpers.setWifiNeverSleep(this);
        Helpers.keepWiFiOn(this, true);
    }

}
