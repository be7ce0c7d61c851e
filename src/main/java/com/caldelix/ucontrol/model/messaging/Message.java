package com.caldelix.ucontrol.model.messaging;

/**
 * Every message is 32 bytes; bytes 0 and 1 hold the message code. Subclass constructors write
 * into the array made here, or replace it with a received buffer.
 */
public abstract class Message {

	protected byte[] bytes = new byte[32];

	public byte[] getBytes() {
		return bytes;
	}
}
