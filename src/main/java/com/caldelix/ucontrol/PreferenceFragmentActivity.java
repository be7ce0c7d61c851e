package com.caldelix.ucontrol;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

/**
 * A settings screen: the subclass's title in the action bar and its preference fragment below.
 */
public abstract class PreferenceFragmentActivity extends AppCompatActivity {

    protected abstract String getPreferenceTitle();

    protected abstract PreferenceFragmentCompat getPreferenceFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getPreferenceTitle());
        // After a configuration change the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, getPreferenceFragment())
                    .commit();
        }
    }
}
