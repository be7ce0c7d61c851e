package com.caldelix.ucontrol.model.messaging;

/**
 * Asks the agents on the network to answer with a DiscoveryAckMessage. Carries only its code.
 */
public class DiscoveryMessage extends Message {

	public final static byte CODE = 1;

	DiscoveryMessage(byte[] bytes) {
		super();
		this.bytes = bytes;
		this.bytes[0] = this.bytes[1] = CODE;
	}

	DiscoveryMessage() {
		super();
		bytes[0] = bytes[1] = CODE;
	}
}
