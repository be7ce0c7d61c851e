package com.caldelix.ucontrol.model.messaging;

/**
 * Asks the agent for its version and platform (AgentInfoAckMessage); also the ping. Carries only its code.
 */
public class AgentInfoMessage extends Message {

	public final static byte CODE = 32;

	AgentInfoMessage(byte[] bytes) {
		super();
		this.bytes = bytes;
		this.bytes[0] = this.bytes[1] = CODE;
	}

	AgentInfoMessage() {
		super();
		bytes[0] = bytes[1] = CODE;
	}
}
