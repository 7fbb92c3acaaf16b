/*
 * Checks the screens opened from MainActivity's navigation: the temperature graph, the settings
 * and the weather map. Each test clicks a nav item on a started activity, takes the intent it
 * started and builds the target activity from it. The graph test also clears the shared
 * WeatherCache lists to reach the screen's empty branch. The settings test changes unit
 * preferences and then cycles the main activity so it shows the new values.
 */
package com.CymeVex.Pro.USER_INTERFACE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.weatherchannelpro.com.WeatherCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ScreensTest extends AppTest {
    private static Object content(android.app.Activity activity) {
        // The first child of the content frame is the screen's root view: a GraphView, TextView or
        // WebView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void graphShowsOnePointPerCachedForecastInChosenUnitOrAMessage() {
        prefs("unit", "K");
        MainActivity activity = start();
        activity.graphNav.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        GraphActivity.GraphView graph = (GraphActivity.GraphView) content(Robolectric.buildActivity(GraphActivity.class, intent).setup().get());
        // One point for each of today's entries, then tomorrow's eight.
        assertEquals(WeatherCache.cachedToday.size() + 8, graph.temperatures.size());
        // Tomorrow's first slot sits right after today's points and keeps the raw Kelvin value.
        assertEquals(Float.parseFloat(WeatherCache.cachedTomorrow.get(0).getTemperature()),
                graph.temperatures.get(WeatherCache.cachedToday.size()), 0.001);
        WeatherCache.cachedToday.clear();
        WeatherCache.cachedTomorrow.clear();
        // With no cached forecasts, the graph screen shows a text message instead.
        assertTrue(content(Robolectric.buildActivity(GraphActivity.class, intent).setup().get()) instanceof TextView);
    }

    @Test
    public void settingsListEveryKeyAndAChangedUnitChangesTheMainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits only for the wind text, which is all the test reads before opening settings.
        await(() -> main.get().windText.length() > 0);
        // The trailing space is where a direction would go; no windDirectionFormat is set here.
        assertEquals("Wind: 4.6 m/s ", main.get().windText.getText().toString());
        main.get().settingsNav.performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        for (String key : new String[]{"unit", "speedUnit", "pressureUnit", "lengthUnit", "windDirectionFormat",
                "temperatureInteger", "displayDecimalZeroes", "differentiateDaysByTint", "dateFormat",
                "dateFormatCustom", "refreshInterval"})
            assertNotNull(key, settings.findPreference(key));
        ((ListPreference) settings.findPreference("speedUnit")).setValue("kph");
        ((ListPreference) settings.findPreference("pressureUnit")).setValue("kPa");
        // A full stop-restart-resume cycle makes the activity reread the changed preferences.
        main.pause().stop().restart().start().resume();
        // 4.6 m/s × 3.6 = 16.56, shown as 16.6 km/h, and 1012 hPa is 101.2 kPa.
        assertEquals("Wind: 16.6 km/h ", main.get().windText.getText().toString());
        assertEquals("Pressure: 101.2 kPa", main.get().pressureText.getText().toString());
        ((ListPreference) settings.findPreference("speedUnit")).setValue("bft");
        main.pause().stop().restart().start().resume();
        // Beaufort shows a name instead of a number; 4.6 m/s is reported as "Gentle breeze".
        assertEquals("Wind: Gentle breeze ", main.get().windText.getText().toString());
    }

    @Test
    public void mapLoadsThePageForTheCitysCoordinates() {
        MainActivity activity = start();
        activity.weatherMapNav.performClick();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The page URL carries the saved latitude and longitude of London.
        assertTrue(shadowOf((WebView) content(map)).getLastLoadedUrl().contains("lat=51.5085&lon=-0.1257"));
    }
}
