/*
 * Inflates the preference screen from R.xml.preferences after super.onCreate; each preference
 * stores its own value when changed, so the activity keeps no state.
 */
package com.welvavia.picsforreddit;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the preferences that PreferenceHelper reads, in the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
