/*
 * Wraps one key-input message whose key code is fixed at construction, and sends it through the
 * given sender as key-down on press and key-up on release. The same message object is reused for
 * both, changing only its input type. getKeyCode exposes the code for saving and display.
 */
package com.caldelix.ugamepad.model;

import com.caldelix.ucontrol.model.MessageSender;
import com.caldelix.ucontrol.model.messaging.InputMessage;
import com.caldelix.ucontrol.model.messaging.KeyInputMessage;
import com.caldelix.ucontrol.model.messaging.MessageManager;
import com.caldelix.ucontrol.utils.KeyConstants;

public class KeyButtonAction implements IButtonAction, KeyConstants {
	
	private KeyInputMessage mMessage;

	public KeyButtonAction(int keyCode) {
		mMessage = MessageManager.getKeyInputMessage(false, false, false, false, keyCode, InputMessage.INPUT_TYPE_UP);
	}

	@Override
	public void press(MessageSender sender) {
		// Press uses INPUT_TYPE_DOWN and release uses INPUT_TYPE_UP, as CharButtonAction does.
		mMessage.setInputType(InputMessage.INPUT_TYPE_DOWN);
		sender.enqueueMessage(mMessage);
	}

	@Override
	public void release(MessageSender sender) {
		mMessage.setInputType(InputMessage.INPUT_TYPE_UP);
		sender.enqueueMessage(mMessage);
	}
	
	public int getKeyCode() {
		return mMessage.getKeyCode();
	}
	
}
