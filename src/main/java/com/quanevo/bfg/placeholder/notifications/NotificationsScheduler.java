/*
 * Keeps a single alarm. Leaving the game sets it for one day later, and coming back cancels it, so
 * the notification appears only after a full day away.
 */
package com.quanevo.bfg.placeholder.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.billing.ActivityObserver;
import com.quanevo.bfg.placeholder.support.Zendesk.LocalNotification;
import com.quanevo.cc5.R;

/** Schedules the game's local notification while the game is in the background. */
public class NotificationsScheduler extends ActivityObserver {
    @Override
    public void onStart() {
        // The intent built here matches the one set in onStop, so cancel finds and removes that
        // alarm.
        getAlarmManager().cancel(getNotificationIntent());
    }

    @Override
    public void onStop() {
        // RTC_WAKEUP wakes the device at that wall-clock time. Setting an equal PendingIntent
        // again replaces the earlier alarm, so only one is ever pending.
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, getNotificationIntent());
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) GameActivity.getGameActivity().getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent getNotificationIntent() {
        Context context = GameActivity.getGameActivity();
        Intent intent = new Intent(context, LocalNotification.class)
                .putExtra("message", context.getString(R.string.notification_message));
        // Request code 0 and the same target give every call the same PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes its message extra.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
