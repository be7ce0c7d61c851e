/*
 * Drives the gamepad title screen under Robolectric: it checks the starting layout and welcome
 * dialog, that the settings button opens the configuration screen, and that a host coming back
 * from the network list or as a Bluetooth result starts the gamepad screen with that host
 * attached.
 */
package com.caldelix.ugamepad;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;

import com.caldelix.ucontrol.BluetoothHostListActivity;
import com.caldelix.ucontrol.ControlActivity;
import com.caldelix.ucontrol.NetHostListActivity;
import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.nethost.NetHostAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamepadTitleActivityTest {

    @Test
    public void startsWithHostButtonsAndWelcomeAndLeadsToTheGamepadAndItsSettings() {
        // setup() takes the activity through create, start and resume, so the layout is inflated
        // and the welcome dialog already shown before any assertion runs.
        GamepadTitleActivity activity = Robolectric.buildActivity(GamepadTitleActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.modeViewGroup).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonWifi).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonBluetooth).getVisibility());
        // getLatestDialog returns the most recently shown dialog, so this passes only if nothing
        // else opens a dialog after the welcome one during setup.
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());

        activity.findViewById(R.id.imageButtonSettings).performClick();
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so later
        // calls see only activities started after this click.
        assertEquals(ConfigurationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A host chosen in either list opens the gamepad for it.
        activity.findViewById(R.id.imageButtonWifi).performClick();
        // The Wi-Fi button must start the host list for a result; receiveResult matches the reply
        // to that request by its intent and delivers it through the activity's own
        // onActivityResult.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Only the name is set because the host travels as a Serializable extra and is compared by
        // name below, not by identity.
        NetHostAddress address = new NetHostAddress();
        address.setName("Desk");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(NetHostListActivity.EXTRA_NET_HOST_ADDRESS, address));
        Intent gamepad = shadowOf(activity).getNextStartedActivity();
        assertEquals(GamepadActivity.class.getName(), gamepad.getComponent().getClassName());
        assertEquals("Desk", ((NetHostAddress) gamepad.getSerializableExtra(ControlActivity.EXTRA_NET_HOST_ADDRESS)).getName());

        // BluetoothDevice equality is by address, so the device read back from the gamepad intent
        // equals this one.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // This calls onActivityResult directly with request code 1 instead of clicking the
        // Bluetooth button, so it passes only if the activity starts the gamepad for a Bluetooth
        // device extra arriving under that code.
        activity.onActivityResult(1, Activity.RESULT_OK,
                new Intent().putExtra(BluetoothHostListActivity.EXTRA_BLUETOOTH_HOST_ADDRESS, device));
        gamepad = shadowOf(activity).getNextStartedActivity();
        assertEquals(GamepadActivity.class.getName(), gamepad.getComponent().getClassName());
        assertEquals(device, gamepad.getParcelableExtra(ControlActivity.EXTRA_BLUETOOTH_DEVICE));
    }
}
