/*
 * Carries one media action as a raw byte at position 3. The three constants give its known values,
 * and setAction stores any byte without checking it against them.
 */
package com.caldelix.ucontrol.model.messaging;

public class MediaActionMessage extends Message {
	
	public final static byte CODE = 20;
	
	protected final static int INDEX_ACTION = 3;

	public final static byte ACTION_VOLUME_UP = 0x00;
	public final static byte ACTION_VOLUME_DOWN = 0x01;
	public final static byte ACTION_VOLUME_MUTE_TOGGLE = 0x02;

	
	MediaActionMessage(byte[] bytes) {
		super();
		this.bytes = bytes;
		this.bytes[0] = this.bytes[1] = CODE;
	}
	
	MediaActionMessage(byte action) {
		super();
		bytes[0] = bytes[1] = CODE;
		setAction(action);
	}
	
	public byte getAction() {
		return bytes[INDEX_ACTION];
	}
	
	public void setAction(byte action) {
		bytes[INDEX_ACTION] = action;
	}
}
