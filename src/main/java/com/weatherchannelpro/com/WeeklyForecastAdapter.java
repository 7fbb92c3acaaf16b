/*
 * Reuses ForecastAdapter's item binding but labels each summary with its abbreviated weekday,
 * formatted in the default locale and time zone.
 */
package com.weatherchannelpro.com;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The weekly strip: one summary a day, named by its weekday.
 */
public class WeeklyForecastAdapter extends ForecastAdapter {
    public WeeklyForecastAdapter(ArrayList<WeatherData> items, Context context) {
        super(items, context);
    }

    @Override
    protected String getTimeText(WeatherData weather) {
        return new SimpleDateFormat("EEE").format(weather.getDate());
    }
}
