/*
 * Stores one ARGB color as a preference and edits it in a dialog built around a holocolorpicker
 * ColorPicker with value and saturation bars. A hosting PreferenceFragmentCompat passes
 * preferences to displayPreferenceDialog, which opens the nested DialogFragment for this type. The
 * fragment starts the picker at getValue and records the picked color only when the accept button
 * is pressed. It writes that color with persistInt when the dialog closes, and notifyChanged makes
 * onBindViewHolder repaint the row's swatch.
 */
package com.caldelix.ucontrol.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceViewHolder;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.caldelix.ucontrol.library.R;

public class ColorPickerPreference extends DialogPreference {

    /**
     * Returns true after showing the color dialog when the preference is a ColorPickerPreference,
     * and false for any other type so the caller can fall back to its default handling.
     */
    public static boolean displayPreferenceDialog(Preference preference, PreferenceFragmentCompat caller, int requestCode) {
        final String TAG = "android.support.v7.preference.PreferenceFragment.DIALOG";

        if (preference instanceof ColorPickerPreference) {
            // create a new instance of DialogFragment with the key of the related
            // Preference
            DialogFragment f = new DialogFragment();
            // PreferenceDialogFragmentCompat finds its preference from the "key" argument through
            // the target fragment, so both the key and setTargetFragment are needed before
            // getPreference works in onCreate.
            Bundle args = new Bundle(1);
            args.putString("key", preference.getKey());
            f.setArguments(args);
            f.setTargetFragment(caller, 0);
            f.show(caller.getFragmentManager(), TAG);
            return true;
        }
        return false;
    }

    /**
     * Used when android:defaultValue is absent, when nothing is stored yet, or when the stored
     * value is not an int; 0xff000000 is opaque black.
     */
    int mDefaultValue = 0xff000000;
    private int mValue = 0xff000000;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setWidgetLayoutResource(R.layout.preference_color_picker_widget);

        // Reads android:defaultValue as a string, so the XML must give color text such as
        // "#ff0000", which Color.parseColor turns into 0xffff0000; text it cannot parse makes the
        // constructor throw IllegalArgumentException.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, new int[]{android.R.attr.defaultValue}, 0, 0);
        String defaultValue = typedArray.getString(0);
        typedArray.recycle();
        if (defaultValue != null)
            mDefaultValue = Color.parseColor(defaultValue);
    }
    
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Rows whose widget layout lacks this id are bound without a swatch.
        View preferenceWidget = holder.itemView.findViewById(R.id.preferenceWidget);
        if (preferenceWidget != null)
            preferenceWidget.setBackgroundColor(getValue());
    }

    /**
     * Rereads the stored int on every call when the preference is persistent; otherwise mValue
     * keeps its last value, which starts as opaque black.
     */
    public int getValue() {
        try {
            if (isPersistent()) {
                mValue = getPersistedInt(mDefaultValue);
            }
        } catch (ClassCastException e) {
            mValue = mDefaultValue;
        }
        return mValue;
    };

    /**
     * Builds its own AlertDialog, so the save decision rests on colorToSave rather than on the
     * positiveResult passed to onDialogClosed.
     */
    public static class DialogFragment extends PreferenceDialogFragmentCompat {

        private ColorPicker colorPicker;
        /**
         * Null until the accept button is pressed; a non-null value is what marks an accepted
         * close.
         */
        private Integer colorToSave;
        private ColorPickerPreference pref;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            pref = (ColorPickerPreference) getPreference();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.preference_color_picker, null);
            colorPicker = (ColorPicker) view.findViewById(R.id.colorPicker);
            ValueBar valueBar = (ValueBar) view.findViewById(R.id.valueBar);
            SaturationBar saturationBar = (SaturationBar) view.findViewById(R.id.saturationBar);
            colorPicker.addValueBar(valueBar);
            colorPicker.addSaturationBar(saturationBar);

            // Starting at the stored color means accepting without changes saves the same value.
            colorPicker.setColor(pref.getValue());

            return new AlertDialog.Builder(getContext())
                    .setView(view)
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only records the color; persisting happens in onDialogClosed once
                            // the dialog is dismissed.
                            colorToSave = colorPicker.getColor();
                        }
                    })
                    .create();
        }

        /**
         * Called when the dialog is dismissed; persists the picked color, if any.
         *
         * @param positiveResult Whether the positive button was clicked (true), or
         *                       the negative button was clicked or the dialog was canceled (false).
         */
        @Override
        public void onDialogClosed(boolean positiveResult) {
            // Closing by back press or by touching outside never sets colorToSave, so nothing is
            // stored.
            if (colorToSave == null)
                return;

            // Get the related Preference and store the selected color
            Preference preference = getPreference();
            if (preference instanceof ColorPickerPreference) {

                if (preference.isPersistent()) {
                    pref.persistInt(colorToSave);
                    colorToSave = null;
                }

                // Triggers a rebind so onBindViewHolder repaints the swatch with the new value.
                pref.notifyChanged();
            }
        }
    }
}
