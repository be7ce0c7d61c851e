/*
 * Reads and writes gamepad settings in SharedPreferences: per-button actions, stored as a type and
 * value pair keyed by button code, plus the vibration, sound, action-area and fullscreen settings.
 * Saving an action commits its own edit, while the scalar save methods only put values into the
 * caller's editor, which the caller must commit or apply. Readers fall back to fixed defaults when
 * a key is absent.
 */
package com.caldelix.ugamepad.utis;

import android.content.SharedPreferences;

import com.caldelix.ugamepad.model.ButtonType;
import com.caldelix.ugamepad.model.CharButtonAction;
import com.caldelix.ugamepad.model.IButtonAction;
import com.caldelix.ugamepad.model.KeyButtonAction;
import com.caldelix.ugamepad.model.MouseButtonAction;

public class PreferenceUtils {
	
	private static final String PREFERENCE_VIBRATION_MILLIS = "PREFERENCE_VIBRATION_MILLIS";
	private static final String PREFERENCE_BUTTON_SOUND_ON = "PREFERENCE_BUTTON_SOUND_ON";
	private static final String PREFERENCE_ACTION_AREA = "PREFERENCE_ACTION_AREA";
	private static final String PREFERENCE_FULLSCREEN  = "PREFERENCE_FULLSCREEN";
	
	private static final int DEFAULT_VIBRATION_MILLIS = 10;
	private static final float DEFAULT_ACTION_AREA = 1f;
	private static final boolean DEFAULT_BUTTON_SOUND_ON = false;
	private static final boolean DEFAULT_FULLSCREEN = false;

	/**
	 * Each button uses two keys built from its code; for example, button A (code 16) maps to
	 * ActionType.16 and ActionValue.16.
	 */
	private static final String KEY_TYPE_PREFIX = "ActionType.";
	private static final String KEY_VALUE_PREFIX = "ActionValue.";
	  
	/**
	 * These are the stored type markers. On read, -1 means nothing was saved, and any other
	 * unknown number yields no action.
	 */
	private static final int ACTION_TYPE_CHAR = 1;
	private static final int ACTION_TYPE_KEY = 2;
	private static final int ACTION_TYPE_MOUSE = 3;
	  
	/**
	 * A character is stored as a one-character string, while key codes and mouse buttons are
	 * stored as ints under the same value key. An action of any other class writes nothing, and
	 * the empty edit is still committed.
	 */
	public static final void saveActionForButton(IButtonAction action, ButtonType button, SharedPreferences preferences) {
		SharedPreferences.Editor editor = preferences.edit();
		if (action instanceof CharButtonAction) {
			CharButtonAction charAction = (CharButtonAction)action;
			editor.putInt(KEY_TYPE_PREFIX + button.getCode(), ACTION_TYPE_CHAR);
			editor.putString(KEY_VALUE_PREFIX + button.getCode(), "" + charAction.getChar());
		} else if (action instanceof KeyButtonAction) {
			KeyButtonAction keyAction = (KeyButtonAction)action;
			editor.putInt(KEY_TYPE_PREFIX + button.getCode(), ACTION_TYPE_KEY);
			editor.putInt(KEY_VALUE_PREFIX + button.getCode(), keyAction.getKeyCode());
		} else if (action instanceof MouseButtonAction) {
			MouseButtonAction mouseAction = (MouseButtonAction)action;
			editor.putInt(KEY_TYPE_PREFIX + button.getCode(), ACTION_TYPE_MOUSE);
			editor.putInt(KEY_VALUE_PREFIX + button.getCode(), mouseAction.getButton());
		}
		editor.commit();
	}
	
	public static final IButtonAction getActionForButton(ButtonType button, SharedPreferences preferences) {
		// With no saved type, the button's own default is returned; for example, the A button
		// yields the character action for 'j'.
		int actionType = preferences.getInt(KEY_TYPE_PREFIX + button.getCode(), -1);
		if (actionType < 0) {
			return button.getDefaultAction();
		}
		if (actionType == ACTION_TYPE_CHAR) {
			// The character is read back lowercased, so a saved 'J' returns as 'j'. A missing
			// value falls back to 'a', and a missing key code below falls back to 13.
			String value = preferences.getString(KEY_VALUE_PREFIX + button.getCode(), "a").toLowerCase();
			return new CharButtonAction(value.charAt(0));
		} else if (actionType == ACTION_TYPE_KEY) {
			int value = preferences.getInt(KEY_VALUE_PREFIX + button.getCode(), 13);
			return new KeyButtonAction(value);
		} else if (actionType == ACTION_TYPE_MOUSE) {
			// A missing mouse value defaults to the left button.
			int value = preferences.getInt(KEY_VALUE_PREFIX + button.getCode(), MouseButtonAction.BUTTON_LEFT);
			return new MouseButtonAction(value);
		}
		// A stored type that matches none of the three markers yields null, so callers must handle
		// a missing action.
		return null;
	}
	
	/**
	 * Retrieve the value to use for vibration milliseconds.
	 */
	public static final int getVibrationMillis(SharedPreferences preferences) {
		return preferences.getInt(PREFERENCE_VIBRATION_MILLIS, DEFAULT_VIBRATION_MILLIS);
	}
	
	/**
	 * Save the given value as vibration milliseconds.
	 */
	public static final void saveVibrationMillis(int millis, SharedPreferences.Editor prefEditor) {
		// This only puts the value; nothing is persisted until the caller commits or applies the
		// editor.
		prefEditor.putInt(PREFERENCE_VIBRATION_MILLIS, millis);
	}
	
	/**
	 * Retrieve the value for button sound on.
	 */
	public static final boolean getButtonSoundOn(SharedPreferences preferences) {
		return preferences.getBoolean(PREFERENCE_BUTTON_SOUND_ON, DEFAULT_BUTTON_SOUND_ON);
	}
	
	/**
	 * Save the given value as button sound on.
	 */
	public static final void saveButtonSoundOn(boolean on, SharedPreferences.Editor prefEditor) {
		prefEditor.putBoolean(PREFERENCE_BUTTON_SOUND_ON, on);
	}

	/**
	 * Retrieve the value for action area.
	 */
	public static final float getActionArea(SharedPreferences preferences) {
		return preferences.getFloat(PREFERENCE_ACTION_AREA, DEFAULT_ACTION_AREA);
	}
	
	/**
	 * Save the given value as action area.
	 */
	public static final void saveActionArea(float value, SharedPreferences.Editor prefEditor) {
		prefEditor.putFloat(PREFERENCE_ACTION_AREA, value);
	}
	
	/**
	 * Retrieve the value for fullscreen on.
	 */
	public static final boolean getFullscreen(SharedPreferences preferences) {
		return preferences.getBoolean(PREFERENCE_FULLSCREEN, DEFAULT_FULLSCREEN);
	}
	
	/**
	 * Save the given value as fullscreen on.
	 */
	public static final void saveFullscreen(boolean on, SharedPreferences.Editor prefEditor) {
		prefEditor.putBoolean(PREFERENCE_FULLSCREEN, on);
	}

}
