/*
 * Follows the flow from TitleActivity's Bluetooth button to BluetoothHostListActivity and back.
 * Discovery results arrive as ACTION_FOUND broadcasts carrying shadowed devices. After each batch
 * the main looper is idled so the activity's receiver has updated the adapter. The test checks the
 * row order, that duplicates are dropped and the icon of each group. It then checks that a device
 * found again after a pause-stop-start-resume cycle keeps its place. Last, picking a row must
 * return RESULT_OK and make the title open MouseActivity with that device.
 */
package com.caldelix.ucontrol;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.caldelix.ucontrol.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.LinkedHashSet;

import static com.caldelix.ucontrol.BluetoothTest.device;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The host list of the classic title: paired devices first, then those found by discovery, in groups. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothHostListActivityTest {

    /**
     * Returns the drawable resource id shown in the row's imageView, read from the shadow that
     * records which resource the drawable was created from.
     */
    private static int icon(ListAdapter adapter, ListView list, int position) {
        return shadowOf(((ImageView) adapter.getView(position, null, list).findViewById(R.id.imageView))
                .getDrawable()).getCreatedFromResId();
    }

    @Test
    public void foundDevicesJoinTheirGroupAndTheChosenOneOpensTheControlScreen() {
        // Granted up front so that calls needing these runtime permissions are allowed in the
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice desk = device("00:00:00:00:00:01", "Desk");
        BluetoothDevice laptop = device("00:00:00:00:00:02", "Laptop");
        BluetoothDevice tv = device("00:00:00:00:00:03", "TV");
        // A LinkedHashSet keeps desk before laptop, so the starting order of the paired devices is
        // fixed.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(desk, laptop)));

        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        title.findViewById(R.id.imageButtonBluetooth).performClick();
        ShadowActivity.IntentForResult request = shadowOf(title).getNextStartedActivityForResult();
        ActivityController<BluetoothHostListActivity> controller =
                Robolectric.buildActivity(BluetoothHostListActivity.class, request.intent).setup();
        BluetoothHostListActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.listView);
        ListAdapter hosts = list.getAdapter();
        // Before any discovery result, only the two paired devices are listed.
        assertEquals(2, hosts.getCount());

        // Laptop arrives twice and tv once; the second laptop must not add a row.
        for (BluetoothDevice found : new BluetoothDevice[]{laptop, tv, laptop})
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        MouseActivityTest.idle(0);
        // Paired and in range, paired only, then new; a device found twice is listed once.
        assertEquals(Arrays.asList(laptop, desk, tv),
                Arrays.asList(hosts.getItem(0), hosts.getItem(1), hosts.getItem(2)));
        assertEquals(3, hosts.getCount());
        // Each group has its own icon: paired and found, paired only, and newly found.
        assertEquals(R.drawable.ic_receiver_discoverable, icon(hosts, list, 0));
        assertEquals(R.drawable.ic_receiver, icon(hosts, list, 1));
        assertEquals(R.drawable.ic_receiver_new, icon(hosts, list, 2));

        // Leaving the list and coming back scans again, and what that scan finds is listed.
        controller.pause().stop().start().resume();
        // After the lifecycle cycle tv is found again; the count must stay at 3, with tv still in
        // the third row, neither added again nor moved.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, tv));
        MouseActivityTest.idle(0);
        assertEquals(3, hosts.getCount());
        assertEquals(tv, hosts.getItem(2));

        list.performItemClick(null, 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The list's result is handed back to the title by hand, because Robolectric does not
        // deliver results between separately built activities.
        shadowOf(title).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        Intent control = shadowOf(title).getNextStartedActivity();
        assertEquals(MouseActivity.class.getName(), control.getComponent().getClassName());
        // The chosen device must reach the control screen as the parcelable EXTRA_BLUETOOTH_DEVICE
        // of its intent.
        assertEquals(tv, control.getParcelableExtra(ControlActivity.EXTRA_BLUETOOTH_DEVICE));
    }
}
