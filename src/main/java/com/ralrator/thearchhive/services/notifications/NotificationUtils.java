/*
 * Builds and posts one notification per message and can cancel all of the app's notifications at
 * once. On Android 8.0 and above it creates the channel before building, as the channel
 * constructor of the builder requires; older versions use the plain builder. Each notification
 * carries a PendingIntent wrapping the caller's intent and is dismissed when tapped.
 */
package com.ralrator.thearchhive.services.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralrator.thearchhive.R;

/**
 * Posts the push notifications; tapping one starts the intent it was given.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "messages";

    Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    public void showNotificationMessage(String title, String message, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each message gets its own id, so a new one does not replace the one before.
        int id = (int) System.currentTimeMillis();
        // Using the id as request code keeps each PendingIntent separate, so FLAG_UPDATE_CURRENT
        // does not overwrite an earlier notification's extras; FLAG_IMMUTABLE stops the receiver
        // from altering the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing channel on each message only refreshes its name; its
            // importance stays as first set.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(id, builder.build());
    }

    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, not only those from
        // showNotificationMessage.
        manager.cancelAll();
    }
}
