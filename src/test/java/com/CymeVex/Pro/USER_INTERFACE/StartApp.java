/*
 * Uses the city system property as the stored city when given and waits for MainActivity to show
 * both the weather and the forecast. It then prints each main-screen text on its own line, today's
 * forecast times in the device time format and the later days' weekday abbreviations.
 */
package com.CymeVex.Pro.USER_INTERFACE;

import android.widget.TextView;

import com.weatherchannelpro.com.WeatherCache;
import com.weatherchannelpro.com.WeatherData;

import org.junit.Test;

/**
 * README's start: mvn -q test -Dtest=StartApp [-Dcity=Paris] launches MainActivity against the
 * weather API stand-in and prints the main screen.
 */
public class StartApp extends AppTest {
    @Test
    public void printMainScreen() {
        // The city is stored before start so the first fetch already uses it.
        if (System.getProperty("city") != null)
            prefs("city", System.getProperty("city"));
        MainActivity activity = start();
        StringBuilder screen = new StringBuilder();
        for (TextView text : new TextView[]{activity.cityText, activity.todayDayText, activity.todayDateText,
                activity.temperatureText, activity.descriptionText, activity.windText, activity.pressureText,
                activity.humidityText, activity.sunriseText, activity.sunsetText, activity.lastUpdateText})
            screen.append(text.getText()).append('\n');
        screen.append("TODAY:");
        for (WeatherData forecast : WeatherCache.cachedToday)
            screen.append(' ').append(android.text.format.DateFormat.getTimeFormat(app).format(forecast.getDate()));
        screen.append("\nLater days:");
        for (WeatherData day : activity.weeklyItems)
            screen.append(' ').append(new java.text.SimpleDateFormat("EEE").format(day.getDate()));
        System.out.println(screen);
    }
}
