/*
 * Posts a notification built from the title and summary extras of one broadcast action. It records
 * a boolean status from a second action in a static flag that getSystemLanguageEnabled exposes.
 * onReceive dispatches on the intent action. On Android O and later it creates the notification
 * channel on first use before posting, while older releases instead set maximum priority on the
 * notification itself.
 */
package com.norletor.commonsettings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class NotificationFromProvidersReceiver extends BroadcastReceiver {
  /**
   * Shared by every instance of the receiver; it stays false until a SystemLanguageEnabled
   * broadcast arrives, and such a broadcast without the status extra sets it back to false.
   */
  private static boolean systemLanguageEnabled;
  
  public static boolean getSystemLanguageEnabled() {
    return systemLanguageEnabled;
  }
  
  private void ensureNotificationChannel(Context context, NotificationManager manager) {
    // The channel is created only when it is missing, so later calls leave an existing channel
    // alone; importance is raised to high before creation, so the channel is registered with that
    // level.
    if (manager.getNotificationChannel("commonsettings.ink_to_text_languages") == null) {
      String name = context.getString(R.string.notification_channel_name);
      String description = context.getString(R.string.notification_channel_name);
      NotificationChannel notificationChannel = new NotificationChannel("commonsettings.ink_to_text_languages", name, NotificationManager.IMPORTANCE_DEFAULT);
      notificationChannel.setDescription(description);
      notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
      manager.createNotificationChannel(notificationChannel);
    } 
  }
  
  public void onReceive(Context context, Intent intent) {
    if ("com.norletor.intent.action.NotificationReceiver".equals(intent.getAction())) {
      String title = intent.getStringExtra("title");
      String summary = intent.getStringExtra("summary");
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("Notification title ");
      stringBuilder.append(title);
      stringBuilder.append("  summary ");
      stringBuilder.append(summary);
      // A missing extra shows up in the log as the text null, because StringBuilder appends a null
      // string that way.
      Log.d("NotificationFromProvidersReceiver", stringBuilder.toString());
      // Nothing is posted unless both extras are non-empty; for example, a title with an empty
      // summary is only logged.
      if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(summary)) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = (new Notification.Builder(context)).setSmallIcon(R.drawable.ic_device_information).setContentTitle(title).setContentText(summary);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          ensureNotificationChannel(context, notificationManager);
          builder.setChannelId("commonsettings.ink_to_text_languages");
        } 
        else {
          builder.setPriority(Notification.PRIORITY_MAX);
        } 
        // The fixed id 1 means each new notification replaces the one posted before it.
        notificationManager.notify(1, builder.build());
      } 
    } else if ("com.norletor.intent.action.SystemLanguageEnabled".equals(intent.getAction())) {
      systemLanguageEnabled = intent.getBooleanExtra("status", false);
    } 
  }
}
