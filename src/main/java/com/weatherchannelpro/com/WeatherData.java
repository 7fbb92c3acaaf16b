/*
 * A mutable holder for one reading, filled field by field through setters and read by the adapter,
 * the graph and the converters. Numbers such as temperature, wind and pressure are kept as the
 * API's strings and parsed by whoever reads them. Date, sunrise and sunset are parsed on the way
 * in. The nested WindDirection turns the optional wind degree into a compass point, a localized
 * name and an arrow.
 */
package com.weatherchannelpro.com;

import android.content.Context;

import com.CymeVex.Pro.R;

import java.util.Calendar;
import java.util.Date;

/**
 * One current or forecast reading as the API gives it: numbers stay strings, and sunrise, sunset
 * and date come in as Unix seconds.
 */
public class WeatherData {
    private String city;
    private String country;
    private Date date;
    private String temperature;
    private String description;
    private String wind;
    private Double windDirectionDegree;
    private String pressure;
    private String humidity;
    private String rain;
    private String id;
    /**
     * A drawable resource id, which ForecastAdapter sets as the row icon's background.
     */
    private int icon;
    private Date sunrise;
    private Date sunset;

    /**
     * The 16 compass points clockwise from north, as the API's degrees name them.
     */
    public enum WindDirection {
        /**
         * Declaration order is the index into both string arrays and into byDegree's result, so
         * the points must not be reordered.
         */
        NORTH, NORTH_NORTH_EAST, NORTH_EAST, EAST_NORTH_EAST,
        EAST, EAST_SOUTH_EAST, SOUTH_EAST, SOUTH_SOUTH_EAST,
        SOUTH, SOUTH_SOUTH_WEST, SOUTH_WEST, WEST_SOUTH_WEST,
        WEST, WEST_NORTH_WEST, NORTH_WEST, NORTH_NORTH_WEST;

        /**
         * Rounds the degrees to the nearest of `divisions` points (16, 8 or 4), e.g. 110 gives EAST
         * with 8 and EAST_SOUTH_EAST with 16.
         */
        public static WindDirection byDegree(double degree, int divisions) {
            // 16 gives step 1, 8 gives step 2 and 4 gives step 4, so coarser divisions pick every
            // second or fourth point.
            int step = 16 / divisions;
            // Negative degrees are normalised first: -30 becomes 330, and 330 / 22.5 = 14.67
            // rounds to 15, NORTH_NORTH_WEST. The final % sends a round-up past the last point
            // back to north: 355 with 4 divisions rounds to 4 and becomes 0.
            int point = (int) Math.round(((degree % 360 + 360) % 360) / (360.0 / divisions)) % divisions;
            return values()[point * step];
        }

        public String getLocalizedString(Context context) {
            return context.getResources().getStringArray(R.array.windDirections)[ordinal()];
        }

        /**
         * The arrow points where the wind blows to; it comes from this direction.
         */
        public String getArrow(Context context) {
            // Neighbouring points share one entry, at index 0 to 7; NORTH and NORTH_NORTH_EAST
            // both use 0.
            return context.getResources().getStringArray(R.array.windDirectionArrows)[ordinal() / 2];
        }
    }

    private static Date fromUnixSeconds(String seconds) {
        // Seconds times 1000 gives epoch milliseconds; a non-numeric string throws
        // NumberFormatException.
        return new Date(Long.parseLong(seconds) * 1000);
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = fromUnixSeconds(date);
    }

    /**
     * Whole calendar days from the given day to this reading's day; 0 on the same day.
     */
    public long getNumDaysFrom(Date from) {
        Calendar start = Calendar.getInstance();
        start.setTime(from);
        Calendar end = Calendar.getInstance();
        end.setTime(date);
        // Both ends are moved to noon, so the difference stays close to a whole number of days
        // even across a daylight-saving change. Rounding absorbs a 23- or 25-hour day and any
        // leftover seconds. E.g. 23:00 on one day to 01:00 the next gives 1.
        for (Calendar day : new Calendar[]{start, end}) {
            day.set(Calendar.HOUR_OF_DAY, 12);
            day.set(Calendar.MINUTE, 0);
        }
        return Math.round((end.getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public void setWindDirectionDegree(Double windDirectionDegree) {
        this.windDirectionDegree = windDirectionDegree;
    }

    public boolean isWindDirectionAvailable() {
        return windDirectionDegree != null;
    }

    public WindDirection getWindDirection() {
        return getWindDirection(16);
    }

    public WindDirection getWindDirection(int divisions) {
        // Call only when isWindDirectionAvailable is true; a null degree cannot be unboxed into
        // byDegree's double and throws NullPointerException.
        return WindDirection.byDegree(windDirectionDegree, divisions);
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getRain() {
        return rain;
    }

    public void setRain(String rain) {
        this.rain = rain;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Date getSunrise() {
        return sunrise;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = fromUnixSeconds(sunrise);
    }

    public Date getSunset() {
        return sunset;
    }

    public void setSunset(String sunset) {
        this.sunset = fromUnixSeconds(sunset);
    }
}
