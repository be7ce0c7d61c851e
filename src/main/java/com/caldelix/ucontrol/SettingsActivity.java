/*
 * Shows the app's settings screen and picks one of two preference layouts by whether the launching
 * intent says pointer mode is available. The activity copies that flag into the fragment's
 * arguments, and the fragment reads it back when it builds its preferences.
 */
package com.caldelix.ucontrol;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.caldelix.ucontrol.library.R;

public class SettingsActivity extends PreferenceFragmentActivity {

    /**
     * Used as both the intent extra and the fragment argument key; a missing value counts as false
     * in both places.
     */
    public static final String EXTRA_POINTER_MODE_AVAILABLE = "SettingsActivity.EXTRA_POINTER_MODE_AVAILABLE";

    @Override
    protected String getPreferenceTitle() {
        return getString(R.string.settings);
    }

    @Override
    protected PreferenceFragmentCompat getPreferenceFragment() {
        InnerFragment fragment = new InnerFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_POINTER_MODE_AVAILABLE, getIntent().getBooleanExtra(EXTRA_POINTER_MODE_AVAILABLE, false));
        fragment.setArguments(args);
        return fragment;
    }

    public static class InnerFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            boolean isPointerMode = getArguments().getBoolean(EXTRA_POINTER_MODE_AVAILABLE, false);
            if (isPointerMode) {
                addPreferencesFromResource(R.xml.preferences_p);
            } else {
                addPreferencesFromResource(R.xml.preferences);
            }
        }

    }

}
