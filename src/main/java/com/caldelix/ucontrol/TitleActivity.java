/*
 * Runs the start screen that sends the user to a host list over Bluetooth or network and then into
 * the mouse screen. Each connection button checks that its link is usable, saves the current
 * pointer/touch choice and starts the host list for a result. onActivityResult then passes the
 * chosen host to MouseActivity, and adds the pointer choice only when pointer mode is supported.
 * The mode toggle and its label are set up only on supported devices, so each use of them is
 * guarded by mGyroSupported. A welcome dialog appears on start until the user asks not to see it
 * again.
 */
package com.caldelix.ucontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ucontrol.utils.PointerCapabilityChecker;
import com.caldelix.ucontrol.view.WelcomeDialog;

public class TitleActivity extends AppCompatActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they must
     * differ from each other and stay non-negative, because a negative code returns no result.
     */
    protected static final int REQUEST_BLUETOOTH_HOST_ADDRESS = 1;
    protected static final int REQUEST_NET_HOST_ADDRESS = 0;
    /**
     * Stored as a shared preference; TitleActivityNew uses the same key string, so both screens
     * start from the same saved choice.
     */
    private static final String PREFERENCE_POINTER_MODE = "TitleActivity.POINTER_MODE";
    /**
     * True, and also unset, means the welcome dialog is shown on start.
     */
    private static final String PREFERENCE_SHOW_WELCOME = "TitleActivity.SHOW_WELCOME";

    /**
     * Set once in onCreate; when false, mModeToggleButton and mModeTextView stay null and must not
     * be touched.
     */
    private boolean mGyroSupported;
    private ToggleButton mModeToggleButton;
    private TextView mModeTextView;
    protected ViewGroup mModeViewGroup;
    private WelcomeDialog welcomeDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title);

        MobileAds.initialize(this);

        ImageButton bluetoothButton = (ImageButton) findViewById(R.id.imageButtonBluetooth);
        bluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBluetoothConntection();
            }
        });
        ImageButton wifiButton = (ImageButton) findViewById(R.id.imageButtonWifi);
        wifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNetConntection();
            }
        });

        ImageButton settingsButton = (ImageButton) findViewById(R.id.imageButtonSettings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPreferenceActivity();
            }
        });

        ImageButton aboutButton = (ImageButton) findViewById(R.id.imageButtonAbout);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TitleActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        mModeViewGroup = (ViewGroup) findViewById(R.id.modeViewGroup);
        // Decides whether the mode toggle is shown at all; without pointer support the whole mode
        // group is hidden and no mode extra is sent later.
        mGyroSupported = PointerCapabilityChecker.isPointerSupported(this);
        if (mGyroSupported) {
            // With no saved value the toggle starts in pointer mode.
            boolean savedPointerMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREFERENCE_POINTER_MODE, true);
            mModeTextView = (TextView) findViewById(R.id.textViewMode);
            mModeTextView.setText(R.string.mode_pointer);
            mModeToggleButton = (ToggleButton) findViewById(R.id.toggleButtonMode);
            mModeToggleButton.setChecked(savedPointerMode);
            mModeToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateModeText(isChecked);
                }
            });
            // setChecked ran before the listener was attached, so the label is brought in line
            // with the restored state by hand here.
            updateModeText(savedPointerMode);
        } else {
            mModeViewGroup.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // A welcome still showing from an earlier start is not shown twice.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREFERENCE_SHOW_WELCOME, true)
                && (welcomeDialog == null || !welcomeDialog.isShowing())) {
            // A new dialog is built on each start that qualifies; the dismiss listener stores the
            // inverse of the never-again choice, so ticking it turns the welcome off for later
            // starts.
            welcomeDialog = new WelcomeDialog(this);
            welcomeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SharedPreferences.Editor editor =
                            PreferenceManager.getDefaultSharedPreferences(TitleActivity.this).edit();
                    editor.putBoolean(PREFERENCE_SHOW_WELCOME, !welcomeDialog.getNeverAgain());
                    // commit writes synchronously, so the choice is stored before the activity can
                    // go away.
                    editor.commit();
                }
            });
            welcomeDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled host list returns without starting anything; otherwise data must carry the
        // chosen host, which is repacked into the extra MouseActivity reads.
        if (requestCode == REQUEST_NET_HOST_ADDRESS) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            NetHostAddress hostAddress = (NetHostAddress) data.getExtras().getSerializable(NetHostListActivity.EXTRA_NET_HOST_ADDRESS);
            Intent intent = new Intent(TitleActivity.this, MouseActivity.class);
            intent.putExtra(ControlActivity.EXTRA_NET_HOST_ADDRESS, hostAddress);
            // Without pointer support no mode extra is added and the toggle, which was never set
            // up, is not read.
            if (mGyroSupported) {
                intent.putExtra(MouseActivity.EXTRA_POINTER_MODE, mModeToggleButton.isChecked());
            }

            startActivity(intent);
        } else if (requestCode == REQUEST_BLUETOOTH_HOST_ADDRESS) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            // Bluetooth hosts come back as a parcelable BluetoothDevice rather than a serializable
            // address.
            BluetoothDevice device = (BluetoothDevice) data.getExtras().getParcelable(BluetoothHostListActivity.EXTRA_BLUETOOTH_HOST_ADDRESS);
            Intent intent = new Intent(TitleActivity.this, MouseActivity.class);
            intent.putExtra(ControlActivity.EXTRA_BLUETOOTH_DEVICE, device);
            if (mGyroSupported) {
                intent.putExtra(MouseActivity.EXTRA_POINTER_MODE, mModeToggleButton.isChecked());
            }

            startActivity(intent);
        }
    }

    protected void startPreferenceActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        // The capability is checked again rather than reusing mGyroSupported; SettingsActivity
        // uses it to pick its preference layout.
        intent.putExtra(SettingsActivity.EXTRA_POINTER_MODE_AVAILABLE, PointerCapabilityChecker.isPointerSupported(this));
        startActivity(intent);
    }

    private void startBluetoothConntection() {
        BluetoothAdapter bluetoothAdapter;
        // Any exception while getting the adapter is reported with a toast and ends the attempt.
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e){
            Toast.makeText(this, R.string.bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }

        // A null adapter means the device has no Bluetooth, so the entry is disabled instead of
        // showing an error.
        if (bluetoothAdapter == null) {
            findViewById(R.id.itemBluetooth).setEnabled(false);
            findViewById(R.id.imageButtonBluetooth).setEnabled(false);
        } else if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // A negative request code delivers no result, so after enabling Bluetooth the user
            // must press the button again to reach the host list.
            startActivityForResult(enableBtIntent, -1);
        } else {
            // The mode is saved before leaving, so the toggle comes back the same on the next
            // onCreate.
            if (mGyroSupported) {
                savePointerMode(mModeToggleButton.isChecked());
            }

            Intent intent = new Intent(this, BluetoothHostListActivity.class);
            startActivityForResult(intent, REQUEST_BLUETOOTH_HOST_ADDRESS);
        }
    }

    private void startNetConntection() {
        final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // A missing Wi-Fi service disables the entry; any state other than enabled, including
        // enabling, makes the user open the Wi-Fi settings instead.
        if (wifiManager == null) {
            findViewById(R.id.itemWifi).setEnabled(false);
            findViewById(R.id.imageButtonWifi).setEnabled(false);
        } else if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.enable_wifi_title)
                    .setMessage(R.string.enable_wifi_message)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                            dialog.cancel();
                        }
                    })
                    .show();
        } else {
            if (mGyroSupported) {
                savePointerMode(mModeToggleButton.isChecked());
            }

            Intent intent = new Intent(this, NetHostListActivity.class);
            startActivityForResult(intent, REQUEST_NET_HOST_ADDRESS);
        }
    }

    private void savePointerMode(boolean pointerMode) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(TitleActivity.this).edit();
        editor.putBoolean(PREFERENCE_POINTER_MODE, pointerMode);
        editor.commit();
    }

    /**
     * Maps true to the pointer label and false to the touch label; call it only when
     * mGyroSupported, since the text view is unset otherwise.
     */
    private void updateModeText(boolean pointerMode) {
        int text = pointerMode ? R.string.mode_pointer : R.string.mode_touch;
        mModeTextView.setText(text);
    }


}
