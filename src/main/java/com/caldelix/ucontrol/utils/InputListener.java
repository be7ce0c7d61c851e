package com.caldelix.ucontrol.utils;

/**
 * Receives what the user types in an InputView: special keys as key codes (8 backspace, 13 enter,
 * arrows) and every other character as it is.
 */
public interface InputListener {

	public void OnSpecialKey(int key);

	public void OnInput(char character);
}
