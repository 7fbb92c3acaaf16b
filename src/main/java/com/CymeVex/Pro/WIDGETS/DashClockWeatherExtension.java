/*
 * Keeps a static reference to the live extension between onInitialize and onDestroy, so background
 * code can make it republish. Each update reads the cached current weather through WidgetUpdater.
 * It publishes the temperature as status, the temperature and city as title and the description as
 * body. With no usable cache nothing is published.
 */
package com.CymeVex.Pro.WIDGETS;

import android.content.Context;
import android.content.Intent;

import com.CymeVex.Pro.R;
import com.CymeVex.Pro.USER_INTERFACE.MainActivity;
import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;

/**
 * Publishes the cached current weather to a DashClock host.
 */
public class DashClockWeatherExtension extends DashClockExtension {
    private static DashClockWeatherExtension running;

    /**
     * Makes a running extension publish the cached weather again.
     */
    public static void updateDashClock(Context context) {
        // The field is copied to a local first, so an onDestroy that clears it cannot null it
        // between the check and the call.
        DashClockWeatherExtension extension = running;
        if (extension != null)
            extension.onUpdateData(UPDATE_REASON_MANUAL);
    }

    @Override
    protected void onInitialize(boolean isReconnect) {
        running = this;
    }

    @Override
    public void onDestroy() {
        running = null;
        super.onDestroy();
    }

    @Override
    protected void onUpdateData(int reason) {
        String[] weather = WidgetUpdater.readCachedWeather(this);
        if (weather == null)
            return;
        publishUpdate(new ExtensionData()
                .visible(true)
                .icon(R.drawable.sunny_1)
                .status(weather[1])
                .expandedTitle(weather[1] + " " + weather[0])
                .expandedBody(weather[2])
                .clickIntent(new Intent(this, MainActivity.class)));
    }
}
