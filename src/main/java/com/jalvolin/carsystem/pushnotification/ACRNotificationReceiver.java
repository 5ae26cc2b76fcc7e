/*
 * Forwards each received broadcast intent to PushACRIntentService through startWakefulService.
 */
package com.jalvolin.carsystem.pushnotification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class ACRNotificationReceiver extends WakefulBroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Start the service, keeping the device awake while it is launching.
    ComponentName comp =
      new ComponentName(context.getPackageName(), PushACRIntentService.class.getName());
    // Retargeting the received intent rather than building a new one keeps its action and extras
    // for the service.
    intent.setComponent(comp);
    startWakefulService(context, intent);
  }
}
