/*
 * Schedules itself as a repeating broadcast. On each firing while a network is connected, it
 * downloads the current weather and the forecast for the stored city on a worker thread. Only when
 * both replies carry "cod" 200 are they written to "lastToday" and "lastLongterm". After that
 * write, the update stamp, the home-screen widgets and DashClock are refreshed from that cache.
 * goAsync keeps the broadcast alive until the worker calls finish.
 */
package com.CymeVex.Pro.USER_INTERFACE;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.CymeVex.Pro.WIDGETS.DashClockWeatherExtension;
import com.CymeVex.Pro.WIDGETS.WidgetUpdater;
import com.weatherchannelpro.com.WeatherTask;

import org.json.JSONObject;

/**
 * Refreshes the cached weather of the stored city in the background, every "refreshInterval"
 * minutes.
 */
public class AlarmReceiver extends BroadcastReceiver {
    public static void setRecurringAlarm(Context context) {
        // "refreshInterval" holds minutes as text; the default "60" gives 60 × 60000 = 3,600,000
        // ms.
        long interval = 60000L * Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("refreshInterval", "60"));
        // The request code and target are the same on every call, so a repeated call matches the
        // existing PendingIntent and the new schedule replaces the old one.
        PendingIntent refresh = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, and the first refresh comes one interval
        // after scheduling, not at once.
        alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval,
                interval, refresh);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // When offline, the firing is skipped quietly and the next alarm tries again.
        if (network == null || !network.isConnected())
            return;
        final Context app = context.getApplicationContext();
        // Must be called before onReceive returns; the receiver then stays alive until
        // pending.finish().
        final PendingResult pending = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
                    String query = WeatherTask.cityQuery(app);
                    String today = WeatherTask.request(app, "weather", query);
                    String longterm = WeatherTask.request(app, "forecast", query);
                    // Error replies, such as the 404 for an unknown city, are not cached.
                    if (new JSONObject(today).optInt("cod") == 200 && new JSONObject(longterm).optInt("cod") == 200) {
                        // commit writes synchronously, so the widget and DashClock readers below
                        // already see the new "lastToday".
                        prefs.edit().putString("lastToday", today).putString("lastLongterm", longterm).commit();
                        MainActivity.saveLastUpdate(prefs);
                        WidgetUpdater.updateWidgets(app);
                        DashClockWeatherExtension.updateDashClock(app);
                    }
                } catch (Exception e) {
                    Log.e("AlarmReceiver", "Background refresh failed", e);
                } finally {
                    // Placed in finally so that a failed request or parse still ends the
                    // broadcast.
                    pending.finish();
                }
            }
        }).start();
    }
}
