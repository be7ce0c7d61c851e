package com.caldelix.ugamepad.model;

import com.caldelix.ucontrol.model.MessageSender;

/**
 * Interface that defines an action to take in response to a button in the gamepad.
 * It can be used to set characters, Keycodes or Mouse buttons. 
 */
public interface IButtonAction {
	
	/**
	 * Implementations deliver their input only through the sender passed in.
	 */
	public void press(MessageSender sender);
	
	public void release(MessageSender sender);
	
}
