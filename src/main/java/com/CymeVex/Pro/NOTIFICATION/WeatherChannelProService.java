/*
 * Builds an ongoing notification from the extras of each start intent, with the city as title and
 * the temperature text as body, and opens MainActivity on tap. On Android O and later it first
 * registers a low-importance channel and then runs the service in the foreground with that
 * notification. Earlier versions just post the notification. Every start reuses NOTIFICATION_ID,
 * so a new start replaces the shown weather instead of adding a second notification.
 */
package com.CymeVex.Pro.NOTIFICATION;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.CymeVex.Pro.R;
import com.CymeVex.Pro.USER_INTERFACE.MainActivity;

/**
 * Keeps the last weather shown in an ongoing notification: the extras key_icon, key_location
 * and key_weather_temp.
 */
public class WeatherChannelProService extends Service {
    /**
     * The channel registration and the O builder must use this same id.
     */
    private static final String CHANNEL_ID = "weather";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering a channel that already exists only updates it, so repeating this on
            // every start adds no second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // A missing key_icon falls back to sunny_1, and missing text extras leave the title or
        // body empty.
        Notification notification = builder
                .setSmallIcon(intent.getIntExtra("key_icon", R.drawable.sunny_1))
                .setContentTitle(intent.getStringExtra("key_location"))
                .setContentText(intent.getStringExtra("key_weather_temp"))
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                        PendingIntent.FLAG_IMMUTABLE))
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForeground(NOTIFICATION_ID, notification);
        else
            manager.notify(NOTIFICATION_ID, notification);
        // After the process is killed, the service is not restarted until the next explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
