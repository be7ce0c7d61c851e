/*
 * Persists a slider value from 0 to 100 as an int and edits it in its own dialog fragment.
 * displayPreferenceDialog shows that fragment for a preference of this class. For any other
 * preference it returns false, so the caller can fall back to other handling. The dialog reads the
 * current value when it builds its SeekBar and writes a new one only when closed with the positive
 * button.
 */
package com.caldelix.ucontrol.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;

/**
 * A 0..100 slider in a dialog, stored as an int (50 until changed) when the dialog is accepted.
 */
public class SeekBarDialogPreference extends DialogPreference {

    private static final int MAX_VALUE = 100;
    private static final int DEFAULT_VALUE = 50;

    public static boolean displayPreferenceDialog(Preference preference, PreferenceFragmentCompat caller, int requestCode) {
        final String TAG = "android.support.v7.preference.PreferenceFragment.DIALOG";

        if (preference instanceof SeekBarDialogPreference) {
            DialogFragment f = new DialogFragment();
            Bundle args = new Bundle(1);
            // PreferenceDialogFragmentCompat finds its preference through the target fragment,
            // using this "key" argument. Both the argument and setTargetFragment must therefore be
            // set before show.
            args.putString("key", preference.getKey());
            f.setArguments(args);
            f.setTargetFragment(caller, requestCode);
            f.show(caller.getParentFragmentManager(), TAG);
            return true;
        }
        return false;
    }

    public SeekBarDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    public int getValue() {
        // Returns 50 while nothing has been stored under this preference's key.
        return getPersistedInt(DEFAULT_VALUE);
    }

    public static class DialogFragment extends PreferenceDialogFragmentCompat {

        private SeekBar mSeekBar;

        @Override
        protected View onCreateDialogView(Context context) {
            mSeekBar = new SeekBar(context);
            mSeekBar.setMax(MAX_VALUE);
            // The slider starts at the stored value, or at 50 when none is stored.
            mSeekBar.setProgress(((SeekBarDialogPreference) getPreference()).getValue());
            return mSeekBar;
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult) {
                SeekBarDialogPreference preference = (SeekBarDialogPreference) getPreference();
                // Only an OK close stores the slider position; cancelling or dismissing keeps the
                // old value. notifyChanged lets the preference list redraw this row.
                preference.persistInt(mSeekBar.getProgress());
                preference.notifyChanged();
            }
        }
    }
}
