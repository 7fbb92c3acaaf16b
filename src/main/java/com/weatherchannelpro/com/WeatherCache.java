/*
 * Static state shared by the screens and refilled by whatever parses a reply. Also holds date
 * helpers that format the current moment in the default locale, and a reducer that keeps one
 * forecast entry per calendar day.
 */
package com.weatherchannelpro.com;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * What the screens share of the last parse: today's and tomorrow's forecasts and today's sunrise
 * and sunset.
 */
public class WeatherCache {
    public static final ArrayList<WeatherData> cachedToday = new ArrayList<>();
    public static final ArrayList<WeatherData> cachedTomorrow = new ArrayList<>();
    public static String sunriseTime = "";
    public static String sunsetTime = "";

    public static String getDateText() {
        return new SimpleDateFormat("MMMM dd,yyyy").format(new Date());
    }

    public static String getDayName() {
        return new SimpleDateFormat("EEEE").format(new Date());
    }

    /**
     * One entry a day, in date order: the day's entry nearest to noon.
     */
    public static ArrayList<WeatherData> buildWeeklySummaries(List<WeatherData> forecasts) {
        TreeMap<Integer, WeatherData> days = new TreeMap<>();
        Calendar calendar = Calendar.getInstance();
        for (WeatherData forecast : forecasts) {
            calendar.setTime(forecast.getDate());
            // Year × 1000 plus the day of year keeps keys unique and sorted, since a day of year
            // never exceeds 366. The TreeMap then yields the days in date order.
            int day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
            WeatherData chosen = days.get(day);
            // The comparison is strictly less, so on a tie the entry seen first stays: 09:00 and
            // 15:00 are both 180 minutes from noon.
            if (chosen == null || distanceFromNoon(forecast) < distanceFromNoon(chosen))
                days.put(day, forecast);
        }
        return new ArrayList<>(days.values());
    }

    private static int distanceFromNoon(WeatherData forecast) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(forecast.getDate());
        // Minutes from 12:00 in the default time zone, e.g. 14:30 gives |870 − 720| = 150.
        return Math.abs(calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE) - 720);
    }
}
