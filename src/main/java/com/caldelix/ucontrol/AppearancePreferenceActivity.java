/*
 * Backs the appearance settings screen: the activity supplies a title and an InnerFragment to
 * PreferenceFragmentActivity through two overrides, and the fragment loads the appearance
 * preference XML. A "back to default" preference opens a confirmation dialog, and confirming
 * removes eight appearance keys from the default shared preferences. The host activity is then
 * finished and restarted with its own intent, without animation, so the screen is rebuilt from the
 * stored values. Color picker preferences get their dialog through ColorPickerPreference; every
 * other preference falls back to the standard dialog handling.
 */
package com.caldelix.ucontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.view.ColorPickerPreference;

public class AppearancePreferenceActivity extends PreferenceFragmentActivity {

    @Override
    protected String getPreferenceTitle() {
        return getString(R.string.screen_appearance);
    }

    @Override
    protected PreferenceFragmentCompat getPreferenceFragment() {
        return new InnerFragment();
    }

    public static class InnerFragment extends PreferenceFragmentCompat{

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.preferences_appearance);

            // findPreference returns null when the XML has no preference with this key, so the
            // layout must contain it or this line throws a NullPointerException.
            findPreference(getString(R.string.preference_back_to_default_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    Context context = getContext();
                    // The dialog is created first and then configured through setters; show() at
                    // the end makes it visible.
                    AlertDialog dialog = new AlertDialog.Builder(context).create();
                    dialog.setTitle(R.string.preference_back_to_default);
                    String messageFormat = context.getString(R.string.preference_back_to_default_dialog_message);
                    // The string is used as-is as the message, and no arguments are substituted
                    // into it.
                    dialog.setMessage(messageFormat);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.preference_back_to_default_dialog_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            resetPreferences();
                            dialog.dismiss();
                        }
                    });
                    // The listener is empty because an AlertDialog button already dismisses the
                    // dialog when it is clicked; nothing is removed.
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.preference_back_to_default_dialog_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.show();

                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            // If this call returns true, its dialog is taken as shown and the default handling is
            // skipped; otherwise super opens the standard dialog.
            if (ColorPickerPreference.displayPreferenceDialog(preference, this, 0)) {
                return;
            }
            super.onDisplayPreferenceDialog(preference);
        }

        private void resetPreferences(){
            // These are the same default shared preferences a PreferenceFragmentCompat reads and
            // writes unless told otherwise.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            {
                // Keys are removed rather than overwritten, so later reads fall back to their
                // default values. Keys not listed here keep their current values.
                editor.remove(getString(R.string.preference_backcolor_key));

                editor.remove(getString(R.string.preference_use_gradient_key));
                editor.remove(getString(R.string.preference_gradient_color_1_key));
                editor.remove(getString(R.string.preference_gradient_color_2_key));
                editor.remove(getString(R.string.preference_direction_key));

                editor.remove(getString(R.string.preference_surface_type_key));
                editor.remove(getString(R.string.preference_surface_transparency_key));

                editor.remove(getString(R.string.preference_lighting_type_key));
            }
            // commit writes synchronously, so the removals are stored before the activity is
            // restarted below. Its boolean result is not checked.
            editor.commit();

            Activity activity = getActivity();
            // The starting intent is reused, so the restarted activity gets the same extras.
            Intent intent = activity.getIntent();

            // Prevent animation
            activity.overridePendingTransition(0, 0);

            // Restart activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Finishing and then starting the same intent restarts the screen. The repeated
            // overridePendingTransition(0, 0) suppresses the exit transition that finish would
            // otherwise play.
            activity.finish();
            activity.overridePendingTransition(0, 0);

            startActivity(intent);
        }
    }
}
