/*
 * Reports whether authentication passed as one flag, position 0 of byte 12, read and written
 * through ByteUtils. Both constructors stamp the code into bytes 0 and 1, and the no-argument one
 * leaves the flag as the base buffer holds it.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;

public class AuthenticationAckMessage extends Message {
	
	public final static byte CODE = 6;
	
	protected final static int INDEX_ANSWERE = 12;
	protected final static int FLAG_ANSWERE = 0;
	
	AuthenticationAckMessage(byte[] bytes) {
		super();
		this.bytes = bytes;
		this.bytes[0] = this.bytes[1] = CODE;
	}
	
	AuthenticationAckMessage() {
		super();
		bytes[0] = bytes[1] = CODE;
	}
	
	public boolean getAuthenticationPassed() {
		return ByteUtils.FetchBoolean(bytes, INDEX_ANSWERE, FLAG_ANSWERE);
	}
	
	public void setAuthenticationPassed(boolean authenticationPassed) {
		ByteUtils.Insert(authenticationPassed, bytes, INDEX_ANSWERE, FLAG_ANSWERE);
	}
}
