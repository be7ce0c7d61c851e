package com.caldelix.ugamepad.model;

import com.caldelix.ucontrol.model.MessageSender;
import com.caldelix.ucontrol.model.messaging.CharInputMessage;
import com.caldelix.ucontrol.model.messaging.InputMessage;
import com.caldelix.ucontrol.model.messaging.MessageManager;

/**
 * Sends a single character. The same message object is reused for every press and release; only
 * its input type is changed.
 */
public class CharButtonAction implements IButtonAction {

	private CharInputMessage mMessage;
	
	public CharButtonAction(char character) {
		// The message starts as up, and the four false flags are fixed for every character action.
		mMessage = MessageManager.getCharInputMessage(false, false, false, false, character, InputMessage.INPUT_TYPE_UP);
	}

	@Override
	public void press(MessageSender sender) {
		// Press sets INPUT_TYPE_DOWN and release sets INPUT_TYPE_UP on the shared message before
		// enqueueing it.
		mMessage.setInputType(InputMessage.INPUT_TYPE_DOWN);
		sender.enqueueMessage(mMessage);
	}

	@Override
	public void release(MessageSender sender) {
		mMessage.setInputType(InputMessage.INPUT_TYPE_UP);
		sender.enqueueMessage(mMessage);
	}
	
	public char getChar() {
		return mMessage.getCharacter();
	}

}
