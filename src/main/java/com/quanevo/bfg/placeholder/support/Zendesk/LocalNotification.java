/*
 * Posts a notification when its broadcast arrives, showing the intent's "message" extra under the
 * app name; tapping it opens ZendeskActivity and dismisses the notification.
 */
package com.quanevo.bfg.placeholder.support.Zendesk;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.quanevo.bfg.placeholder.support.Zendesk.ui.ZendeskActivity;
import com.quanevo.cc5.R;

public class LocalNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "message" extra gives empty text.
        String message = intent.getExtras().getString("message", "");

        Intent notificationIntent = new Intent(context, ZendeskActivity.class);
        // A fixed id, so each new notification replaces the one still shown.
        int NOTIFY_ID = 0;

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        // On Android 8.0 and later the notification shows only if a channel with this id exists.
        String CHANNEL_ID = "main_channel";
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_date_24dp)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationManagerCompat.from(context).notify(NOTIFY_ID, notification);
    }
}
