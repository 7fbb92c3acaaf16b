/*
 * Drives MainActivity through Robolectric against the local server, with London as the default
 * city. It covers launch and the current weather in chosen units, then the forecast tabs and
 * weekly strip. It also covers offline replay from cache, city search, GPS location and the
 * permission rationale. The rest check refresh and resume staleness, the weekly day dialog, an
 * unreachable server, back and about. Tests read the static WeatherCache lists that the activity
 * fills. The helpers at the end compute day and hour in UTC, run pending layout and type a city
 * into the search dialog.
 */
package com.CymeVex.Pro.USER_INTERFACE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.CymeVex.Pro.R;
import com.facebook.ads.AdView;
import com.weatherchannelpro.com.WeatherCache;
import com.weatherchannelpro.com.WeatherData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

public class MainActivityTest extends AppTest {
    @Test
    public void startShowsTodayHighlightsHomeFillsBannersSetsAlarmAndAsksLocation() {
        // The launcher intent must resolve to MainActivity, so start() mirrors a real launch.
        assertEquals(MainActivity.class.getName(), app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        MainActivity activity = start();
        assertEquals(WeatherCache.getDayName(), activity.todayDayText.getText().toString());
        assertEquals(WeatherCache.getDateText(), activity.todayDateText.getText().toString());
        // Home is highlighted with the primary colour while the graph tab keeps the darker one.
        assertEquals(app.getColor(R.color.colorPrimary), ((ColorDrawable) activity.homeNav.getBackground()).getColor());
        assertEquals(app.getColor(R.color.colorPrimaryDark), ((ColorDrawable) activity.graphNav.getBackground()).getColor());
        assertTrue(((ViewGroup) activity.findViewById(R.id.mAdNewMain)).getChildAt(0) instanceof AdView);
        assertTrue(((ViewGroup) activity.findViewById(R.id.mAdNewMain3)).getChildAt(0) instanceof AdView);
        // Starting the activity schedules the refresh alarm.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        // The first permission requested at launch is fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void currentWeatherOfStoredCityIsShownInFull() {
        // Units are set before start because the activity reads them when it fills the screen.
        prefs("unit", "°C");
        prefs("windDirectionFormat", "abbr");
        MainActivity activity = start();
        assertEquals("London, GB", activity.cityText.getText().toString());
        // The live temperature varies, so only the form is checked: digits, an optional single
        // decimal, then °C.
        assertTrue(activity.temperatureText.getText().toString().matches("\\d+(\\.\\d)?°C"));
        assertEquals("Light rain (0.8 mm)", activity.descriptionText.getText().toString());
        // "abbr" selects the compass abbreviation, here WSW.
        assertEquals("Wind: 4.6 m/s WSW", activity.windText.getText().toString());
        assertEquals("Pressure: 1012.0 hPa", activity.pressureText.getText().toString());
        assertEquals("Humidity: 81 %", activity.humidityText.getText().toString());
        assertTrue(activity.sunriseText.getText().toString().startsWith("Sunrise: "));
        assertTrue(activity.lastUpdateText.getText().toString().startsWith("Last update: "));
        assertTrue(pref("lastToday").contains("\"name\":\"London\""));
        // The coordinates of the fetched city are saved for later coordinate use, checked to
        // 0.001.
        assertEquals(51.5085f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("latitude", 0), 0.001f);
    }

    @Test
    public void forecastFillsTodayTomorrowTabsAndWeeklyStrip() {
        // Kelvin makes the item text the plain formatted number followed by "K".
        prefs("unit", "K");
        MainActivity activity = start();
        assertEquals("TOMORROW", activity.tabs.getTabAt(1).getText().toString());
        // Tomorrow is split into eight three-hour slots.
        assertEquals(8, WeatherCache.cachedTomorrow.size());
        Calendar day = Calendar.getInstance();
        for (WeatherData forecast : WeatherCache.cachedToday)
            assertEquals(day.get(Calendar.DAY_OF_YEAR), dayOf(forecast));
        day.add(Calendar.DAY_OF_YEAR, 1);
        // With the zone fixed to UTC, the slots fall at hours 0, 3, 6 and so on up to 21.
        for (int i = 0; i < 8; i++)
            assertEquals(i * 3, hourOf(WeatherCache.cachedTomorrow.get(i)));
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            RecyclerView list = (RecyclerView) page.getView();
            // The page at position 0 lists today's entries and every other page lists tomorrow's
            // eight.
            assertEquals(page.getArguments().getInt("position") == 0 ? WeatherCache.cachedToday.size() : 8,
                    list.getAdapter().getItemCount());
        }
        RecyclerView tomorrow = (RecyclerView) activity.getSupportFragmentManager().getFragments().get(1).getView();
        // Lets the looper run layout so the RecyclerView has child views to inspect.
        layout();
        View first = tomorrow.getChildAt(0);
        // Midnight in the 12-hour time format.
        assertEquals("12:00 AM", ((TextView) first.findViewById(R.id.itemTime)).getText().toString());
        // "0.#" keeps at most one decimal and drops a zero one: 280.0 gives "280" and 280.46 gives
        // "280.5".
        assertEquals(new DecimalFormat("0.#").format(Float.parseFloat(WeatherCache.cachedTomorrow.get(0).getTemperature())) + "K",
                ((TextView) first.findViewById(R.id.itemTemperature)).getText().toString());
        assertTrue(activity.weeklyItems.size() >= 3);
        for (WeatherData summary : activity.weeklyItems) {
            // The weekly strip starts the day after tomorrow and runs on consecutive days.
            day.add(Calendar.DAY_OF_YEAR, 1);
            assertEquals(day.get(Calendar.DAY_OF_YEAR), dayOf(summary));
        }
        assertEquals(activity.weeklyItems.size(), activity.weeklyList.getAdapter().getItemCount());
        assertTrue(pref("lastLongterm").contains("\"cnt\":40"));
    }

    @Test
    public void offlineStartReplaysCachedWeatherAndForecast() {
        start();
        // Clearing tomorrow proves that the second start fills it again from the cached reply.
        WeatherCache.cachedTomorrow.clear();
        // With no network, the second activity can only show data replayed from preferences.
        offline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.temperatureText.length() > 0 && !activity.weeklyItems.isEmpty());
        assertEquals("London, GB", activity.cityText.getText().toString());
        assertEquals(8, WeatherCache.cachedTomorrow.size());
    }

    @Test
    public void searchStoresAndShowsNewCityIgnoresEmptyAndKeepsWeatherForUnknownCity() {
        MainActivity activity = start();
        // An empty entry is ignored, so no city preference is ever written.
        search(activity, "");
        assertNull(pref("city"));
        search(activity, "Paris");
        await(() -> activity.cityText.getText().toString().equals("Paris, FR"));
        assertEquals("Paris", pref("city"));
        String shown = activity.descriptionText.getText().toString();
        // An unknown city gets an error reply that parses as CITY_NOT_FOUND; the toast appears and
        // the earlier description stays on screen.
        search(activity, "Atlantis");
        await(() -> "City not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(shown, activity.descriptionText.getText().toString());
    }

    @Test
    public void locateMeStoresNearestCityAndRefetches() {
        // Permission and an enabled GPS provider let the location menu action ask for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_location);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // A fix near Paris, which the server resolves to its nearest listed city.
        fix.setLatitude(48.9);
        fix.setLongitude(2.2);
        shadowOf(locations).simulateLocation(fix);
        await(() -> activity.cityText.getText().toString().equals("Paris, FR"));
        // A located city is stored with its country, unlike a searched one, which is stored as
        // typed.
        assertEquals("Paris, FR", pref("city"));
    }

    @Test
    public void relocateAfterOneDenialExplainsAndAsksAgain() {
        // Needing a rationale is how the platform signals an earlier denial.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MainActivity activity = start();
        activity.relocateButton.performClick();
        assertEquals(app.getString(R.string.location_permission_rationale), ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void locateMeWithoutProviderOpensLocationSettingsDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the activity offers the location settings instead.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity activity = start();
        activity.relocateButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Location settings", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the button's handler finish so the settings intent has been started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void refreshRefetchesOnlineAndSaysSoOffline() throws InterruptedException {
        MainActivity activity = start();
        long before = lastUpdate();
        // Waits a few milliseconds so the refetch's timestamp is certainly greater than the
        // earlier one.
        Thread.sleep(5);
        activity.refreshButton.performClick();
        await(() -> lastUpdate() > before);
        offline();
        activity.refreshButton.performClick();
        // Offline, the refresh button reports at once; this text is capitalised differently from
        // the failed-task toast used below.
        assertEquals("Connection Not Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resumeRefetchesOnlyStaleData() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> lastUpdate() > 0 && !controller.get().weeklyItems.isEmpty());
        long fresh = lastUpdate();
        // Resuming straight after a fetch must not refetch: after 300 ms and a layout pass, the
        // stamp is unchanged.
        controller.pause().resume();
        Thread.sleep(300);
        layout();
        assertEquals(fresh, lastUpdate());
        // Backdates the stamp by 301000 ms, a little over five minutes, so the next resume treats
        // the data as stale and fetches again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("lastUpdate", fresh - 301000).commit();
        controller.pause().resume();
        await(() -> lastUpdate() > fresh - 301000);
    }

    @Test
    public void tappingWeeklyDaysOpensTheirDetailsAndCrossClosesThem() {
        prefs("unit", "°C");
        MainActivity activity = start();
        layout();
        for (int i = 0; i < 2; i++) {
            View item = activity.weeklyList.getChildAt(i);
            // Taps the centre of each of the first two items with a down and an up 50 ms apart,
            // through the list's own touch handling.
            float x = item.getX() + item.getWidth() / 2f, y = item.getY() + item.getHeight() / 2f;
            activity.weeklyList.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            activity.weeklyList.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            WeatherData day = activity.weeklyItems.get(i);
            // The dialog names the full weekday, while the strip shows the abbreviation.
            assertEquals(new SimpleDateFormat("EEEE").format(day.getDate()),
                    ((TextView) dialog.findViewById(R.id.tvTodayWeatherDesignDayDialog)).getText().toString());
            assertEquals("Humidity: " + day.getHumidity() + " %",
                    ((TextView) dialog.findViewById(R.id.tvHumdityNewActivityDialog)).getText().toString());
            // The cross button dismisses the dialog before the next item is tapped.
            dialog.findViewById(R.id.ivCrossButtonDialog).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void unreachableServerSaysSoAndLetsTheLoadingDialogBeCancelled() {
        // Nothing listens on port 1, so the fetch fails with IO_EXCEPTION, which brings the
        // connection toast and a cancelable dialog.
        prefs("apiBaseUrl", "http://127.0.0.1:1/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> "Connection not available".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(activity.loadingDialog).isCancelable());
    }

    @Test
    public void backFinishesAndOpensQuitScreenWhoseButtonCloses() {
        MainActivity activity = start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The quit screen is built from the intent that back started.
        Quit_Activity quit = Robolectric.buildActivity(Quit_Activity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        quit.findViewById(R.id.buttonQuit).performClick();
        assertTrue(quit.isFinishing());
    }

    @Test
    public void aboutOpensTheAppsMarketPage() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        // About opens the store page for the app's package id.
        assertEquals("market://details?id=com.CymeVex.Pro", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private static int dayOf(WeatherData forecast) {
        // Calendar uses the default zone, which AppTest set to UTC.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(forecast.getDate());
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    private static int hourOf(WeatherData forecast) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(forecast.getDate());
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    private static void layout() {
        // Idling the looper for one second runs delayed tasks such as layout passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void search(MainActivity activity, String city) {
        activity.searchButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(city);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the follow-up work that the positive button posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
