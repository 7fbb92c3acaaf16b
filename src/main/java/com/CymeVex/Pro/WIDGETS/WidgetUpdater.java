/*
 * Turns the cached current-weather JSON into three display strings and pushes them to every placed
 * weather widget; the DashClock extension reuses the same reader. When the cache is missing or
 * unreadable nothing is redrawn, so widgets keep their last text.
 */
package com.CymeVex.Pro.WIDGETS;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.CymeVex.Pro.R;
import com.weatherchannelpro.com.UnitConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetUpdater {
    /**
     * City, temperature in the chosen unit and description of the cached current weather
     * ("lastToday"), or null when nothing usable is cached.
     */
    static String[] readCachedWeather(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // A missing or malformed reply, or one lacking name, main.temp or a first weather
            // entry, throws JSONException and ends in null.
            JSONObject today = new JSONObject(sp.getString("lastToday", ""));
            return new String[]{today.getString("name"),
                    UnitConverter.getTemperatureText((float) today.getJSONObject("main").getDouble("temp"), sp),
                    today.getJSONArray("weather").getJSONObject(0).getString("description")};
        } catch (JSONException e) {
            return null;
        }
    }

    public static void updateWidgets(Context context) {
        String[] weather = readCachedWeather(context);
        if (weather == null)
            return;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
        views.setTextViewText(R.id.widgetCity, weather[0]);
        views.setTextViewText(R.id.widgetTemperature, weather[1]);
        views.setTextViewText(R.id.widgetDescription, weather[2]);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // One RemoteViews is applied to all WeatherWidgetProvider ids at once; with no widget
        // placed, the id array is empty.
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, WeatherWidgetProvider.class)), views);
    }
}
