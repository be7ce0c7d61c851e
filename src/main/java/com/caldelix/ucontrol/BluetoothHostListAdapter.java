/*
 * Shows Bluetooth devices in three groups, in this order: bonded devices also seen during
 * discovery, bonded devices not yet seen, and unbonded devices found by discovery. A list position
 * indexes the three lists as if they were joined, and getItem and getReceiverDrawable use the same
 * boundaries, so each row's icon matches its group. The lists are only changed through the public
 * methods, and callers must call notifyDataSetChanged afterwards.
 */
package com.caldelix.ucontrol;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.caldelix.ucontrol.library.R;

import java.util.ArrayList;

public class BluetoothHostListAdapter extends BaseAdapter {

    /**
     * Bonded devices that discovery has also reported; always shown first.
     */
    private ArrayList<BluetoothDevice> savedDiscoverableHosts = new ArrayList<>();
    private ArrayList<BluetoothDevice> savedHosts = new ArrayList<>();
    /**
     * Discovered devices that were not in the bonded list.
     */
    private ArrayList<BluetoothDevice> newHosts = new ArrayList<>();

    public void clear(){
        savedDiscoverableHosts.clear();
        savedHosts.clear();
        newHosts.clear();
    }

    public void addHost(BluetoothDevice host){
        savedHosts.add(host);
    }

    public void addDiscoverableHost(BluetoothDevice host){
        // contains relies on BluetoothDevice.equals. A device already placed by discovery is
        // ignored, which keeps repeated broadcasts from adding rows.
        if (savedDiscoverableHosts.contains(host) || newHosts.contains(host))
            return;

        // A bonded device that shows up in discovery moves from savedHosts to
        // savedDiscoverableHosts, so it appears exactly once.
        if (savedHosts.contains(host)) {
            savedHosts.remove(host);
            savedDiscoverableHosts.add(host);
        } else {
            newHosts.add(host);
        }
    }

    public void removeHost(BluetoothDevice host){
        savedHosts.remove(host);
        savedDiscoverableHosts.remove(host);
        newHosts.remove(host);
    }

    @Override
    public int getCount() {
        return savedDiscoverableHosts.size() + savedHosts.size() + newHosts.size();
    }

    @Override
    public Object getItem(int position) {
        // Example with sizes 2, 3 and 1: positions 0 and 1 come from savedDiscoverableHosts,
        // positions 2 to 4 from savedHosts at index position minus 2, and position 5 from newHosts
        // at index 0. A position at or beyond getCount throws IndexOutOfBoundsException.
        if (savedDiscoverableHosts.size() > position) {
            return savedDiscoverableHosts.get(position);
        } if (savedDiscoverableHosts.size() + savedHosts.size() > position) {
            return savedHosts.get(position - savedDiscoverableHosts.size());
        } else {
            return newHosts.get(position - savedDiscoverableHosts.size() - savedHosts.size());
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // A recycled row is reused as-is; its text and image are overwritten below.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_with_image, null);
        }

        // Title and Subtitle
        BluetoothDevice data = (BluetoothDevice) getItem(position);
        ((TextView) v.findViewById(android.R.id.text1)).setText(data.getName());
        ((TextView) v.findViewById(android.R.id.text2)).setText(data.getAddress());

        // Image
        int receiverDrawable = getReceiverDrawable(position);
        ((AppCompatImageView) v.findViewById(R.id.imageView)).setImageResource(receiverDrawable);

        return v;
    }

    /**
     * The thresholds are the same as in getItem, so the icon marks the group the row's device came
     * from.
     */
    private int getReceiverDrawable(int position) {
        if (position < savedDiscoverableHosts.size()){
            return R.drawable.ic_receiver_discoverable;
        } else if (position < savedDiscoverableHosts.size() + savedHosts.size()) {
            return R.drawable.ic_receiver;
        } else {
            return R.drawable.ic_receiver_new;
        }
    }
}
