/*
 * Lists the phone's paired Bluetooth devices and opens MouseActivity for the tapped one, passing
 * the device and the pointer mode read from the hosting TitleActivityNew. onActivityCreated builds
 * the adapter and wires the list and the error panel, and onResume calls refresh. refresh picks
 * one of three states: no adapter or any exception shows a "not available" panel with no button, a
 * disabled adapter shows a panel whose button asks the system to turn Bluetooth on, and an enabled
 * adapter refills the list from the bonded devices. The view changes only when refresh runs.
 */
package com.caldelix.ucontrol.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caldelix.ucontrol.BluetoothHostListAdapterNew;
import com.caldelix.ucontrol.ControlActivity;
import com.caldelix.ucontrol.MouseActivity;
import com.caldelix.ucontrol.TitleActivityNew;
import com.caldelix.ucontrol.library.R;

import java.util.Set;

public class BluetoothHostListFragment extends Fragment implements Refreshable {

    /**
     * Refilled by refresh; the click listener reads rows back from it by position with getItem.
     */
    private BluetoothHostListAdapterNew mListAdapter;

    private ListView mListView;
    private View mErrorView;
    private TextView mTitleView;
    private TextView mMessageView;
    private Button mErrorButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.netreceivers, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onCreateView, so this is the inflated netreceivers layout
        // and the ids below resolve in it.
        View root = getView();

        mListAdapter = new BluetoothHostListAdapterNew();

        mListView = (ListView) root.findViewById(R.id.listView);
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter decides whether the tapped row is its entry for adding a device;
                // that row opens the system Bluetooth settings instead of starting a connection.
                if (mListAdapter.isNewDeviceItem(view, i, l)) {
                    // Display the android bluetooth settings
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(intent);
                } else {
                    // Connect to the selected device
                    BluetoothDevice device = (BluetoothDevice) mListAdapter.getItem(i);
                    Intent intent = new Intent(getActivity(), MouseActivity.class);
                    intent.putExtra(ControlActivity.EXTRA_BLUETOOTH_DEVICE, device);
                    // The cast means this fragment must be hosted by TitleActivityNew, or the tap
                    // throws ClassCastException.
                    intent.putExtra(MouseActivity.EXTRA_POINTER_MODE,
                            ((TitleActivityNew)getActivity()).getPointerMode());
                    startActivity(intent);
                }
            }
        });

        mErrorView = root.findViewById(R.id.error_panel);
        mTitleView = (TextView) root.findViewById(R.id.error_title);
        mMessageView = (TextView) root.findViewById(R.id.error_text);
        mErrorButton = (Button) root.findViewById(R.id.error_button);
        // The text is set once here because the disabled state is the only panel that shows this
        // button.
        mErrorButton.setText(R.string.bluetooth_turn_on);
        mErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The result is not handled here; the list is rebuilt through onResume when the
                // fragment resumes after the prompt closes.
                startActivityForResult(enableBtIntent, -1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void refresh() {
        // Any exception from the Bluetooth calls, such as a SecurityException, is shown the same
        // way as having no adapter.
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                handleBluetoothNotAvailable();
            } else if (!adapter.isEnabled()) {
                handleBluetoothDisabled();
            } else {
                Set<BluetoothDevice> devices = adapter.getBondedDevices();
                // Clearing first drops devices unpaired since the last refresh and keeps repeated
                // refreshes from adding duplicates.
                mListAdapter.clear();
                for (BluetoothDevice device : devices) mListAdapter.addHost(device);
                // A single notify after the loop redraws the list once for the whole set.
                mListAdapter.notifyDataSetChanged();
                mErrorView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            handleBluetoothNotAvailable();
        }
    }

    /**
     * The button is hidden because no user action can supply a missing adapter.
     */
    private void handleBluetoothNotAvailable() {
        mListView.setVisibility(View.GONE);
        mErrorButton.setVisibility(View.GONE);
        mTitleView.setText("BT not available");
        mMessageView.setText("The device doesn't have a bluetooth receiver so this feature is not available.");
        mErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the button whose enable-request listener was set in onActivityCreated.
     */
    private void handleBluetoothDisabled() {
        mListView.setVisibility(View.GONE);
        mErrorButton.setVisibility(View.VISIBLE);
        mTitleView.setText("Bluetooth disabled");
        mMessageView.setText("Turn on bluetooth to enable this feature.");
        mErrorView.setVisibility(View.VISIBLE);
    }
}
