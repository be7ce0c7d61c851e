/*
 * Carries one character as the value of an input message, reusing the modifier flags and input
 * type that InputMessage keeps in bytes 2 and 3.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;

public class CharInputMessage extends InputMessage {
	
	public final static byte CODE = 19;
	
	
	CharInputMessage(byte[] bytes) {
		super();
		this.bytes = bytes;
		this.bytes[0] = this.bytes[1] = CODE;
	}
	
	CharInputMessage(
			boolean controlPressed,
			boolean shiftPressed,
			boolean altPressed,
			boolean commandPressed,
			
			char character,
			int inputType) {
		
		super(controlPressed, shiftPressed, altPressed, commandPressed, inputType);
		bytes[0] = bytes[1] = CODE;
		
		setCharacter(character);
	}
	
	
	public char getCharacter() {
		// The value slot is read as an int and then narrowed, so only its low 16 bits come back as
		// the character.
		return (char)ByteUtils.FetchInt(bytes, INDEX_VALUE);
	}
	
	public void setCharacter(char character) {
		ByteUtils.Insert(character, bytes, INDEX_VALUE);
	}
}
