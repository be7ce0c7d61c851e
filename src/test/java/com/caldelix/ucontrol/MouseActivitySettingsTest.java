/*
 * Checks that MouseActivity reads its preferences each time it starts: each test writes a setting
 * into the default SharedPreferences, stops and starts the same activity, then inspects views,
 * window flags, background layers or the private clicker gesture. The @Before step turns off the
 * touch welcome and builds the activity on a loopback IPv4 address with create().start(), so it is
 * never resumed. restartWith is the path for changing a setting; it names the key by its string
 * resource and writes the value with the editor method that matches its Java type. The speed
 * curves are checked by calling the activity's curve methods directly.
 */
package com.caldelix.ucontrol;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.gesture.SingleHandClickerGesture;
import com.caldelix.ucontrol.nethost.NetHostAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** MouseActivity applies the settings on every start; the free build asks for ads. */
@RunWith(RobolectricTestRunner.class)
public class MouseActivitySettingsTest {

    /**
     * The app's default preferences; values committed here are read on the activity's next start.
     */
    private SharedPreferences preferences;
    private ActivityController<MouseActivity> controller;
    /**
     * Kept across restarts, since stop().start() reuses this instance rather than recreating it.
     */
    private MouseActivity activity;

    @Before
    public void startWithoutWelcome() {
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Committed synchronously before the activity is built, so no welcome dialog is shown when
        // it starts.
        preferences.edit().putBoolean("ControlActivity.PREFERENCE_SHOW_WELCOME_TOUCH", false).commit();
        NetHostAddress address = new NetHostAddress();
        address.setAddress(InetAddress.getLoopbackAddress());
        address.setVersion(4);
        // create().start() without resume; the tests read only views, window state and
        // preferences.
        controller = Robolectric.buildActivity(MouseActivity.class, new Intent()
                .putExtra(ControlActivity.EXTRA_NET_HOST_ADDRESS, address)).create().start();
        activity = controller.get();
    }

    /**
     * Boolean values go to putBoolean and Integer to putInt, and anything else is cast to String,
     * so passing another type throws ClassCastException. The commit finishes before
     * stop().start(), so the start reads the new value.
     */
    private void restartWith(int key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        String name = activity.getString(key);
        if (value instanceof Boolean)
            editor.putBoolean(name, (Boolean) value);
        else if (value instanceof Integer)
            editor.putInt(name, (Integer) value);
        else
            editor.putString(name, (String) value);
        editor.commit();
        controller.stop().start();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private LayerDrawable background() {
        return (LayerDrawable) activity.findViewById(R.id.wholeLayout).getBackground();
    }

    /**
     * Read on each call, so it reflects the gesture as the latest start left it.
     */
    private SingleHandClickerGesture clicker() {
        return ReflectionHelpers.getField(activity, "mClickerGesture");
    }

    @Test
    public void changedSettingsShowOnTheNextStart() {
        // The defaults, and the free build's ad request that is never served.
        assertEquals(View.VISIBLE, visibility(R.id.viewScrollArea));
        assertEquals(View.GONE, visibility(R.id.buttonMiddle));
        assertEquals(View.GONE, visibility(R.id.adView));
        // The start does not write an old_user flag.
        assertFalse(preferences.contains("old_user"));
        // Gradient and surface; the lighting's default names no lighting.
        assertEquals(2, background().getNumberOfLayers());
        assertTrue(background().getDrawable(1) instanceof BitmapDrawable);

        restartWith(R.string.preference_show_scrollbar_key, false);
        assertEquals(View.GONE, visibility(R.id.viewScrollArea));
        // Turned back on so the size change below has a visible bar to measure.
        restartWith(R.string.preference_show_scrollbar_key, true);
        // A size of 100 gives a bar 44 dp wide; the expected width is converted to pixels with the
        // same dp conversion for the test's display density.
        restartWith(R.string.preference_scrollbar_size_key, 100);
        assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                activity.getResources().getDisplayMetrics()),
                activity.findViewById(R.id.viewScrollArea).getLayoutParams().width);
        restartWith(R.string.preference_show_buttons_key, false);
        assertEquals(View.GONE, visibility(R.id.buttonsLayout));

        // Both flags are checked after the second restart, so fullscreen must survive a later
        // start that changes only keep-screen-on.
        restartWith(R.string.preference_fullscreen_key, true);
        restartWith(R.string.preference_keep_screen_on_key, false);
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        restartWith(R.string.preference_orientation_key, "landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // The four settings are all changed before any check, so the assertions see their combined
        // effect on one start; without the gradient, layer 0 is a plain ColorDrawable of the
        // chosen colour.
        restartWith(R.string.preference_use_gradient_key, false);
        restartWith(R.string.preference_backcolor_key, 0xFF123456);
        restartWith(R.string.preference_surface_type_key, "none");
        restartWith(R.string.preference_lighting_type_key, "natural");
        assertEquals(2, background().getNumberOfLayers());
        assertEquals(0xFF123456, ((ColorDrawable) background().getDrawable(0)).getColor());

        // A tap sensitivity of 0 gives a 75 ms tap window and a 500 ms long click; the next test
        // shows a sensitivity of 100 giving 300 ms.
        restartWith(R.string.preference_tap_sensitivity_key, 0);
        assertEquals(75, clicker().getClickMaxMillis());
        assertEquals(500, clicker().getLongClickMillis());
    }

    @Test
    public void speedCurvesAndTheLongClickFloor() {
        // With factor m, cuadraticValue gives m/2 at 0 and m at 50, and at 100 it gives 2m, here 4
        // for m = 2.
        assertEquals(0.5f, activity.cuadraticValue(0, 1f), 1e-6);
        assertEquals(1f, activity.cuadraticValue(50, 1f), 1e-6);
        assertEquals(4f, activity.cuadraticValue(100, 2f), 1e-6);
        // cuadraticValueFromZero is 0 at 0 and gives the same value for 50 and -50; the results 0,
        // 3 and 12 for factor 3 match m·(x/50)².
        assertEquals(0f, activity.cuadraticValueFromZero(0, 3f), 1e-6);
        assertEquals(3f, activity.cuadraticValueFromZero(50, 3f), 1e-6);
        assertEquals(3f, activity.cuadraticValueFromZero(-50, 3f), 1e-6);
        assertEquals(12f, activity.cuadraticValueFromZero(100, 3f), 1e-6);

        // A tap time of 300 ms and a long click of 250 ms: the long click is raised to 601 ms.
        preferences.edit().putInt(activity.getString(R.string.preference_tap_sensitivity_key), 100).commit();
        // The sensitivity is committed directly so that this single restart applies both values
        // together.
        restartWith(R.string.preference_long_tap_time_key, 0);
        assertEquals(300, clicker().getClickMaxMillis());
        // 601 is twice the 300 ms tap time plus one.
        assertEquals(601, clicker().getLongClickMillis());
    }

    @Test
    public void gradientDirectionsAndButtonLayouts() {
        // Listed in the same order as the direction values array; the loop pairs them by index, so
        // both must keep the same order.
        GradientDrawable.Orientation[] orientations = {
                GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.TOP_BOTTOM,
                GradientDrawable.Orientation.RIGHT_LEFT, GradientDrawable.Orientation.LEFT_RIGHT,
                GradientDrawable.Orientation.BR_TL, GradientDrawable.Orientation.BL_TR,
                GradientDrawable.Orientation.TR_BL, GradientDrawable.Orientation.TL_BR};
        String[] directions = activity.getResources().getStringArray(R.array.preference_direction_values);
        for (int i = 0; i < orientations.length; i++) {
            // Each direction gets its own restart, and the value string is the assertion message,
            // so a failure names the direction.
            restartWith(R.string.preference_direction_key, directions[i]);
            assertEquals(directions[i], orientations[i], ((GradientDrawable) background().getDrawable(0)).getOrientation());
        }

        String[] layouts = activity.getResources().getStringArray(R.array.preference_button_layout_values);
        // For each layout value, the expected visibility of the middle and right buttons: neither,
        // right only, then both; the layouts array must hold at most these three values, in this
        // order.
        int[][] shown = {{View.GONE, View.GONE}, {View.GONE, View.VISIBLE}, {View.VISIBLE, View.VISIBLE}};
        for (int i = 0; i < layouts.length; i++) {
            restartWith(R.string.preference_button_layout_key, layouts[i]);
            assertEquals(layouts[i], shown[i][0], visibility(R.id.buttonMiddle));
            assertEquals(layouts[i], shown[i][1], visibility(R.id.buttonRight));
        }
    }
}
