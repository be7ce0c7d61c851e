/*
 * Drives the Bluetooth paths of the app under Robolectric: the title screen's Bluetooth page
 * listing bonded devices and showing its disabled and unsupported states, and a MouseActivity that
 * opens an RFCOMM socket to a device passed in its intent. setUp grants the Bluetooth permissions
 * and enables the shadow adapter before any activity is built, so each test begins with a usable
 * adapter. A test that needs another adapter state changes the shadow afterwards and asks the
 * fragment to refresh. The socket test reuses MouseActivityTest's helpers to open the activity,
 * draw a move and idle the main looper, and serves the socket's streams with TestAgent.
 */
package com.caldelix.ucontrol;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caldelix.ucontrol.fragment.BluetoothHostListFragment;
import com.caldelix.ucontrol.library.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;

import agent.Agent;
import agent.TestAgent;

import static com.caldelix.ucontrol.MouseActivityTest.idle;
import static com.caldelix.ucontrol.MouseActivityTest.moveRight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Bluetooth hosts and control over an RFCOMM socket (Robolectric's shadows). */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /**
     * The default adapter, fetched after the permissions are granted; the tests flip its shadow's
     * flags to drive the host list's error states.
     */
    private BluetoothAdapter adapter;
    /**
     * Set only by the socket test; tearDown pauses, stops and destroys that activity when it is
     * non-null.
     */
    private ActivityController<MouseActivity> controller;

    @Before
    public void setUp() {
        // Granted before the adapter is fetched, so the code under test sees both permissions as
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Enabled by default here; the first test turns it off later to reach the disabled
        // message.
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        // The host-list test builds no MouseActivity, so the field stays null there and this guard
        // skips the teardown.
        if (controller != null)
            controller.pause().stop().destroy();
    }

    /**
     * Package-level helper that makes a remote device for an address through the default adapter
     * and gives its shadow a name, since the list rows show both name and address.
     */
    static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Takes the pager's page at position 1 as the Bluetooth host list and returns its fragment's
     * view; this relies on getItem(1) returning the fragment the pager already shows, so the
     * activity must be set up first.
     */
    private static View bluetoothPage(TitleActivityNew activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
    }

    @Test
    public void theTabListsPairedDevicesOrShowsWhyItCannot() {
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device("00:11:22:33:44:55", "Desk"))));
        TitleActivityNew title = Robolectric.buildActivity(TitleActivityNew.class).setup().get();
        View page = bluetoothPage(title);
        ListView list = page.findViewById(R.id.listView);
        // One bonded device gives two rows: the device at position 0 and, after it, a row at
        // position 1 that opens the system Bluetooth settings, as the clicks below show.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Desk", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("00:11:22:33:44:55", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // Clicking position 1 with no view starts the settings action; the device row at position
        // 0 then starts MouseActivity with the chosen device as a parcelable extra.
        list.performItemClick(null, 1, 1);
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(title).getNextStartedActivity().getAction());
        list.performItemClick(row, 0, 0);
        Intent control = shadowOf(title).getNextStartedActivity();
        assertEquals(MouseActivity.class.getName(), control.getComponent().getClassName());
        assertEquals("00:11:22:33:44:55",
                ((BluetoothDevice) control.getParcelableExtra(ControlActivity.EXTRA_BLUETOOTH_DEVICE)).getAddress());

        // Turning the adapter off does not update the page by itself; refresh() makes the fragment
        // read the adapter again, hiding the list and showing the disabled title with a button
        // that requests enabling.
        shadowOf(adapter).setEnabled(false);
        BluetoothHostListFragment fragment = (BluetoothHostListFragment) ((FragmentPagerAdapter)
                ((ViewPager) title.findViewById(R.id.pager)).getAdapter()).getItem(1);
        fragment.refresh();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Bluetooth disabled", ((TextView) page.findViewById(R.id.error_title)).getText().toString());
        page.findViewById(R.id.error_button).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(title).getNextStartedActivity().getAction());

        // On the next refresh an unsupported adapter gives a different title and no button at all.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        fragment.refresh();
        assertEquals("BT not available", ((TextView) page.findViewById(R.id.error_title)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.error_button).getVisibility());
    }

    @Test
    public void aMoveAndAClickReachTheAgentOverTheSocket() throws Exception {
        // The device travels in the same extra the host list sets, so MouseActivity is given a
        // Bluetooth device rather than a network address.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MouseActivity.class)
                .putExtra(ControlActivity.EXTRA_BLUETOOTH_DEVICE, device("00:11:22:33:44:55", "Desk"));
        controller = MouseActivityTest.openAndCloseWelcome(intent);
        MouseActivity activity = controller.get();

        // The computer at the other end of the socket: the agent's serving code on its streams.
        Object sender = ReflectionHelpers.getField(activity, "mSender");
        // The socket is created by the sender's own connection code, so the test waits for the
        // field to be set before wrapping it; reading it earlier would give null.
        TestAgent.pumpUntil(() -> ReflectionHelpers.getField(sender, "mSocket") != null, () -> "the RFCOMM socket");
        ShadowBluetoothSocket socket = shadowOf((BluetoothSocket) ReflectionHelpers.getField(sender, "mSocket"));
        // Each reply arrives in two parts, as Bluetooth often delivers it.
        OutputStream replies = new FilterOutputStream(socket.getInputStreamFeeder()) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // For an 11-byte reply this writes the first 5 bytes, flushes, waits 50 ms and
                // then writes the remaining 6, so the reader must put one reply together from two
                // reads.
                out.write(b, off, len / 2);
                out.flush();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // Wrapped because write can only declare IOException.
                    throw new IOException(e);
                }
                out.write(b, off + len / 2, len - len / 2);
            }
        };
        // The agent reads what the app writes to the socket's output sink and answers through the
        // splitting stream; try-with-resources closes it before tearDown ends the activity.
        try (TestAgent agent = TestAgent.serving(socket.getOutputStreamSink(), replies)) {
            // Waits for the connection before touching the pad, so the move is drawn only once a
            // connection exists.
            agent.awaitLine("connected");
            moveRight(activity);
            agent.awaitLine("move ");
            // Lets the main looper run a second of delayed work after the move before the click.
            idle(1000);
            activity.findViewById(R.id.buttonLeft).performClick();
            agent.awaitLine("button left down");
            agent.awaitLine("button left up");
        }
    }
}
