/*
 * Opens each settings screen under Robolectric, checks that its preferences exist, and checks that
 * its dialogs write to the default SharedPreferences. open builds and sets up an activity and
 * treats its first fragment as the preference fragment. find looks up a preference by its
 * string-resource key and fails with that key's text if the preference is missing. The shared
 * preferences field reads the same store the fragments write to, so values set through a dialog
 * are asserted straight from the store.
 */
package com.caldelix.ucontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.view.ColorPickerPreference;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.caldelix.ucontrol.MouseActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every settings screen opens with its controls, and its dialogs store their values. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The application's default store. The dialog tests read stored values here rather than
     * through the preference objects.
     */
    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Assumes the activity's first fragment is a PreferenceFragmentCompat; any other fragment
     * there makes the cast throw.
     */
    private static PreferenceFragmentCompat open(Class<? extends PreferenceFragmentActivity> screen, Intent intent) {
        PreferenceFragmentActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * The key string is the assertion message, so a missing preference names itself in the
     * failure.
     */
    private static Preference find(PreferenceFragmentCompat fragment, int key) {
        Preference preference = fragment.findPreference(fragment.getString(key));
        assertNotNull(fragment.getString(key), preference);
        return preference;
    }

    @Test
    public void theMainScreenLinksToTheOthersAndPointerOnlyWhenAvailable() {
        // The whole check runs once with the pointer extra off and once with it on, because the
        // number of links depends on it.
        for (boolean pointer : new boolean[]{false, true}) {
            Intent intent = new Intent().putExtra(SettingsActivity.EXTRA_POINTER_MODE_AVAILABLE, pointer);
            PreferenceFragmentCompat settings = open(SettingsActivity.class, intent);
            for (int key : new int[]{R.string.preference_buttons_always_visible_key, R.string.preference_keep_screen_on_key,
                    R.string.preference_fullscreen_key, R.string.preference_orientation_key,
                    R.string.preference_show_scrollbar_key, R.string.preference_scrollbar_size_key,
                    R.string.preference_show_buttons_key, R.string.preference_button_layout_key})
                find(settings, key);
            int screens = 0;
            boolean pointerLink = false;
            // Walks two levels. Each top-level item is cast to a PreferenceGroup, so a top-level
            // entry that is not a group would fail here. Each child that carries an Intent counts
            // as a link to another screen.
            for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++) {
                PreferenceGroup group =
                        (PreferenceGroup) settings.getPreferenceScreen().getPreference(i);
                for (int j = 0; j < group.getPreferenceCount(); j++) {
                    Intent link = group.getPreference(j).getIntent();
                    if (link == null)
                        continue;
                    screens++;
                    pointerLink |= link.getComponent().getClassName().equals(PointerPreferenceActivity.class.getName());
                    // The click must start exactly the activity the link's intent names. Reading
                    // getNextStartedActivity removes that intent from the queue, so the next
                    // link's check sees only its own start.
                    group.getPreference(j).performClick();
                    assertEquals(link.getComponent(), shadowOf(RuntimeEnvironment.getApplication())
                            .getNextStartedActivity().getComponent());
                }
            }
            // Example: with the extra false, three links are found and none of them is
            // PointerPreferenceActivity. With the extra true, four are found and one of them is.
            assertEquals(pointer ? 4 : 3, screens);
            assertEquals(pointer, pointerLink);
        }
    }

    @Test
    public void slidersStoreWhatTheDialogSetsAndListsHaveTheirChoices() {
        PreferenceFragmentCompat gestures = open(GesturePreferenceActivity.class, new Intent());
        for (int key : new int[]{R.string.preference_move_acceleration_key, R.string.preference_scroll_speed_key,
                R.string.preference_scroll_acceleration_key, R.string.preference_dead_zone_key,
                R.string.preference_tap_sensitivity_key, R.string.preference_long_tap_enabled_key,
                R.string.preference_long_tap_time_key})
            find(gestures, key);
        // Shows the move-speed slider dialog directly. After idling, the dialog fragment sits
        // second in the parent manager, after the preference fragment at index 0.
        gestures.onDisplayPreferenceDialog(find(gestures, R.string.preference_move_speed_key));
        idle(0);
        DialogFragment dialog = (DialogFragment) gestures.getParentFragmentManager().getFragments().get(1);
        SeekBar bar = MouseActivityTest.findView(dialog.getDialog().getWindow().getDecorView(), SeekBar.class);
        // The slider starts at 50, the same default used when reading the store below. A stored 80
        // can therefore only come from pressing the positive button.
        assertEquals(50, bar.getProgress());
        bar.setProgress(80);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(80, preferences.getInt(gestures.getString(R.string.preference_move_speed_key), 50));

        PreferenceFragmentCompat pointer = open(PointerPreferenceActivity.class, new Intent());
        for (int key : new int[]{R.string.preference_gyro_speed_key, R.string.preference_gyro_acceleration_key,
                R.string.preference_gyro_dead_zone_key, R.string.preference_directions_dead_zone_key})
            find(pointer, key);
        // The one-finger action list offers four values, and the direction-buttons list starts at
        // "wasd" with nothing stored.
        assertEquals(4, ((ListPreference) find(pointer, R.string.preference_one_finger_action_key))
                .getEntryValues().length);
        assertEquals("wasd", ((ListPreference)
                find(pointer, R.string.preference_directions_buttons_key)).getValue());
    }

    @Test
    public void appearanceColoursAreStoredAndBackToDefaultClearsThem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppearancePreferenceActivity.class);
        PreferenceFragmentCompat appearance = open(AppearancePreferenceActivity.class, intent);
        for (int key : new int[]{R.string.preference_use_gradient_key, R.string.preference_gradient_color_2_key,
                R.string.preference_direction_key, R.string.preference_backcolor_key,
                R.string.preference_surface_type_key, R.string.preference_surface_transparency_key,
                R.string.preference_lighting_type_key})
            find(appearance, key);
        String colourKey = appearance.getString(R.string.preference_gradient_color_1_key);
        ColorPickerPreference colour = (ColorPickerPreference) find(appearance, R.string.preference_gradient_color_1_key);
        // The default gradient colour is read before the test stores anything.
        assertEquals(0xFF558F5F, colour.getValue());
        appearance.onDisplayPreferenceDialog(colour);
        idle(0);
        DialogFragment dialog = (DialogFragment) appearance.getParentFragmentManager().getFragments().get(1);
        ColorPicker picker = dialog.getDialog().findViewById(R.id.colorPicker);
        picker.setColor(0xFF2040C0);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The stored int must equal the colour the picker reports after setColor. The key must now
        // be present, which the reset step below has to undo.
        assertEquals(picker.getColor(), preferences.getInt(colourKey, 0));
        assertTrue(preferences.contains(colourKey));

        // Back-to-default first asks for confirmation. Accepting it must remove the stored colour
        // key, finish this activity and start AppearancePreferenceActivity again. The test reads
        // that restart from the activity's next started intent.
        find(appearance, R.string.preference_back_to_default_key).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(preferences.contains(colourKey));
        assertTrue(appearance.getActivity().isFinishing());
        assertEquals(AppearancePreferenceActivity.class.getName(),
                shadowOf(appearance.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }
}
