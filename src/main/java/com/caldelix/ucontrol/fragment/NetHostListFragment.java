/*
 * Finds receivers on the local network by broadcasting one UDP discovery packet and collecting
 * replies until none arrives for a while, then opens MouseActivity for the tapped host. refresh
 * starts a DiscoveryTask unless one is running. The task clears the list on the UI thread, checks
 * Wi-Fi in the background, sends the packet, and posts each parsed DiscoveryAckMessage reply back
 * to the UI thread through a Handler. onPostExecute turns the Result into the list or an error
 * panel, clears mDiscoveryTask and tells the DiscoveryStateListener that discovery ended. onPause
 * stops a running task by setting a flag and closing its socket.
 */
package com.caldelix.ucontrol.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caldelix.ucontrol.ControlActivity;
import com.caldelix.ucontrol.MouseActivity;
import com.caldelix.ucontrol.NetHostListAdapter;
import com.caldelix.ucontrol.TitleActivityNew;
import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.messaging.DiscoveryAckMessage;
import com.caldelix.ucontrol.model.messaging.Message;
import com.caldelix.ucontrol.model.messaging.MessageManager;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ucontrol.utils.NetworkUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NetHostListFragment extends Fragment implements Refreshable {

    /**
     * Used both to bind the local socket and as the broadcast destination, so replies must come
     * back to this port.
     */
    private static final int UDP_PORT = 13894;
    /**
     * Used as the sent length and the receive buffer size; a longer reply is cut to this size by
     * receive, and a shorter one is dropped by parseAnswere.
     */
    private static final int UDP_PACKET_LENGTH = 32;
    /**
     * Used as the socket read timeout, so discovery ends once no reply has come for 3000 ms, and
     * as how long stop waits for the task.
     */
    private static final int SEARCH_TIEMOUT_MILLIS = 3000;

    /**
     * doInBackground returns null instead of a Result when the task was cancelled or the fragment
     * had no activity.
     */
    enum Result {OK, WIFI_UNAVAILABLE, WIFI_DISABLED};

    /**
     * Gets true just before the broadcast is sent and false when the task finishes with a non-null
     * Result.
     */
    public interface DiscoveryStateListener {
        public void onDiscoveryStateChanged(boolean discovering);
    }

    private NetHostListAdapter mListAdapter;

    private ListView mListView;
    private View mErrorView;
    private TextView mTitleView;
    private TextView mMessageView;
    private Button mErrorButton;

    /**
     * Non-null from refresh until onPostExecute; refresh and isDiscoveryOngoing read it as the
     * "search running" marker.
     */
    private DiscoveryTask mDiscoveryTask;
    private DiscoveryStateListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.netreceivers, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View root = getView();

        mListAdapter = new NetHostListAdapter();

        mListView = (ListView) root.findViewById(R.id.listView);
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows hold the NetHostAddress values added through addAddressToList.
                NetHostAddress address = (NetHostAddress) mListAdapter.getItem(i);
                Intent intent = new Intent(getActivity(), MouseActivity.class);
                intent.putExtra(ControlActivity.EXTRA_NET_HOST_ADDRESS, address);
                intent.putExtra(MouseActivity.EXTRA_POINTER_MODE,
                        ((TitleActivityNew)getActivity()).getPointerMode());
                startActivity(intent);
            }
        });

        mErrorView = root.findViewById(R.id.error_panel);
        mTitleView = (TextView) root.findViewById(R.id.error_title);
        mMessageView = (TextView) root.findViewById(R.id.error_text);
        // The button's text and listener are left unset here because each error handler sets its
        // own action.
        mErrorButton = (Button) root.findViewById(R.id.error_button);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // stop closes the socket so a blocked receive ends at once, then waits up to
        // SEARCH_TIEMOUT_MILLIS for the background work.
        if (mDiscoveryTask != null) mDiscoveryTask.stop();
    }

    @Override
    public void refresh() {
        // Only one discovery runs at a time. onPostExecute clears mDiscoveryTask.
        if (mDiscoveryTask != null) return;
        // An AsyncTask can execute only once, so each search needs a new instance.
        mDiscoveryTask = new DiscoveryTask();
        mDiscoveryTask.start();
    }

    public void setListener(DiscoveryStateListener listener) {
        mListener = listener;
    }

    public boolean isDiscoveryOngoing() {
        return mDiscoveryTask != null;
    }

    /**
     * Retry calls refresh, which starts a new search because onPostExecute has already cleared
     * mDiscoveryTask.
     */
    public void handleNoReceiversError() {
        mListView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mTitleView.setText(R.string.net_host_list_fail_title);
        mMessageView.setText(R.string.net_host_list_fail_message);
        mErrorButton.setVisibility(View.VISIBLE);
        // The listener is replaced on each call, so the button always runs the action of the panel
        // last shown.
        mErrorButton.setText("Retry");
        mErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    /**
     * Uses the same panel and Retry action as finding no receivers.
     */
    public void handleWifiUnavailableError() {
        handleNoReceiversError();
    }

    /**
     * After the user returns from the system Wi-Fi settings, onResume runs refresh and the search
     * starts again.
     */
    public void handleWifiDisabledError() {
        mListView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mTitleView.setText(R.string.enable_wifi_title);
        mMessageView.setText(R.string.enable_wifi_message);
        mErrorButton.setVisibility(View.VISIBLE);
        mErrorButton.setText("Wifi settings");
        mErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    class DiscoveryTask extends AsyncTask<Void, Void, Result> {

        /**
         * Created in onPreExecute on the UI thread, so the runnables posted to it from
         * doInBackground run there.
         */
        private Handler mHandler;
        /**
         * Volatile because stop, on the UI thread, reads this while doInBackground assigns it on
         * the worker thread.
         */
        private volatile DatagramSocket mSocket;
        private volatile boolean mStopSearchFlag;

        public void start() {
            execute();
        }

        public void stop() {
            // The flag alone would not end a receive that can block for up to 3000 ms; closing the
            // socket makes receive throw, which leaves the loop through the catch.
            mStopSearchFlag = true;
            if(mSocket != null) {
                mSocket.close();
            }
            // Exceptions from waiting are only printed; on timeout stop returns while the task may
            // still be running.
            try {
                get(SEARCH_TIEMOUT_MILLIS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                mHandler = new Handler();
                // Clears results from the previous search so that only hosts that answer this one
                // are listed.
                mListAdapter.clear();
                mListAdapter.notifyDataSetChanged();
                mErrorView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                stop();
            }
        }

        @Override
        protected Result doInBackground(Void... inputs) {
            if (isCancelled()) return null;

            // If the fragment has no activity, the task returns null, and onPostExecute then only
            // clears the marker.
            Context context = getActivity();
            if (context != null) {
                // if there is no wifi controller, we cannot do anything
                WifiManager wifiController = (WifiManager) context.getSystemService(
                        Context.WIFI_SERVICE);
                if (wifiController == null) return Result.WIFI_UNAVAILABLE;

                // If the wifi is disabled, we cannot do anything
                if (wifiController.getWifiState() != WifiManager.WIFI_STATE_ENABLED) return Result.WIFI_DISABLED;

                // The listener is called through the handler so that it runs on the UI thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) mListener.onDiscoveryStateChanged(true);
                    }
                });

                try {

                    // Send the broadcast packet
                    InetAddress broadcastAddress = NetworkUtils.getBroadcastAddress(getActivity());
                    // If binding fails, for example because the port is in use, the catch skips
                    // the search and the task still returns OK with an empty list, which shows the
                    // no-receivers panel.
                    mSocket = new DatagramSocket(UDP_PORT);
                    mSocket.setBroadcast(true);
                    DatagramPacket packet = new DatagramPacket(
                            MessageManager.getDiscoveryMessage().getBytes(),
                            UDP_PACKET_LENGTH, broadcastAddress, UDP_PORT);
                    mSocket.send(packet);

                    // Set up the answer receiver
                    mSocket.setSoTimeout(SEARCH_TIEMOUT_MILLIS);
                    mSocket.setBroadcast(false);

                    // The loop also ends when receive throws, either on the read timeout or on a
                    // close from stop; each reply restarts the timeout, so replies at 1 s and 2 s
                    // end the search at about 5 s.
                    while(!mStopSearchFlag) {
                        byte[] buffer = new byte[UDP_PACKET_LENGTH];
                        DatagramPacket receivedPacket = new DatagramPacket(buffer, buffer.length);
                        mSocket.receive(receivedPacket);

                        // Parsing happens on the worker thread, and only the finished address is
                        // handed to the UI thread.
                        NetHostAddress address = parseAnswere(receivedPacket);
                        if(address != null) addAddressToList(address);
                    }
                } catch (Exception e) {
                }

                // Closing here covers the timeout exit; if stop already closed the socket, closing
                // it again does nothing.
                if(mSocket != null) {
                    mSocket.close();
                    System.out.println("socket closed");
                }

                // OK is returned even when nothing was sent or no host replied; onPostExecute
                // decides by checking whether the list is empty.
                return Result.OK;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Result result) {
            // A null result shows no panel and does not notify the listener.
            if (result == null) {
                mDiscoveryTask = null;
                return;
            }

            switch (result) {
                case WIFI_UNAVAILABLE:
                    handleWifiUnavailableError();
                    break;
                case WIFI_DISABLED:
                    handleWifiDisabledError();
                    break;
                case OK:
                    // Each reply was posted before doInBackground returned, so it has reached the
                    // adapter before this check runs.
                    if (mListAdapter.isEmpty()) handleNoReceiversError();
                    break;
            }
            mDiscoveryTask = null;
            if (mListener != null) mListener.onDiscoveryStateChanged(false);
        }

        /*
         * Parse the incoming packet in a background thread
         */
        private NetHostAddress parseAnswere(DatagramPacket receivedPacket) {
            // Drops replies shorter than 32 bytes; for example, a 20-byte packet returns null.
            if (receivedPacket.getLength() < UDP_PACKET_LENGTH) return null;
            // getData returns the whole 32-byte buffer.
            Message message = MessageManager.parse(receivedPacket.getData());
            if (message == null) return null;

            // Parse the packet
            if (message instanceof DiscoveryAckMessage == false) {
                return null;
            }

            DiscoveryAckMessage discoveryAckMessage = (DiscoveryAckMessage) message;
            final NetHostAddress address = new NetHostAddress();

            Log.i("","---------"
                    +(int) discoveryAckMessage.getVersionCode()
                    +" - "
                    +(int) discoveryAckMessage.getPlatformCode()
                    +" - "
                    +discoveryAckMessage.getAuthenticationRequired());
            address.setName(discoveryAckMessage.getName());
            // The host address comes from the packet's sender, not from the message body.
            address.setAddress(receivedPacket.getAddress());
            address.setVersion(discoveryAckMessage.getVersionCode());
            address.setPlatform(discoveryAckMessage.getPlatformCode());

            return address;
        }

        // Add the answer to the list
        private void addAddressToList(final NetHostAddress address) {
            // Posting keeps every adapter change on the UI thread, where the ListView reads it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListAdapter.addAddress(address);
                    mListAdapter.notifyDataSetChanged();
                    mListView.invalidate();
                }
            });
        }
    }
}
