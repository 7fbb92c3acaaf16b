/*
 * Opens the map_url page in a JavaScript-enabled WebView, with the stored "latitude" and
 * "longitude" formatted into it. When no city has been stored, both coordinates fall back to 0.
 */
package com.CymeVex.Pro.USER_INTERFACE;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.CymeVex.Pro.R;

/**
 * The weather map page centred on the stored city's coordinates.
 */
public class MapActivity extends AppCompatActivity {
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The two floats fill the string resource's format arguments in this order: latitude, then
        // longitude.
        webView.loadUrl(getString(R.string.map_url, prefs.getFloat("latitude", 0), prefs.getFloat("longitude", 0)));
    }
}
