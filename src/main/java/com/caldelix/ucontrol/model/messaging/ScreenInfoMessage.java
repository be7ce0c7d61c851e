package com.caldelix.ucontrol.model.messaging;

/**
 * Asks the agent for its screen size (ScreenInfoAckMessage). Carries only its code.
 */
public class ScreenInfoMessage extends Message {

	public final static byte CODE = 34;

	ScreenInfoMessage(byte[] bytes) {
		super();
		this.bytes = bytes;
		this.bytes[0] = this.bytes[1] = CODE;
	}

	ScreenInfoMessage() {
		super();
		bytes[0] = bytes[1] = CODE;
	}
}
