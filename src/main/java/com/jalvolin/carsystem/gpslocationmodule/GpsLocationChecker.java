/*
 * Keeps the latest location fix and, when run, posts it to the gateway with the auth token read
 * from ACRCarSystemSettings. Callers call initInstance with a Context, store fixes with
 * setGPSLocation, then run the checker; run sends nothing without a Context, a connection or a
 * fix.
 */
package com.jalvolin.carsystem.gpslocationmodule;

import android.content.Context;
import android.location.Location;

import com.jalvolin.carsystem.gateway.Gateway;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;
import com.jalvolin.carsystem.utils.Helpers;

public class GpsLocationChecker extends Thread implements Runnable{

  private static GpsLocationChecker instance = null;
  private Location m_location;
  private Context context = null;

  private GpsLocationChecker () {}

  private GpsLocationChecker(Context parent) {
    context = parent;
  }

  public static GpsLocationChecker initInstance(Context parent) {
    // Clearing instance first makes the check below always true, so each call returns a new
    // checker holding no earlier fix.
    instance = null;
    if (instance == null || instance.context == null) {
      instance = new GpsLocationChecker(parent);
    }
    return instance;
  }

  public static GpsLocationChecker getInstance() {
    if (instance == null) {
      // A checker made here has no Context, so its run sends nothing.
      instance = new GpsLocationChecker();
    }
    return instance;
  }

  public void setGPSLocation(Location loc) {
    this.m_location = loc;
  }

  /**
   * Sends the last known location to the gateway when the phone is connected.
   */
  @Override
  public void run() {
    if (context != null && Helpers.isPhoneConnected(context)) {
      try {
        if (m_location != null) {
          String latitude = String.valueOf(m_location.getLatitude());
          String longitude = String.valueOf(m_location.getLongitude());
          String apiToken =
            ACRCarSystemSettings.getInstance().get(context, "authtoken");
          Gateway.updateGpsLocation(apiToken, latitude, longitude);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

}
