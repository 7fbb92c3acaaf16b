/*
 * A pager tab whose list shows one of the two shared forecast lists in WeatherCache, chosen by the
 * "position" argument. The adapter wraps the cache list itself rather than a copy. So once the
 * cache is refilled, refreshForecast only has to signal the change.
 */
package com.CymeVex.Pro.USER_INTERFACE;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.CymeVex.Pro.R;
import com.weatherchannelpro.com.ForecastAdapter;
import com.weatherchannelpro.com.WeatherCache;

/**
 * One pager tab: position 0 lists today's cached forecast, 1 tomorrow's.
 */
public class ForecastFragment extends Fragment {
    private ForecastAdapter adapter;

    public static ForecastFragment newInstance(int position) {
        ForecastFragment fragment = new ForecastFragment();
        Bundle args = new Bundle();
        // Kept in the arguments, which the framework restores when it recreates the fragment.
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_forecast, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Any position other than 0 shows tomorrow.
        adapter = new ForecastAdapter(getArguments().getInt("position") == 0
                ? WeatherCache.cachedToday : WeatherCache.cachedTomorrow, getContext());
        list.setAdapter(adapter);
        return list;
    }

    public void refreshForecast() {
        // The adapter is null until onCreateView has run, so a refresh before then is skipped.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
