package com.caldelix.ucontrol.model.action;

import com.caldelix.ucontrol.model.MessageSender;
import com.caldelix.ucontrol.model.gesture.ClickerGesture;

/**
 * Base of the actions that turn gestures into input for the agent, through the sender that the
 * delegate holds at the time.
 */
public abstract class UAction {

	public interface ActionDelegate {
		MessageSender getSender();
	}

	private ActionDelegate mDelegate;

	public UAction(ActionDelegate delegate) {
		mDelegate = delegate;
	}

	public MessageSender getSender() {
		return mDelegate.getSender();
	}

	/**
	 * From the ClickerGesture button ids (left 0, right 1, middle 2) to the sender's button
	 * indexes (left 0, middle 1, right 2).
	 */
	protected int translateButton(int button) {
		if (button == ClickerGesture.BUTTON_RIGHT)
			return MessageSender.INDEX_BUTTON_3;
		if (button == ClickerGesture.BUTTON_MIDDLE)
			return MessageSender.INDEX_BUTTON_2;
		return MessageSender.INDEX_BUTTON_1;
	}
}
