/*
 * Shows the preference screen from R.xml.preferences; its choices are saved to the default shared
 * preferences that the converters and the refresh alarm read.
 */
package com.CymeVex.Pro.USER_INTERFACE;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.CymeVex.Pro.R;

public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
