/*
 * Shows one alarm-style notification and plays a loud alert sound. requestNewNotification posts
 * under a fixed id, so each new notification replaces the shown one and clearCurrentNotification
 * removes it; soundAlarm raises the ring volume to maximum, plays the default notification sound,
 * waits for it to stop and restores the earlier volume.
 */
package com.jalvolin.carsystem.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.activities.RequestsActivity;
import com.jalvolin.carsystem.controllers.LogOperationController;

public class NotificationHelper {

  /**
   * Both notify and cancel use this id, so at most one notification from this class shows at a
   * time.
   */
  private static final int DEFAULT_NOTIF_ID = 100;

  public static void requestNewNotification(Context context,String titleString, String contentToDisplay){

    // Open the requests screen on notification click when no operation items exist.
    Intent resultIntent = new Intent();
    // If operation items exist the intent stays empty and names no activity.
    if(!LogOperationController.getInstance().existsOpItems()){
      resultIntent = new Intent(context, RequestsActivity.class);
    }
    // Request code 1 with FLAG_UPDATE_CURRENT keeps a matching earlier PendingIntent but replaces
    // its extras with this intent's.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationCompat.Builder mBuilder = generateBuilder(context, titleString, contentToDisplay);
    // Maximum priority and alarm category.
    mBuilder.setPriority(Notification.PRIORITY_MAX).setCategory(Notification.CATEGORY_ALARM).setStyle(
      new NotificationCompat.BigTextStyle().bigText(contentToDisplay));
    mBuilder.setContentIntent(pendingIntent);

    NotificationManager mNotificationManager = (NotificationManager)
      context.getSystemService(Context.NOTIFICATION_SERVICE);
    // The fixed id allows the notification to be cleared later on.
    mNotificationManager.notify(DEFAULT_NOTIF_ID, mBuilder.build());
  }

  public static void clearCurrentNotification(Context context){
    ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE))
      .cancel(DEFAULT_NOTIF_ID);
  }

  private static NotificationCompat.Builder generateBuilder(Context context,String titleString, String content){
    // The vibrate array alternates off and on times starting with off, so five 1000 ms entries
    // give wait, buzz, wait, buzz, wait of 1 s each; the red light blinks 3 s on, 3 s off;
    // auto-cancel removes the notification when tapped.
    return new NotificationCompat.Builder(context)
      .setSmallIcon(R.mipmap.car_general_icon)
      .setContentTitle(titleString)
      .setContentText(content).setTicker(content)
      .setAutoCancel(true)
      .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
      .setLights(Color.RED, 3000, 3000)
      .setDefaults(Notification.DEFAULT_ALL);
  }

  public static void soundAlarm(Context context) {
    try {
      AudioManager audio_manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      // Saved so the ring volume can be put back after the sound ends.
      int currentVolume = audio_manager.getStreamVolume( AudioManager.STREAM_RING );
      // Flag 0 changes the volume with no on-screen slider or feedback sound.
      audio_manager.setStreamVolume( AudioManager.STREAM_RING,
        audio_manager.getStreamMaxVolume( AudioManager.STREAM_RING ), 0 );

      Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
      r.play();

      // Spins on the calling thread until playback stops, so the method blocks for the whole
      // sound.
      while(r.isPlaying()){}

      audio_manager.setStreamVolume( AudioManager.STREAM_RING, currentVolume, 0 );
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
