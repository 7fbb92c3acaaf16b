/*
 * Binds each forecast entry of one day to a row: local time, drawable icon, temperature converted
 * from Kelvin and the description. The list is held by reference, never copied or edited here. Its
 * owner, such as the shared lists in WeatherCache, changes it and then calls notifyDataSetChanged.
 */
package com.weatherchannelpro.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.CymeVex.Pro.R;

import java.util.ArrayList;

/**
 * The 3-hour entries of one day: time, icon, temperature in the chosen unit and description.
 */
public class ForecastAdapter extends RecyclerView.Adapter<ForecastAdapter.ViewHolder> {
    private final ArrayList<WeatherData> items;
    protected final Context context;

    public ForecastAdapter(ArrayList<WeatherData> items, Context context) {
        this.items = items;
        this.context = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView time, temperature, description;
        final ImageView icon;

        ViewHolder(View view) {
            super(view);
            time = view.findViewById(R.id.itemTime);
            icon = view.findViewById(R.id.itemIcon);
            temperature = view.findViewById(R.id.itemTemperature);
            description = view.findViewById(R.id.itemDescription);
        }
    }

    /**
     * Uses the device's 12- or 24-hour setting; subclasses can override it to show another format.
     */
    protected String getTimeText(WeatherData weather) {
        return DateFormat.getTimeFormat(context).format(weather.getDate());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forecast, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WeatherData weather = items.get(position);
        // Read on every bind, so a unit change shows up on the next bind without a new adapter.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        holder.time.setText(getTimeText(weather));
        holder.icon.setBackgroundResource(weather.getIcon());
        // The stored temperature string is in Kelvin; a non-numeric value throws
        // NumberFormatException.
        holder.temperature.setText(UnitConverter.getTemperatureText(Float.parseFloat(weather.getTemperature()), sp));
        holder.description.setText(weather.getDescription());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
