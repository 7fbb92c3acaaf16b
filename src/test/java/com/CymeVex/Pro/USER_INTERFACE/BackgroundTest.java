/*
 * Checks what the app shows outside the main screen: the foreground notification service, the
 * home-screen widget, the DashClock extension and the hourly refresh alarm. Each test compares
 * those with weather that a MainActivity start or an alarm run fetched from the local server. The
 * widget and DashClock tests read data that the start left in preferences. The alarm test starts
 * no activity and fires the scheduled PendingIntent itself.
 */
package com.CymeVex.Pro.USER_INTERFACE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.CymeVex.Pro.NOTIFICATION.WeatherChannelProService;
import com.CymeVex.Pro.R;
import com.CymeVex.Pro.WIDGETS.DashClockWeatherExtension;
import com.CymeVex.Pro.WIDGETS.WeatherWidgetProvider;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.atomic.AtomicReference;

public class BackgroundTest extends AppTest {
    @Test
    public void forecastStartsOngoingNotificationWithCityAndTemperature() {
        MainActivity activity = start();
        Intent started = null;
        // Drains the queue of started services and keeps the last one, which is expected to be the
        // notification service.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; )
            started = next;
        assertEquals(WeatherChannelProService.class.getName(), started.getComponent().getClassName());
        // Builds the service with the captured intent and delivers one start command with flags 0
        // and start id 1.
        WeatherChannelProService service = Robolectric.buildService(WeatherChannelProService.class, started)
                .create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The server's London record yields the city with its country code as the title.
        assertEquals("London, GB", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(activity.temperatureText.getText().toString(), notification.extras.getString(Notification.EXTRA_TEXT));
        // Tests the ongoing bit, so the notification can't be swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    private int widget() {
        // Registers a widget instance for the provider and returns its id for later lookups.
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);
    }

    private String widgetText(int widget, int id) {
        // Robolectric inflates the widget's current RemoteViews, so the text reflects the last
        // update the provider pushed.
        View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetShowsCachedCityAndTemperature() {
        // The unit is set before start so the widget's and the screen's temperature texts use the
        // same unit.
        prefs("unit", "°C");
        // The widget exists before the fetch, so the update that follows the fetch reaches it.
        int widget = widget();
        MainActivity activity = start();
        assertEquals("London", widgetText(widget, R.id.widgetCity));
        assertEquals(activity.temperatureText.getText().toString(), widgetText(widget, R.id.widgetTemperature));
    }

    @Test
    public void dashClockHostReceivesCachedWeather() throws Exception {
        start();
        DashClockWeatherExtension extension = Robolectric.buildService(DashClockWeatherExtension.class).create().get();
        AtomicReference<ExtensionData> published = new AtomicReference<>();
        // Binds through the AIDL stub and registers a host that only records published data; the
        // other host callbacks are left empty.
        IExtension.Stub.asInterface(extension.onBind(new Intent())).onInitialize(new IExtensionHost.Stub() {
            @Override
            public void publishUpdate(ExtensionData data) {
                published.set(data);
            }

            @Override
            public void addWatchContentUris(String[] uris) {
            }

            @Override
            public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {
            }

            @Override
            public void removeAllWatchContentUris() {
            }
        }, false);
        // The assertions straight after expect publishUpdate to have happened during this call.
        DashClockWeatherExtension.updateDashClock(app);
        assertTrue(published.get().expandedTitle().endsWith(" London"));
        assertEquals("light rain", published.get().expandedBody());
    }

    @Test
    public void recurringAlarmRefreshesCacheAndWidget() throws Exception {
        int widget = widget();
        // Scheduling is checked through the shadow alarm manager, then the PendingIntent is sent
        // directly instead of waiting an hour.
        AlarmReceiver.setRecurringAlarm(app);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        // 3600000 ms is one hour.
        assertEquals(3600000, alarm.getIntervalMs());
        alarm.operation.send();
        // The refresh runs on background threads, so the test waits for the widget instead of
        // asserting at once.
        await(() -> widgetText(widget, R.id.widgetCity).equals("London"));
        assertTrue(pref("lastToday").contains("\"name\":\"London\""));
        // A cnt of 40 is the forecast reply's entry count, showing that the long-term reply was
        // cached too.
        assertTrue(pref("lastLongterm").contains("\"cnt\":40"));
    }
}
