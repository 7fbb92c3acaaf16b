package com.CymeVex.Pro.USER_INTERFACE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.CymeVex.Pro.R;
import com.facebook.ads.AdView;
import com.weatherchannelpro.com.WeatherCache;

import org.junit.Test;

public class MainActivityTest extends AppTest {
    @Test
    public void startShowsTodayHighlightsHomeFillsBannersSetsAlarmAndAsksLocation() {
        MainActivity activity = start();
        assertEquals(WeatherCache.getDayName(), activity.todayDayText.getText().toString());
        assertEquals(WeatherCache.getDateText(), activity.todayDateText.getText().toString());
        assertEquals(app.getColor(R.color.colorPrimary), ((ColorDrawable) activity.homeNav.getBackground()).getColor());
        assertEquals(app.getColor(R.color.colorPrimaryDark), ((ColorDrawable) activity.graphNav.getBackground()).getColor());
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.mAdNewMain)).getChildAt(0) instanceof AdView);
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.mAdNewMain3)).getChildAt(0) instanceof AdView);
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void currentWeatherOfStoredCityIsShownInFull() {
        prefs("unit", "°C");
        prefs("windDirectionFormat", "abbr");
        MainActivity activity = start();
        assertEquals("London, GB", activity.cityText.getText().toString());
        assertTrue(activity.temperatureText.getText().toString().matches("\\d+(\\.\\d)?°C"));
        assertEquals("Light rain (0.8 mm)", activity.descriptionText.getText().toString());
        assertEquals("Wind: 4.6 m/s WSW", activity.windText.getText().toString());
        assertEquals("Pressure: 1012.0 hPa", activity.pressureText.getText().toString());
        assertEquals("Humidity: 81 %", activity.humidityText.getText().toString());
        assertTrue(activity.sunriseText.getText().toString().startsWith("Sunrise: "));
        assertTrue(activity.lastUpdateText.getText().toString().startsWith("Last update: "));
        assertTrue(pref("lastToday").contains("\"name\":\"London\""));
    }
}
