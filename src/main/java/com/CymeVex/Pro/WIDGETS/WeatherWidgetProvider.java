/*
 * Whenever the system asks for an update, every instance of the widget is redrawn from the cached
 * weather, not only the ids passed in.
 */
package com.CymeVex.Pro.WIDGETS;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The home-screen widget: the cached city, temperature and description.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetUpdater.updateWidgets(context);
    }
}
