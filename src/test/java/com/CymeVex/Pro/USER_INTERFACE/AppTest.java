/*
 * Base for the Robolectric tests. Each test class starts one local WeatherServer on a free port
 * from a city table and stops it afterwards. Before every test, the app's apiBaseUrl setting
 * points at that server and the default zone is fixed to UTC. Subclasses use the helpers to set
 * and read preferences, drop the network, wait for tasks and launch MainActivity until weather and
 * forecast are both shown.
 */
package com.CymeVex.Pro.USER_INTERFACE;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import weatherapi.WeatherServer;

/**
 * Runs the app against the weather API stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; pointAtServer reads the real one back from the
        // server's address.
        server = WeatherServer.start(0, Paths.get("stubs/server/cities.csv"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    Application app;

    @Before
    public void pointAtServer() {
        app = RuntimeEnvironment.getApplication();
        // UTC makes day-of-year and hour checks on forecast times independent of the host's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("apiBaseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/").commit();
    }

    void prefs(String key, String value) {
        // commit writes synchronously, so the value is in place before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    String pref(String key) {
        // Returns null for unset keys, which tests use to show that nothing was stored.
        return PreferenceManager.getDefaultSharedPreferences(app).getString(key, null);
    }

    void offline() {
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Idles the main looper until the condition holds, while tasks work on their own threads. */
    static void await(BooleanSupplier condition) {
        // A ten-second deadline; each round idles the main looper so queued callbacks such as
        // onPostExecute run, then sleeps 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    long lastUpdate() {
        // -1 means no successful fetch has stamped a time yet.
        return PreferenceManager.getDefaultSharedPreferences(app).getLong("lastUpdate", -1);
    }

    /** Starts MainActivity as the launcher does and waits for the weather and the forecast. */
    MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both conditions are needed because the weather and forecast tasks finish independently.
        await(() -> activity.temperatureText.length() > 0 && !activity.weeklyItems.isEmpty());
        return activity;
    }
}
