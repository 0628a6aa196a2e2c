package com.bralevo.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.bralevo.R;

/**
 * The personal-centre tab. Its settings live in the default shared preferences.
 */
public class SettingsTabActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
