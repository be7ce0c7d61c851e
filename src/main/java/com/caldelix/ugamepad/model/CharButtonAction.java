package com.caldelix.ugamepad.model;

import com.caldelix.ucontrol.model.MessageSender;
import com.caldelix.ucontrol.model.messaging.CharInputMessage;
import com.caldelix.ucontrol.model.messaging.MessageManager;

/**
 * Sends a single character. The same message object is reused for every press and release; only
 * its input type is changed.
 */
public class CharButtonAction implements IButtonAction {

	private CharInputMessage mMessage;
	
	public CharButtonAction(char character) {
		// The count argument 1 and the four false flags are fixed for every character action.
		mMessage = MessageManager.getCharInputMessage(false, false, false, false, character, 1);
	}

	@Override
	public void press(MessageSender sender) {
		// Press sets input type 2 and release sets input type 1 on the shared message before
		// enqueueing it.
		mMessage.setInputType(2);
		sender.enqueueMessage(mMessage);
	}

	@Override
	public void release(MessageSender sender) {
		mMessage.setInputType(1);
		sender.enqueueMessage(mMessage);
	}
	
	public char getChar() {
		return mMessage.getCharacter();
	}

}
