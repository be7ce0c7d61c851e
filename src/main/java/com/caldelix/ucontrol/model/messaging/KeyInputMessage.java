/*
 * Carries a key code as an int in the value slot from byte 4, alongside the modifier flags and
 * input type kept by InputMessage.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;
import com.caldelix.ucontrol.utils.KeyConstants;

public class KeyInputMessage extends InputMessage implements KeyConstants {
	
	public final static byte CODE = 17;
	
	
	/**
	 * Takes over the received buffer as is; only the code bytes are rewritten.
	 */
	KeyInputMessage(byte[] bytes) {
		super();
		this.bytes = bytes;
		this.bytes[0] = this.bytes[1] = CODE;
	}
	
	KeyInputMessage(
			boolean controlPressed,
			boolean shiftPressed,
			boolean altPressed,
			boolean commandPressed,
			
			int keyCode,
			int inputType) {
		
		super(controlPressed, shiftPressed, altPressed, commandPressed, inputType);
		bytes[0] = bytes[1] = CODE;
		
		setKeyCode(keyCode);
	}
	
	public int getKeyCode() {
		return ByteUtils.FetchInt(bytes, INDEX_VALUE);
	}
	
	public void setKeyCode(int keyCode) {
		ByteUtils.Insert(keyCode, bytes, INDEX_VALUE);
	}
}
