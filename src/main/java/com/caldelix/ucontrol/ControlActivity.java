package com.caldelix.ucontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.BluetoothMessageSender;
import com.caldelix.ucontrol.model.KeyPass;
import com.caldelix.ucontrol.model.MessageSender;
import com.caldelix.ucontrol.model.NetMessageSender;
import com.caldelix.ucontrol.model.NetMessageSenderOld;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ucontrol.view.PasswordDialog;

import java.util.List;

/**
 * Base activity that owns the MessageSender, keeps it across configuration changes and handles its
 * connection, disconnection and password callbacks.
 */
public abstract class ControlActivity extends AppCompatActivity implements MessageSender.MessageSenderDelegate,
        DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    public static final String EXTRA_NET_HOST_ADDRESS = "NetControlActivity.EXTRA_NET_HOST_ADDRESS";
    public static final String EXTRA_BLUETOOTH_DEVICE = "ControlActivity.EXTRA_BLUETOOTH_DEVICE";

    /**
     * Hosts reporting this version or higher get NetMessageSender; lower versions get
     * NetMessageSenderOld.
     */
    private static final int DIRECT_MODE_VERSION = 4;

    // DIALOGS IDS
    private static final int DIALOG_CONNECTION_FAILED = 0;
    private static final int DIALOG_DISCONNECTION = 1;
    private static final int DIALOG_PASSWORD = 4;

    // SENDER
    protected MessageSender mSender;
    protected boolean mIgnoreErrors;    // The activity will ignore the errors
    protected boolean mReconnectRequiered;  // A reconnection or dialog will be required when resuming the activity

    protected boolean mConfigurationChangeFlag = false;

    // AUXILIARIES
    private KeyPass keyPassAux;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null retained object means this instance replaces one destroyed by a configuration
        // change, so the running sender is reused and rebound to this delegate instead of opening
        // a new connection.
        Object lastInstance = getLastCustomNonConfigurationInstance();
        if (lastInstance != null) { // Configuration change
            mSender = (MessageSender) lastInstance;
            mSender.setDelegate(this);
            mConfigurationChangeFlag = true;
        } else {
            mConfigurationChangeFlag = false;
            Bundle extras = getIntent().getExtras();
            // When both extras are present, the network address wins; when neither is, mSender
            // stays null and connect() does nothing.
            if (extras.containsKey(EXTRA_NET_HOST_ADDRESS)) {
                NetHostAddress address = (NetHostAddress) getIntent()
                        .getExtras().getSerializable(EXTRA_NET_HOST_ADDRESS);
                if (address.getVersion() >= DIRECT_MODE_VERSION) {
                    mSender = new NetMessageSender(this, address);
                } else {
                    mSender = new NetMessageSenderOld(this, address);
                }
            } else if (extras.containsKey(EXTRA_BLUETOOTH_DEVICE)) {
                BluetoothDevice device = (BluetoothDevice) getIntent()
                        .getParcelableExtra(EXTRA_BLUETOOTH_DEVICE);
                mSender = new BluetoothMessageSender(this, device);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Errors are acted on again once the activity is visible. A reconnect that a failure asked
        // for while stopped stays pending for onResume.
        mIgnoreErrors = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // From now on, sender failures only set mReconnectRequiered instead of showing a dialog or
        // reconnecting.
        mIgnoreErrors = true;
    }

    @Override
    protected void onDestroy() {
        // mSender is null here when it was handed to the next instance, so that sender is not
        // stopped.
        if (mSender != null) {
            mSender.setDelegate(null);
            mSender.stop();
        }

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        MessageSender sender = mSender;
        // Clearing the field keeps onDestroy from stopping the sender the recreated activity takes
        // over.
        mSender = null;

        return sender;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_CONNECTION_FAILED) {

            return new AlertDialog.Builder(this)
            .setTitle(R.string.connection_fail_title)
            .setMessage(R.string.connection_fail_message)
            .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    connect();
                }
            })
            .setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
            .setOnCancelListener(this)
            .create();
        } else if (id == DIALOG_DISCONNECTION) {
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.disconnection_title)
                    .setMessage(R.string.disconnection_message)
                    .setPositiveButton(R.string.reconnect, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            connect();
                        }
                    })
                    .setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setOnCancelListener(this)
                    .create();
        } else if (id == DIALOG_PASSWORD) {
            return new PasswordDialog(this);
        }

        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // showDialog reuses the created dialog, so the pending key and dismiss listener are set on
        // every showing. A dialog restored after a recreate has no pending key here and keeps the
        // one it saved.
        if (id == DIALOG_PASSWORD) {
            if (keyPassAux != null) ((PasswordDialog) dialog).setKeyPass(keyPassAux);
            dialog.setOnDismissListener(this);
        }

        super.onPrepareDialog(id, dialog);
    }

    /*
     * Called when the dialog has been canceled by the user
     * Quits the activity
     * 
     */
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    /*
     * Connects or reconnects the sender
     * 
     */
    protected void connect() {
        // Stopping first makes start() always begin from a stopped sender, for both first connect
        // and reconnect.
        if (mSender == null) return;

        mSender.stop();
        mSender.start();
    }

    /*
     * Called by the sender when the connection has failed
     * Shows a dialog to select the retry or quit
     * 
     */
    public void onSenderConnectionFailed() {
        if (mIgnoreErrors) {
            mReconnectRequiered = true;
        } else {
            // The dialog is shown on the UI thread; if showDialog throws, a toast with the failure
            // title is shown instead.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        showDialog(DIALOG_CONNECTION_FAILED);
                    } catch (Exception ex) {
                        Toast.makeText(ControlActivity.this, 
                                getString(R.string.connection_fail_title), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /*
     * Called by the sender when the connection with the server has been stopped
     * Reconnects the sender
     * 
     */
    public void onSenderConnectionStopped() {
        if (mIgnoreErrors) {
            mReconnectRequiered = true;
        } else {
            connect();
        }
    }

    /*
     * Called by the sender when a password is required 
     * Returns the stored password for the key, or shows the password dialog
     * 
     */
    public byte[] onPasswordRequiered(String key) {
        // A stored password for the same key is returned at once; otherwise null is returned, the
        // dialog opens, and onDismiss saves the entry and reconnects.
        for (KeyPass keyPass : SecurityPreferenceActivity.getSecurityKeys(this)) {
            if (key.equals(keyPass.getKey()))
                return keyPass.getPass();
        }

        keyPassAux = new KeyPass(key, "");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(DIALOG_PASSWORD);
            }
        });

        return null;
    }

    public void onIncorrectPassword(String key) {
        keyPassAux = new KeyPass(key, "");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(DIALOG_PASSWORD);
            }
        });
    }

    /**
     * Only the password dialog gets this listener, so the cast holds.
     */
    public void onDismiss(DialogInterface dialog) {
        PasswordDialog pDialog = (PasswordDialog) dialog;

        // Abort if the dialog was dismissed without accepting. A recreate dismisses the dialog of
        // the instance it replaces; the new instance shows it again, so that one stays.
        if (!pDialog.getResult()) {
            if (!isChangingConfigurations()) finish();
            return;
        }

        // Updates the password of an existing entry with the same key, or appends a new entry,
        // then saves all entries and reconnects.
        KeyPass keyPassNew = pDialog.getKeyPass();
        List<KeyPass> keyPasses = SecurityPreferenceActivity.getSecurityKeys(this);
        boolean modified = false;
        for (KeyPass keyPass : keyPasses) {
            if (keyPass.getKey().equals(keyPassNew.getKey())) {
                keyPass.setPass(keyPassNew.getPass());
                modified = true;
                break;
            }
        }
        if (!modified) {
            keyPasses.add(keyPassNew);
        }

        SecurityPreferenceActivity.setSecurityKeys(this, keyPasses);

        connect();
    }

    /**
     * Example: value 100, mod 1 gives (1 + 0.5 + 0.5) = 2.0; value 0 gives 0.5 * mod; value -100
     * gives 1.0.
     */
    protected float cuadraticValue(int value, float mod) {
        return (value*value / 10000.0f + value / 200.0f + 0.5f) * mod;
    }

    /**
     * A speed curve with zero speed at the origin and an acceleration curve.
     * Origin: (0, 0) ; End: (50, speed) ; Const: 1/2500
     */
    protected float cuadraticValueFromZero(int value, float speed) {
        // Example: value 25 gives speed / 4; value -50 also gives speed, since the sign is lost.
        return (speed / 2500.0f) * value * value;
    }

}
