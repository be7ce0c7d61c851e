/*
 * Specializes the shared title screen for the gamepad. It hides the inherited mode selector and
 * offers a welcome dialog on each start until the user opts out. It opens ConfigurationActivity
 * for preferences, and it forwards a network address or Bluetooth device returned by a host picker
 * to a newly started GamepadActivity.
 */
package com.caldelix.ugamepad;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.caldelix.ucontrol.BluetoothHostListActivity;
import com.caldelix.ucontrol.ControlActivity;
import com.caldelix.ucontrol.NetHostListActivity;
import com.caldelix.ucontrol.TitleActivity;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ucontrol.view.WelcomeDialog;

public class GamepadTitleActivity extends TitleActivity {
	
	private static final String PREFERENCE_SHOW_WELCOME = "GamepadTitleActivity.SHOW_WELCOME";

	private WelcomeDialog mWelcomeDialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited mode group is hidden only after the superclass's onCreate has run, so this
        // screen shows no mode choice.
        mModeViewGroup.setVisibility(View.GONE);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The preference defaults to true, so the dialog shows on first run. Because onStart runs
		// each time the screen becomes visible, the dialog reappears until "never again" is
		// chosen. A welcome still showing from an earlier start is not shown twice.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREFERENCE_SHOW_WELCOME, true)
				&& (mWelcomeDialog == null || !mWelcomeDialog.isShowing())) {
			mWelcomeDialog = new WelcomeDialog(this);
			mWelcomeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					SharedPreferences.Editor editor =  PreferenceManager.getDefaultSharedPreferences(GamepadTitleActivity.this).edit();
					// The stored flag is the inverse of the dialog's never-again choice, so
					// ticking it writes false and the check in onStart skips the dialog from then
					// on.
					editor.putBoolean(PREFERENCE_SHOW_WELCOME, !mWelcomeDialog.getNeverAgain());
					editor.commit();
				}
			});
			mWelcomeDialog.show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the two host-picker request codes are handled, and any other code is ignored. A
		// cancelled pick returns before the extras are read.
		if (requestCode == REQUEST_NET_HOST_ADDRESS) {
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			NetHostAddress address = (NetHostAddress) data.getExtras().getSerializable(NetHostListActivity.EXTRA_NET_HOST_ADDRESS);
			Intent intent = new Intent(this, GamepadActivity.class);
			intent.putExtra(ControlActivity.EXTRA_NET_HOST_ADDRESS, address);
			startActivity(intent);
		} else if (requestCode == REQUEST_BLUETOOTH_HOST_ADDRESS) {
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			// The device comes back as a Parcelable, while the network address above is a
			// Serializable, so each is read with the matching getter.
			BluetoothDevice host = (BluetoothDevice) data.getExtras().getParcelable(BluetoothHostListActivity.EXTRA_BLUETOOTH_HOST_ADDRESS);
			Intent intent = new Intent(this, GamepadActivity.class);
			intent.putExtra(ControlActivity.EXTRA_BLUETOOTH_DEVICE, host);
			startActivity(intent);
		}
	}
	
	@Override
	protected void startPreferenceActivity() {
		Intent intent = new Intent(this, ConfigurationActivity.class);
		startActivity(intent);
	}
}
