/*
 * Runs the gamepad screen: eleven controls (a d-pad, four round buttons, start, select and four
 * shoulder buttons) each receive every touch event together with the inherited mSender. Controls
 * report presses and releases through one shared delegate, which only sets flags. After all
 * controls have handled an event, onTouchEvent vibrates and plays a sound at most once. onStart
 * reloads button actions and preferences, and marks a reconnect that onResume performs unless the
 * inherited mConfigurationChangeFlag is set. Errors are ignored between onPause and the next
 * onResume. The home button opens GamepadMenuActivity, and its result chooses between button
 * setup, configuration or quitting.
 */
package com.caldelix.ugamepad;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.caldelix.ucontrol.ControlActivity;
import com.caldelix.ugamepad.model.ButtonType;
import com.caldelix.ugamepad.model.IButtonAction;
import com.caldelix.ugamepad.utis.PreferenceUtils;
import com.caldelix.ugamepad.view.Dpad;
import com.caldelix.ugamepad.view.GamepadButton;
import com.caldelix.ugamepad.view.IGamepadComponent;
import com.caldelix.ugamepad.view.RoundGamepadButton;

import java.util.ArrayList;

public class GamepadActivity extends ControlActivity {
	
	/**
	 * Request code for GamepadMenuActivity, checked in onActivityResult.
	 */
	private static final int ACTIVITY_MENU = 0;
	
	protected static final int DIALOG_CONNECTION_FAILED = 0;
	protected static final int DIALOG_DISCONNECTION = 1;
	
	// TODO: Reduce the number of member variables and avoid holding references to views
	
	private ArrayList<IGamepadComponent> mComponents;
	private Button mHomeButton;
	
	private Dpad mDpad;
	private GamepadButton mL1, mL2, mR1, mR2, mStart, mSelect;
	private RoundGamepadButton mA, mB, mX, mY;
	
	private boolean mButtonSoundOn;
	private int mVibrationMillis;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gamepad);
		
		mDpad = (Dpad) findViewById(R.id.dpad);
		
		mL1 = (GamepadButton) findViewById(R.id.buttonL1);
		mL2 = (GamepadButton) findViewById(R.id.buttonL2);
		mR1 = (GamepadButton) findViewById(R.id.buttonR1);
		mR2 = (GamepadButton) findViewById(R.id.buttonR2);
		
		mSelect = (GamepadButton) findViewById(R.id.button_select);
		mStart = (GamepadButton) findViewById(R.id.button_start);
		
		mA = (RoundGamepadButton) findViewById(R.id.buttonA);
		mB = (RoundGamepadButton) findViewById(R.id.buttonB);
		mX = (RoundGamepadButton) findViewById(R.id.buttonX);
		mY = (RoundGamepadButton) findViewById(R.id.buttonY);
		
		mA.setButtonType(ButtonType.buttonA());
		mB.setButtonType(ButtonType.buttonB());
		mX.setButtonType(ButtonType.buttonX());
		mY.setButtonType(ButtonType.buttonY());
		mStart.setButtonType(ButtonType.buttonStart());
		mSelect.setButtonType(ButtonType.buttonSelect());
		mL1.setButtonType(ButtonType.buttonL1());
		mL2.setButtonType(ButtonType.buttonL2());
		mR1.setButtonType(ButtonType.buttonR1());
		mR2.setButtonType(ButtonType.buttonR2());
		
		mComponents = new ArrayList<IGamepadComponent>();
		mComponents.add(mDpad);
		mComponents.add(mA);
		mComponents.add(mB);
		mComponents.add(mX);
		mComponents.add(mY);
		mComponents.add(mStart);
		mComponents.add(mSelect);
		mComponents.add(mL1);
		mComponents.add(mL2);
		mComponents.add(mR1);
		mComponents.add(mR2);
		
		// Every control shares one delegate, so the flags it sets collect the events of all
		// controls for one touch event.
		for (IGamepadComponent c : mComponents)
			c.setDelegate(mGamepadComponentDelegate);
		
		// Created once per instance and released in onDestroy.
		mMediaPlayerPress = MediaPlayer.create(this, R.raw.press);
		mMediaPlayerRelease = MediaPlayer.create(this, R.raw.release);
	}
	
	@Override
	protected void onDestroy() {
		mMediaPlayerPress.release();
		mMediaPlayerRelease.release();
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Done in onStart, so actions changed in ButtonConfigActivity apply when this screen
		// becomes visible again.
		loadButtonActions();
		
		// Button to go back to the game menu
		mHomeButton = (Button) findViewById(R.id.button_home);
		mHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(GamepadActivity.this, GamepadMenuActivity.class);
				startActivityForResult(intent, ACTIVITY_MENU);
			}
		});
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		mButtonSoundOn = PreferenceUtils.getButtonSoundOn(pref);
		mVibrationMillis = PreferenceUtils.getVibrationMillis(pref);
		
		float actionArea = PreferenceUtils.getActionArea(pref);
		// Uses the same stored value that ConfigurationActivity previews on its own copies of
		// these buttons.
		mA.setActionArea(actionArea);
		mB.setActionArea(actionArea);
		mX.setActionArea(actionArea);
		mY.setActionArea(actionArea);
		
		updateFullscreenPreference(pref);
		
		// A configuration change keeps the existing connection; other starts ask onResume to
		// connect.
		if (!mConfigurationChangeFlag)
			mReconnectRequiered = true; // Do it onResume.
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (mReconnectRequiered)
			connect();
		
		// Errors are honoured again only after any reconnect has been started.
		mIgnoreErrors = false;
		mReconnectRequiered = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		mIgnoreErrors = true;
	}
	
	private void updateFullscreenPreference(SharedPreferences pref) {
		boolean fullscreen = PreferenceUtils.getFullscreen(pref);
		// Adds one flag and clears the opposite one, so toggling the setting never leaves both
		// flags set on the window.
		getWindow().addFlags(fullscreen 
				? WindowManager.LayoutParams.FLAG_FULLSCREEN 
				: WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(fullscreen 
				? WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
				: WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled menu (for example, after only toggling full screen) reapplies the
		// full-screen preference, since the menu may have changed it.
		if (requestCode == ACTIVITY_MENU && resultCode == RESULT_CANCELED) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			updateFullscreenPreference(pref);
			return;
		} 
		
		Intent intent;
		// Any other result must carry data; a missing or unknown item code (-1) matches no case
		// and does nothing.
		int menuActionCode = data.getIntExtra(GamepadMenuActivity.EXTRA_SELECTED_MENU_ITEM, -1);
		switch (menuActionCode) {
			case GamepadMenuActivity.MENU_ITEM_BUTTONS:
				intent = new Intent(this, ButtonConfigActivity.class);
				// Collects the buttons of every control in mComponents order, skipping controls
				// that report none; the ArrayList is passed as a Serializable extra.
				ArrayList<ButtonType> button_list = new ArrayList<ButtonType>();
				for (IGamepadComponent component : mComponents) {
					ButtonType[] buttons = component.getButtonDescriptions();
					if (buttons == null)
						continue;
					for (int i=0; i<buttons.length; i++)
						button_list.add(buttons[i]);
				}
				intent.putExtra(ButtonConfigActivity.EXTRA_BUTTON_LIST, button_list);
				// Started without a result; onStart reloads the actions when this screen is shown
				// again.
				startActivity(intent);
				break;
			case GamepadMenuActivity.MENU_ITEM_CONFIG:
				startActivity(new Intent(this, ConfigurationActivity.class));
				break;
			case GamepadMenuActivity.MENU_ITEM_QUIT:
				finish();
				break;
		}
	}
	
	private IGamepadComponent.Delegate mGamepadComponentDelegate = new IGamepadComponent.Delegate() {
		@Override
		public void onButtonUp(IGamepadComponent component, ButtonType button) {
			// Only flags are set here; onTouchEvent acts on them after all controls have handled
			// the event.
			mShouldVibrate = true;
			mShouldPlayRelease = true;
		}
		
		@Override
		public void onButtonDown(IGamepadComponent component, ButtonType button) {
			mShouldVibrate = true;
			mShouldPlayPress = true;
		}
	};
	
	// Media Player for button sounds
	private MediaPlayer mMediaPlayerPress;
	private MediaPlayer mMediaPlayerRelease;
	
	// The following fields control that each sound happens only once.
	private boolean mShouldPlayPress;
	private boolean mShouldPlayRelease;
	
	// Do vibrate only once per touch-move event.
	private boolean mShouldVibrate;
	
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		// Every time a touch event is received we reset the booleans. 
		mShouldVibrate = false;
		mShouldPlayPress = false;
		mShouldPlayRelease = false;
	
		// Submit the event to every gamepad component we have available. Each component is responsible
		// to determine if the event happened on itself and act accordingly.
		for (IGamepadComponent component : mComponents)
			component.onGamepadToutch(event, mSender);
		
		// At this point we have determined which actions need to be done (vibration or sound)
		// and if the multiple components have requested to do the same thing, it hasn't been
		// done or which means it has been done only once. Let's action.
		
		if (mShouldVibrate && mVibrationMillis > 0) {
			Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(mVibrationMillis);
		}
		
		if (mButtonSoundOn) {
			// When one event both presses and releases buttons, only the press sound plays.
			if (mShouldPlayPress)
				mMediaPlayerPress.start();
			else if (mShouldPlayRelease)
				mMediaPlayerRelease.start();
		}
		
		return super.onTouchEvent(event);
	}
	
	private void loadButtonActions() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		for (IGamepadComponent component : mComponents) {
			ButtonType[] buttons = component.getButtonDescriptions();
			// Reads each button's stored action and hands it to the control that owns the button.
			for (int i=0; i<buttons.length; i++) {
				IButtonAction action = PreferenceUtils.getActionForButton(buttons[i], pref);
				component.setButtonAction(action, buttons[i]);
			}
		}
	}
	
	// TODO: Create a function buttonsFromComponent(IGamepadComponent component) and use it from here and from the config

}
