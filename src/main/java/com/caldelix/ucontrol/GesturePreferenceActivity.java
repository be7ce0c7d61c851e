/*
 * Shows the gesture settings screen. The host activity takes its title and an inner fragment from
 * the two overrides, and the fragment fills itself from the gesture preference XML. Dialogs go to
 * SeekBarDialogPreference first and fall back to the default handling.
 */
package com.caldelix.ucontrol;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.view.SeekBarDialogPreference;

public class GesturePreferenceActivity extends PreferenceFragmentActivity {

    @Override
    protected String getPreferenceTitle() {
        return getString(R.string.screen_gestures);
    }

    @Override
    protected PreferenceFragmentCompat getPreferenceFragment() {
        return new InnerFragment();
    }

    public static class InnerFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.preference_gestures);
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            // A true result means SeekBarDialogPreference opened its own dialog for this
            // preference, so the default dialog must not also open.
            if (SeekBarDialogPreference.displayPreferenceDialog(preference, this, 0))
                return;
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
