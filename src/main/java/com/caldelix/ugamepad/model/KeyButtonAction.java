package com.caldelix.ugamepad.model;

import com.caldelix.ucontrol.model.MessageSender;
import com.caldelix.ucontrol.model.messaging.KeyInputMessage;
import com.caldelix.ucontrol.model.messaging.MessageManager;
import com.caldelix.ucontrol.utils.KeyConstants;

/**
 * Sends a key code. Like CharButtonAction, it mutates one shared message and only switches the
 * input type between calls.
 */
public class KeyButtonAction implements IButtonAction, KeyConstants {
	
	private KeyInputMessage mMessage;

	public KeyButtonAction(int keyCode) {
		mMessage = MessageManager.getKeyInputMessage(false, false, false, false, keyCode, 1);
	}

	@Override
	public void press(MessageSender sender) {
		// Press uses input type 2 and release uses input type 1, the same values CharButtonAction
		// uses.
		mMessage.setInputType(2);
		sender.enqueueMessage(mMessage);
	}

	@Override
	public void release(MessageSender sender) {
		mMessage.setInputType(1);
		sender.enqueueMessage(mMessage);
	}
	
	public int getKeyCode() {
		return mMessage.getKeyCode();
	}
	
}
