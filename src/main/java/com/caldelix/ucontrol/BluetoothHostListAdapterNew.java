/*
 * Single-list variant of the Bluetooth device adapter: devices in insertion order, followed by one
 * extra trailing row labelled for adding a new device. getCount is the number of devices plus one,
 * so an empty adapter still shows that row. getItem returns null for the extra row, and
 * isNewDeviceItem identifies it by position alone.
 */
package com.caldelix.ucontrol;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelix.ucontrol.library.R;

import java.util.ArrayList;

public class BluetoothHostListAdapterNew extends BaseAdapter {

    private ArrayList<BluetoothDevice> mHosts = new ArrayList<>();

    public void clear(){
        mHosts.clear();
    }

    public void addHost(BluetoothDevice host) {
        mHosts.add(host);
    }

    public void removeHost(BluetoothDevice host){
        mHosts.remove(host);
    }

    public boolean isNewDeviceItem(View view, int position, long id) {
        // Only the position is checked; the view and id arguments are not used.
        return position == getCount()-1;
    }

    @Override
    public int getCount() {
        return mHosts.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The trailing row has no device, so callers should test isNewDeviceItem before casting
        // the result.
        if (position == getCount() - 1) return null;
        return mHosts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Both branches inflate a new row on every call and never reuse convertView, so either
        // layout can be returned for any position.
        if (position == getCount() - 1){
            // Last position is the button to discover new devices
            LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(android.R.layout.simple_list_item_1, null);
            ((TextView)v.findViewById(android.R.id.text1)).setText("Add new device...");
            return v;
        }

        LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.list_item_with_image, null);

        BluetoothDevice data = (BluetoothDevice) getItem(position);
        ((TextView) v.findViewById(android.R.id.text1)).setText(data.getName());
        ((TextView) v.findViewById(android.R.id.text2)).setText(data.getAddress());

        return v;
    }
}
