/*
 * Shows an ongoing quick-search notification and toggles the quick-search dialog. onCreate posts
 * the notification once, and tapping it sends another start request to this same service. Every
 * start, whether it comes from the main screen or from the notification, lands in onStartCommand,
 * which closes the dialog if it is resumed and opens it otherwise. Destroying the service removes
 * the notification.
 */
package com.melronor.dict.quicksearch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps an ongoing notification and opens or closes the quick-search dialog on each start.
 */
public class QuickSearchService extends Service {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "quick_search";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Quick search",
                NotificationManager.IMPORTANCE_LOW));
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
        PendingIntent tap = PendingIntent.getService(this, 0,
                new Intent(this, QuickSearchService.class), PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_search)
                .setContentTitle("Quick search")
                .setContentText("Tap to open or close the dictionary")
                .setOngoing(true)
                .setContentIntent(tap)
                .build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Relies on the activity's static isResumed and instance; a paused dialog counts as
        // closed, so a start then opens a new one.
        if (QuickSearchActivity.isResumed) {
            QuickSearchActivity.instance.finish();
        } else {
            Intent dialog = new Intent(this, QuickSearchActivity.class);
            // Needed to start an activity from a service context, which has no task of its own.
            dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dialog);
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
    }
}
