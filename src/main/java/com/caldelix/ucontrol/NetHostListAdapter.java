/*
 * Keeps the discovered agents in a list that callers fill with clear and addAddress, and serves
 * them to a ListView through the BaseAdapter methods. Each row is inflated from
 * list_item_with_image, or reused from convertView. Nothing here calls notifyDataSetChanged, so a
 * caller that changes the list must notify the adapter before the view shows the change.
 */
package com.caldelix.ucontrol;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.nethost.NetHostAddress;

import java.util.ArrayList;

/**
 * The agents found on the network, in the order their replies arrived: name and address.
 */
public class NetHostListAdapter extends BaseAdapter {

    private ArrayList<NetHostAddress> mAddresses = new ArrayList<>();

    public void clear() {
        mAddresses.clear();
    }

    public void addAddress(NetHostAddress address) {
        mAddresses.add(address);
    }

    @Override
    public int getCount() {
        return mAddresses.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an id does not follow an agent once the list is
        // cleared and refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null)
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_with_image, parent, false);

        // text1 gets the agent's name and text2 its numeric address from getHostAddress; the row's
        // image is left as the layout sets it.
        NetHostAddress address = mAddresses.get(position);
        ((TextView) v.findViewById(android.R.id.text1)).setText(address.getName());
        ((TextView) v.findViewById(android.R.id.text2)).setText(address.getAddress().getHostAddress());
        return v;
    }
}
