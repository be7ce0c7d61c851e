/*
 * Lets the user pick a Bluetooth device and returns it to the caller as a Parcelable
 * BluetoothDevice extra with RESULT_OK. Every onStart registers a receiver for ACTION_FOUND and
 * starts a scan. A scan lists bonded devices, then runs discovery for a fixed time, and the
 * receiver feeds each found device to BluetoothHostListAdapter, which groups it. onStop
 * unregisters the receiver and cancels discovery. If there is no Bluetooth adapter, the activity
 * finishes without setting a result.
 */
package com.caldelix.ucontrol;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.caldelix.ucontrol.library.R;

import java.util.Set;

public class BluetoothHostListActivity extends AppCompatActivity {

    /**
     * 10 * 1000 = 10,000 ms, the delay before the scan timer cancels discovery.
     */
    private static final long DISCOVERY_MILLIS = 10 * 1000; // Discover for 10 seconds
    /**
     * The value stored under this key is a BluetoothDevice Parcelable, not a string.
     */
    public static final String EXTRA_BLUETOOTH_HOST_ADDRESS = "EXTRA_BLUETOOTH_HOST_ADDRESS";

    private ListView mListView;
    private BluetoothHostListAdapter mListAdapter;
    private ProgressBar mProgressBar;
    private View mRefreshButton;
    /**
     * Set at the start of each scan; it stays null until the first startScan, which is why onStop
     * checks it.
     */
    private BluetoothAdapter mBluetoothAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.host_list);

        mListView = findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is resolved across the adapter's three groups; the item is a
                // BluetoothDevice.
                BluetoothDevice address = (BluetoothDevice) mListAdapter.getItem(position);

                Bundle bundle = new Bundle();
                bundle.putParcelable(EXTRA_BLUETOOTH_HOST_ADDRESS, address);

                Intent intent = new Intent();
                intent.putExtras(bundle);

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        mListAdapter = new BluetoothHostListAdapter();
        mListView.setAdapter(mListAdapter);

        mProgressBar = findViewById(R.id.progressBar);
        // The refresh button is hidden while a scan runs and shown again by the scan timer;
        // clicking it starts a new scan that clears the list first.
        mRefreshButton = findViewById(R.id.imageButtonRefresh);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.bluetooth_agents);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Registered before startScan so that ACTION_FOUND broadcasts from this discovery are
        // received.
        registerReceiver(mReceiver, filter); // Unregistered during onStop
        startScan();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws if the receiver is not registered; that exception is ignored.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception ex) {}
        // Null only if no scan has run yet; startScan finishes the activity when no adapter
        // exists.
        if (mBluetoothAdapter != null)
            mBluetoothAdapter.cancelDiscovery();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void startScan(){
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth hardware the activity closes; no result was set, so the caller
        // receives RESULT_CANCELED.
        if (mBluetoothAdapter == null) {
            finish();
            return;
        }

        mProgressBar.setVisibility(View.VISIBLE);
        mRefreshButton.setVisibility(View.INVISIBLE);

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // Clearing all three groups keeps repeated refreshes from listing bonded devices twice.
        mListAdapter.clear();
        for (BluetoothDevice device : pairedDevices){
            // Bonded devices start in the plain saved group; a later discovery hit moves them to
            // the discoverable group.
            mListAdapter.addHost(device);
        }
        mListAdapter.notifyDataSetChanged();

        // startDiscovery returns at once; found devices arrive later as ACTION_FOUND broadcasts to
        // mReceiver.
        mBluetoothAdapter.startDiscovery();

        // Stop discovering after N seconds
        new Handler().postDelayed(new Runnable() {
            // The Handler was created on the UI thread, so this runs there after DISCOVERY_MILLIS
            // and may change views directly. Each scan posts its own callback, and nothing removes
            // it.
            public void run() {
                mBluetoothAdapter.cancelDiscovery();

                mProgressBar.setVisibility(View.INVISIBLE);
                mRefreshButton.setVisibility(View.VISIBLE);
            }
        }, DISCOVERY_MILLIS);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter only admits ACTION_FOUND, and this check keeps any other action from
            // being handled.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                addAddressToList(device);
            }
        }
    };

    private void addAddressToList(final BluetoothDevice host){
        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it, so the adapter lists change only on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter ignores devices it has already placed, so repeated ACTION_FOUND
                // broadcasts do not add duplicate rows.
                mListAdapter.addDiscoverableHost(host);
                mListAdapter.notifyDataSetChanged();
                mListView.invalidate();
            }
        });
    }
}
