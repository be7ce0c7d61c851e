package com.caldelix.ugamepad.model;

import com.caldelix.ucontrol.model.MessageSender;

/**
 * Represents a mouse button action for a gamepad button.
 * It can be one of the 3 supported mouse buttons: Left, Right and Center.
 */
public class MouseButtonAction implements IButtonAction {
	
	public static final int BUTTON_LEFT = 0;
	public static final int BUTTON_CENTER = 1;
	public static final int BUTTON_RIGHT = 2;

	private int mButton;
	
	/**
	 * The value is not range-checked; anything outside 0–2 is passed on as is.
	 */
	public MouseButtonAction(int button) {
		mButton = button;
	}
	
	public int getButton() {
		return mButton;
	}

	@Override
	public void press(MessageSender sender) {
		// Press and release set the sender's button state directly instead of enqueueing a
		// message.
		sender.setButtonPressed(mButton, true);
	}

	@Override
	public void release(MessageSender sender) {
		sender.setButtonPressed(mButton, false);
	}

}
