/*
 * Checks, under Robolectric, unit conversion, wind direction rounding and formatting, weekly
 * summary picking, precipitation reading and unit labels. All tests share one default
 * SharedPreferences. Every key written through with() stays visible to each later assertion in the
 * same test, so the order of calls inside a test matters.
 */
package com.weatherchannelpro.com;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.CymeVex.Pro.USER_INTERFACE.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Uses commit, not apply, so the value is stored before the code under test reads it. It
     * returns the same preferences so a call can sit inline.
     */
    private SharedPreferences with(String key, String value) {
        sp.edit().putString(key, value).commit();
        return sp;
    }

    private static WeatherData at(String seconds) {
        WeatherData weather = new WeatherData();
        weather.setDate(seconds);
        return weather;
    }

    @Test
    public void unitsConvertFromKelvinMetersPerSecondHectopascalsAndMillimeters() {
        // No unit key has been written yet in this test, so this expects Celsius: 293.15 - 273.15
        // = 20, and in Fahrenheit 20 × 9/5 + 32 = 68.
        assertEquals(20f, UnitConverter.convertTemperature(293.15f, sp), 0.01);
        assertEquals(68f, UnitConverter.convertTemperature(293.15f, with("unit", "°F")), 0.01);
        assertEquals(293.15f, UnitConverter.convertTemperature(293.15f, with("unit", "K")), 0.01);
        // 10 m/s × 3.6 = 36 km/h, or about 19.44 knots.
        assertEquals(36, UnitConverter.convertWind(10, with("speedUnit", "kph")), 0.01);
        assertEquals(19.44, UnitConverter.convertWind(10, with("speedUnit", "kn")), 0.01);
        // From here sp keeps bft. The values 0.29 and 0.3 m/s pin the boundary between Beaufort 0
        // and 1, and 40 m/s must cap at 12.
        with("speedUnit", "bft");
        assertEquals(0, UnitConverter.convertWind(0.29, sp), 0);
        assertEquals(1, UnitConverter.convertWind(0.3, sp), 0);
        assertEquals(12, UnitConverter.convertWind(40, sp), 0);
        assertEquals("Hurricane", UnitConverter.getBeaufortName(20));
        assertEquals(760.0, UnitConverter.convertPressure(1013.25f, with("pressureUnit", "mm Hg")), 0.1);
        // lengthUnit is still unset, so rain shows in millimeters, and zero rain gives no text.
        // 2.54 mm is exactly 0.1 in.
        assertEquals("", UnitConverter.getRainString(0, sp));
        assertEquals(" (2.5 mm)", UnitConverter.getRainString(2.5, sp));
        assertEquals(" (0.1 in)", UnitConverter.getRainString(2.54, with("lengthUnit", "in")));
    }

    @Test
    public void windDirectionRoundsToTheNearestPointAndIsShownAsChosen() {
        WeatherData weather = new WeatherData();
        weather.setWind("3");
        weather.setWindDirectionDegree(110.0);
        // 110° lies 20° from east and 25° from south-east on 8 points, but only 2.5° from
        // east-south-east (112.5°) on 16, which the no-argument call must use.
        assertEquals(WeatherData.WindDirection.EAST, weather.getWindDirection(8));
        assertEquals(WeatherData.WindDirection.EAST_SOUTH_EAST, weather.getWindDirection());
        // 355° must wrap round to north.
        assertEquals(WeatherData.WindDirection.NORTH, WeatherData.WindDirection.byDegree(355, 16));
        assertEquals("←", MainActivity.formatWindDirection(with("windDirectionFormat", "arrow"), context, weather));
        assertEquals("ESE", MainActivity.formatWindDirection(with("windDirectionFormat", "abbr"), context, weather));
        assertEquals("", MainActivity.formatWindDirection(with("windDirectionFormat", "none"), context, weather));
        // With wind speed 0 the direction is hidden even though abbr is chosen.
        weather.setWind("0");
        assertEquals("", MainActivity.formatWindDirection(with("windDirectionFormat", "abbr"), context, weather));
    }

    @Test
    public void weeklySummariesKeepOneEntryADayNearestNoonInDateOrder() {
        // Day boundaries follow the default time zone, so it is fixed to UTC before any date is
        // compared.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // 2024-03-02 00:00, 2024-03-01 09:00, 12:00 and 21:00 UTC
        WeatherData nextMidnight = at("1709337600"), nine = at("1709283600"), noon = at("1709294400"), late = at("1709326800");
        ArrayList<WeatherData> summaries = WeatherCache.buildWeeklySummaries(Arrays.asList(nextMidnight, nine, noon, late));
        // Of the three 1 March readings the noon one wins. Midnight is alone on 2 March, and the
        // output is in date order although the input was not.
        assertEquals(Arrays.asList(noon, nextMidnight), summaries);
        // Midnight is only 3 hours after 21:00 yet counts as 1 day, so the count goes by calendar
        // date.
        assertEquals(1, nextMidnight.getNumDaysFrom(late.getDate()));
        assertEquals(0, nine.getNumDaysFrom(late.getDate()));
    }

    @Test
    public void precipitationPrefersThreeHoursThenOneHour() throws Exception {
        assertEquals("1.5", MainActivity.getPrecipitation(new JSONObject("{\"1h\":0.4,\"3h\":1.5}")));
        assertEquals("0.4", MainActivity.getPrecipitation(new JSONObject("{\"1h\":0.4}")));
        assertEquals("0", MainActivity.getPrecipitation(null));
    }

    @Test
    public void unitLabelsNameMappedUnitsAndShowOthersAsStored() {
        MainActivity.initUnitLabels();
        // kph comes back as its label, while bft is expected back exactly as stored.
        assertEquals("km/h", MainActivity.getUnitLabel(with("speedUnit", "kph"), context, "speedUnit", "m/s"));
        assertEquals("bft", MainActivity.getUnitLabel(with("speedUnit", "bft"), context, "speedUnit", "m/s"));
    }
}
