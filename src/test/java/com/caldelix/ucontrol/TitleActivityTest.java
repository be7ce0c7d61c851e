/*
 * Drives the classic title screen: the welcome dialog, the settings, about and Wi-Fi buttons, and
 * the touch/pointer toggle that is passed on with the chosen host. PointerCapabilityChecker keeps
 * its result behind a static initialized flag. forgetPointerSupport clears that flag after each
 * test, and before the sensor test after its sensors are added, so the next activity checks again.
 * Started activities come from the shadow's queue, and each read removes one.
 */
package com.caldelix.ucontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ucontrol.utils.PointerCapabilityChecker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import static com.caldelix.ucontrol.MouseActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The classic title screen and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {

    @After
    public void forgetPointerSupport() {
        // Resets the static flag by reflection, so a result found in one test does not carry into
        // the next.
        ReflectionHelpers.setStaticField(PointerCapabilityChecker.class, "initialized", false);
    }

    /**
     * Returns the class name of the next started activity. Each call consumes one entry from the
     * queue.
     */
    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void welcomeAboutSettingsAndWifiOff() {
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ticking the checkbox and confirming should keep the welcome dialog from coming back. The
        // count of shown dialogs is taken afterwards, and a second title activity must not add to
        // it.
        MouseActivityTest.findView(welcome.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        int dialogs = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(TitleActivity.class).setup();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        title.findViewById(R.id.imageButtonSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), startedClass(title));
        title.findViewById(R.id.imageButtonAbout).performClick();
        Intent about = shadowOf(title).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        String text = MouseActivityTest.findView(aboutActivity.getWindow().getDecorView(), TextView.class).getText().toString();
        // The first TextView of the about screen must begin with the app name and a "Version 1.0"
        // line. The text itself is the failure message.
        assertTrue(text, text.startsWith("uControl\nVersion 1.0"));

        TitleActivityNew titleNew = Robolectric.buildActivity(TitleActivityNew.class).setup().get();
        shadowOf(titleNew).clickMenuItem(R.id.menu_about);
        assertEquals(AboutActivity.class.getName(), startedClass(titleNew));

        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With Wi-Fi disabled, the Wi-Fi button shows a dialog titled with the enable-Wi-Fi string
        // instead of searching. Accepting that dialog starts the system Wi-Fi settings action.
        title.findViewById(R.id.imageButtonWifi).performClick();
        AlertDialog wifiOff = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title.getString(R.string.enable_wifi_title), shadowOf(wifiOff).getTitle().toString());
        wifiOff.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(title).getNextStartedActivity().getAction());
    }

    @Test
    public void theModeToggleIsRememberedAndSentWithTheChosenHost() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // With a gyroscope and a gravity sensor added and the cached check cleared, the new title
        // activity starts with the pointer toggle checked.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        forgetPointerSupport();

        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        ToggleButton toggle = title.findViewById(R.id.toggleButtonMode);
        assertTrue(toggle.isChecked());
        // Unchecking the toggle switches the mode label to the touch string.
        toggle.setChecked(false);
        assertEquals(title.getString(R.string.mode_touch), ((TextView) title.findViewById(R.id.textViewMode)).getText().toString());
        title.findViewById(R.id.imageButtonWifi).performClick();
        // In this mode the Wi-Fi button starts the host list for a result. Feeding back RESULT_OK
        // with a NetHostAddress makes the title start the next screen.
        ShadowActivity.IntentForResult request = shadowOf(title).getNextStartedActivityForResult();

        NetHostAddress address = new NetHostAddress();
        shadowOf(title).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(NetHostListActivity.EXTRA_NET_HOST_ADDRESS, address));
        // The default of true means a missing extra would fail too; the false value must come from
        // the unchecked toggle.
        assertFalse(shadowOf(title).getNextStartedActivity().getBooleanExtra(MouseActivity.EXTRA_POINTER_MODE, true));

        // A new instance shows the toggle unchecked, so the choice outlives the activity.
        TitleActivity again = Robolectric.buildActivity(TitleActivity.class).setup().get();
        assertFalse(((ToggleButton) again.findViewById(R.id.toggleButtonMode)).isChecked());
    }
}
