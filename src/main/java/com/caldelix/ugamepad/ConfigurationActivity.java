/*
 * Lets the user set button sound, vibration length and the action area of the four round buttons,
 * saving each choice to the default shared preferences as soon as it is made. onStart copies the
 * stored values into the widgets. The sound check box commits on each change. The vibration bar
 * commits when the touch ends and plays a sample vibration. The action-area bar resizes the
 * preview buttons live but commits only when the touch ends. The action area is stored as progress
 * divided by 50, so bar positions 0 to 100 map to 0.0 to 2.0.
 */
package com.caldelix.ugamepad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.caldelix.ugamepad.utis.PreferenceUtils;
import com.caldelix.ugamepad.view.GamepadRelativeLayout;
import com.caldelix.ugamepad.view.IGamepadComponent;
import com.caldelix.ugamepad.view.RoundGamepadButton;

import java.util.ArrayList;

public class ConfigurationActivity extends Activity {

	private GamepadRelativeLayout mButtonLayout;
	private CheckBox mSoundOnCheckBox;
	private SeekBar mVibrationSeekBar;
	private SeekBar mActionAreaSeekBar;
	
	/**
	 * Every entry must be a RoundGamepadButton, because the action-area listener casts each one to
	 * that type.
	 */
	public ArrayList<IGamepadComponent> mComponents;
	private Vibrator mVibrator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamepad_config);
		
		mSoundOnCheckBox = (CheckBox) findViewById(R.id.checkBoxSoundOn);
		mSoundOnCheckBox.setOnCheckedChangeListener(mSoundOnListener);
		
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		mVibrationSeekBar = (SeekBar) findViewById(R.id.seekBarVibration);
		// The bar position is an index into mVibrateValues, so it runs from 0 to 6.
		mVibrationSeekBar.setMax(mVibrateValues.length - 1);
		mVibrationSeekBar.setOnSeekBarChangeListener(mVibrationListener);
		
		mActionAreaSeekBar = (SeekBar) findViewById(R.id.seekBarActionArea);
		mActionAreaSeekBar.setMax(100);
		// The value 50 means an action area of 1.0; it is shown until onStart loads the stored
		// value.
		mActionAreaSeekBar.setProgress(50);
		mActionAreaSeekBar.setOnSeekBarChangeListener(mActionAreaListener);
		
		mComponents = new ArrayList<IGamepadComponent>();
		mComponents.add((IGamepadComponent) findViewById(R.id.buttonA));
		mComponents.add((IGamepadComponent) findViewById(R.id.buttonB));
		mComponents.add((IGamepadComponent) findViewById(R.id.buttonX));
		mComponents.add((IGamepadComponent) findViewById(R.id.buttonY));
		
		mButtonLayout = (GamepadRelativeLayout) findViewById(R.id.GamepadRelativeLayout);
		mButtonLayout.setComponents(mComponents);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean soundOn = PreferenceUtils.getButtonSoundOn(pref);
		// If the state changes, setChecked fires mSoundOnListener, which commits the same value
		// again.
		mSoundOnCheckBox.setChecked(soundOn);
		
		final int millis = PreferenceUtils.getVibrationMillis(pref);
		// A stored value above the largest step (for example 100) finds no match in the loop
		// below, so the last index is set here.
		if (millis >= mVibrateValues[mVibrateValues.length - 1]) {
			mVibrationSeekBar.setProgress(mVibrateValues.length - 1);
		}
		// Picks the first step that is at least the stored value; for example 15 ms maps to index
		// 4 (20 ms), and 0 ms maps to index 0.
		for (int i=0; i < mVibrateValues.length; i++) {
			if (millis <= mVibrateValues[i]) {
				mVibrationSeekBar.setProgress(i);
				break;
			}
		}
		
		float dist = PreferenceUtils.getActionArea(pref);
		// For example, 1.5 becomes position 75; the cast truncates any fraction.
		mActionAreaSeekBar.setProgress((int)(dist*50));
	}

	private CompoundButton.OnCheckedChangeListener mSoundOnListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ConfigurationActivity.this);
			SharedPreferences.Editor edit = pref.edit();
			PreferenceUtils.saveButtonSoundOn(isChecked, edit);
			edit.commit();
		}
	};
	
	/**
	 * Vibration lengths in milliseconds for each bar position.
	 */
	private int[] mVibrateValues = new int[] {0, 2, 5, 10, 20, 40, 80};
	private SeekBar.OnSeekBarChangeListener mVibrationListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			final int progress = seekBar.getProgress();
			// Position 0 means vibration off, so no sample is played, but 0 is still saved.
			if (progress > 0)
				mVibrator.vibrate(mVibrateValues[progress]);
			
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ConfigurationActivity.this);
			SharedPreferences.Editor edit = pref.edit();
			PreferenceUtils.saveVibrationMillis(mVibrateValues[progress], edit);
			edit.commit();
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	};
	
	private SeekBar.OnSeekBarChangeListener mActionAreaListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// For example, position 75 gives an action area of 1.5.
			final float dist = progress/50f;
			for (IGamepadComponent b : mComponents) {
				RoundGamepadButton button = (RoundGamepadButton) b;
				button.setActionArea(dist);
			}
			// Redraws the preview buttons with their new action area.
			mButtonLayout.invalidate();
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ConfigurationActivity.this);
			SharedPreferences.Editor edit = pref.edit();
			// Saves on the same scale that onStart multiplies by 50 when reading it back.
			PreferenceUtils.saveActionArea(seekBar.getProgress()/50f, edit);
			edit.commit();
		}
	};
	
}
