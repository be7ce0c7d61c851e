/*
 * Finds hosts on the local network by broadcasting one UDP discovery datagram and collecting the
 * acknowledgements, then returns the host the user picks as an activity result. search() runs on
 * the UI thread: it stops any running search, clears the list and starts a background thread that
 * runs searchRunnable. That thread sends, listens until no reply arrives within the timeout, and
 * passes each parsed host back to the UI thread through addAddressToList. The UI and search
 * threads share stopSearchFlag and mSocket, and the activity gets no UI updates except those
 * posted with runOnUiThread. When the search ends with an empty list, the fail dialog offers
 * retry, Wi-Fi settings or quit.
 */
package com.caldelix.ucontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.messaging.DiscoveryAckMessage;
import com.caldelix.ucontrol.model.messaging.Message;
import com.caldelix.ucontrol.model.messaging.MessageManager;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ucontrol.utils.NetworkUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NetHostListActivity extends Activity {

    /**
     * The result intent carries the chosen NetHostAddress under this key.
     */
    public static final String EXTRA_NET_HOST_ADDRESS = "EXTRA_NET_HOST_ADDRESS";

    // DIALOGS IDS
    private static final int DIALOG_FAIL = 0;
    private static final int DIALOG_UPDATE = 1;

    // CONSTANTS
    private static final int UDP_PORT = 13894;
    /**
     * The discovery datagram and every reply buffer are this many bytes long. parseAnswere drops
     * any reply that is shorter.
     */
    private static final int UDP_PACKET_LENGTH = 32;
    /**
     * This is both the timeout of each receive and the longest wait for an old search thread. Each
     * reply starts the wait over, so a search lasts until 3000 ms pass with no packet at all.
     */
    private static final int SEARCH_TIEMOUT_MILLIS = 3000;

    /**
     * Hosts below this version still show in the list. Picking one shows the update warning first,
     * and the user can still go on.
     */
    private static final int MIN_ACCEPTED_VERSION = 3;

    // INTERFACE
    private ListView mListView;
    private NetHostListAdapter mListAdapter;
    private Dialog mFailDialog;
    private ProgressBar mProgressBar;
    private View mRefreshButton;

    // SEARCHING
    private Thread searchThread;
    /**
     * Set on the UI thread and read by the search thread, so it must be volatile for the loop to
     * see the change.
     */
    private volatile boolean stopSearchFlag;
    /**
     * search() reads this from the UI thread and closes it there, so a blocked receive stops at
     * once.
     */
    private volatile DatagramSocket mSocket;

    // AUXILIARIES
    private NetHostAddress mAddressAux;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.host_list);

        mListAdapter = new NetHostListAdapter();
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int pos, long id) {


                // The field keeps the chosen host so that the DIALOG_UPDATE continue button can
                // return the same one.
                mAddressAux = (NetHostAddress) mListAdapter.getItem(pos);
                if (mAddressAux.getVersion() < MIN_ACCEPTED_VERSION) {
                    showDialog(DIALOG_UPDATE);
                } else {
                    Bundle extras = new Bundle();
                    extras.putSerializable(EXTRA_NET_HOST_ADDRESS, mAddressAux);

                    Intent intent = new Intent();
                    intent.putExtras(extras);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mRefreshButton = findViewById(R.id.imageButtonRefresh);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                search();
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.wifi_agents);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The search runs on every start, so coming back from the Wi-Fi settings screen scans
        // again.
        search();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_FAIL) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.net_host_list_fail_title);
            builder.setMessage(R.string.net_host_list_fail_message);
            builder.setPositiveButton(R.string.net_host_list_fail_retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // showDialog builds this dialog once and reuses it, so the field keeps that
                    // instance and each button can dismiss it.
                    mFailDialog.dismiss();

                    search();
                }
            });
            builder.setNeutralButton(R.string.net_host_list_fail_settings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mFailDialog.dismiss();

                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
            builder.setNegativeButton(R.string.net_host_list_fail_quit, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mFailDialog.dismiss();

                    finish();
                }
            });
            mFailDialog = builder.create();

            return mFailDialog;
        } else if (id == DIALOG_UPDATE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.net_host_list_update_title);
            builder.setMessage(R.string.net_host_list_update_message);
            builder.setPositiveButton(R.string.net_host_list_update_continue, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Bundle extras = new Bundle();
                    extras.putSerializable(EXTRA_NET_HOST_ADDRESS, mAddressAux);

                    Intent intent = new Intent();
                    intent.putExtras(extras);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            // With a null listener the button only closes the warning, and the list stays open for
            // another pick.
            builder.setNegativeButton(R.string.net_host_list_update_quit, null);

            return builder.create();
        }
        return super.onCreateDialog(id);
    }

    /*
     * Called to search in the local network for
     * available hosts
     * 
     */
    private void search() {

        // Stops the current search if required
        if (searchThread != null) {
            // Closing the socket makes the blocked receive throw, so the old thread leaves its
            // loop now and not at the timeout. The join then waits at most SEARCH_TIEMOUT_MILLIS.
            stopSearchFlag = true;
            try {
                if (mSocket != null)
                    mSocket.close();
                searchThread.join(SEARCH_TIEMOUT_MILLIS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Clear the list
        mListAdapter.clear();
        mListAdapter.notifyDataSetChanged();

        // Show the searching animation
        mProgressBar.setVisibility(View.VISIBLE);
        mRefreshButton.setVisibility(View.INVISIBLE);

        // Start searching
        stopSearchFlag = false;
        // A Thread can start only once, so every search makes a new one around the same runnable.
        searchThread = new Thread(searchRunnable);
        searchThread.start();
    }

    private Runnable searchRunnable = new Runnable() {
        public void run() {

            try {
                InetAddress broadcastAddress = NetworkUtils.getBroadcastAddress(NetHostListActivity.this);

                // The socket both sends from and listens on UDP_PORT.
                mSocket = new DatagramSocket(UDP_PORT);
                mSocket.setBroadcast(true);

                // The discovery bytes must be at least UDP_PACKET_LENGTH long, and only the first
                // 32 are sent. A shorter array makes the constructor throw. The catch then ends
                // the search with an empty list, and the fail dialog appears.
                DatagramPacket packet = new DatagramPacket(MessageManager.getDiscoveryMessage().getBytes(),
                        UDP_PACKET_LENGTH, broadcastAddress, UDP_PORT);
                mSocket.send(packet);
                Log.i("", "Sent from: "+mSocket.getLocalPort());

                // From here on, receive throws SocketTimeoutException after 3000 ms of silence.
                // That exception is the normal way the loop ends.
                mSocket.setSoTimeout(SEARCH_TIEMOUT_MILLIS);
                mSocket.setBroadcast(false);

                while (!stopSearchFlag) {
                    DatagramPacket answ = new DatagramPacket(new byte[UDP_PACKET_LENGTH], UDP_PACKET_LENGTH);
                    Log.i("", "Listening on port: "+mSocket.getLocalPort());
                    mSocket.receive(answ);
                    Log.i("", "Something received");

                    // The result is null for short or non-acknowledgement packets. These are
                    // skipped and listening goes on.
                    NetHostAddress address = parseAnswere(answ);
                    if (address != null) {
                        addAddressToList(address);
                    }
                }

            } catch (Exception e) {
                // A timeout or a closed socket ends the search
            }

            // The socket is closed here whether the try ended by timeout, by a closed socket or by
            // another error.
            if (mSocket != null) {
                mSocket.close();
                System.out.println("socket closed");
            }

            // Views may only be touched on the UI thread, so the end of the search is posted
            // there.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Stops the searching animation
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mRefreshButton.setVisibility(View.VISIBLE);

                    // Warns the user if no hosts are found
                    if (mListAdapter.getCount() <= 0) {
                        // showDialog can throw when the activity is going away. A toast with the
                        // same title then takes the place of the dialog.
                        try {
                            showDialog(DIALOG_FAIL);
                        } catch (Exception ex) {
                            Toast.makeText(NetHostListActivity.this, 
                                    getString(R.string.net_host_list_fail_title), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    };

    /*
     * Adds a host address to the list on the UI thread
     * 
     */
    private void addAddressToList(final NetHostAddress address) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The adapter is changed only on the UI thread, together with its
                // notifyDataSetChanged. Changing it on the search thread while the ListView reads
                // it is not allowed.
                mListAdapter.addAddress(address);
                mListAdapter.notifyDataSetChanged();
                mListView.invalidate();
            }
        });
    }

    /*
     * Parses the bytes received from the host 
     * 
     */
    private NetHostAddress parseAnswere(DatagramPacket answ) {
        // getLength is the count of bytes actually received. A 20-byte reply, for example, is
        // rejected before it is parsed.
        if (answ.getLength() < UDP_PACKET_LENGTH) return null;

        // The whole 32-byte buffer goes to the parser, which returns null for data it does not
        // recognise.
        Message message = MessageManager.parse(answ.getData());
        if (message == null) return null;
        if (!(message instanceof DiscoveryAckMessage)) return null;

        DiscoveryAckMessage ackMsg = (DiscoveryAckMessage) message;
        NetHostAddress address = new NetHostAddress();

        Log.i("", "---------" + (int) ackMsg.getVersionCode() + " - " + (int) ackMsg.getPlatformCode() + " - " + ackMsg.getAuthenticationRequired());

        address.setName(ackMsg.getName());
        // The host's IP comes from the sender of the datagram, not from the message contents.
        address.setAddress(answ.getAddress());
        address.setVersion(ackMsg.getVersionCode());
        address.setPlatform(ackMsg.getPlatformCode());

        return address;
    }
}
