/*
 * Base for keyboard-style input messages. It keeps four modifier flags in byte 2 and an input type
 * in byte 3, and leaves byte 4 onward as a value slot that subclasses fill with a key code or a
 * character. The KeyInputMessage and CharInputMessage constructors call the flag-setting
 * constructor first, then stamp their code into bytes 0 and 1 and write the value.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;

abstract public class InputMessage extends Message {
	
	protected final static int INDEX_FLAGS = 2;
	protected final static int INDEX_TYPE_FLAGS = 3;
	protected final static int INDEX_VALUE = 4;
	
	protected final static int FLAG_CONTROL = 0;
	protected final static int FLAG_SHIFT = 1;
	protected final static int FLAG_ALT = 2;
	protected final static int FLAG_COMMAND = 4;
	
	protected final static int FLAG_STATE_TYPE = 0;
	protected final static int FLAG_UP_TYPE = 1;
	
	public static final int INPUT_TYPE_TAP = 0;
	public static final int INPUT_TYPE_UP = 1;
	public static final int INPUT_TYPE_DOWN = 2;
	
	/**
	 * Used by the subclass parsing constructors, which then replace the buffer with the received
	 * one.
	 */
	InputMessage() {
		super();
	}
	
	InputMessage(
			boolean controlPressed,
			boolean shiftPressed,
			boolean altPressed,
			boolean commandPressed,
			int inputType) {
		
		super();
		
		setControlPressed(controlPressed);
		setShiftPressed(shiftPressed);
		setAltPressed(altPressed);
		setCommandPressed(commandPressed);
		setInputType(inputType);
	}
	
	public boolean getControlPressed() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_CONTROL);
	}
	
	public void setControlPressed(boolean controlPressed) {
		ByteUtils.Insert(controlPressed, bytes, INDEX_FLAGS, FLAG_CONTROL);
	}
	
	public boolean getShiftPressed() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_SHIFT);
	}
	
	public void setShiftPressed(boolean shiftPressed) {
		ByteUtils.Insert(shiftPressed, bytes, INDEX_FLAGS, FLAG_SHIFT);
	}
	
	public boolean getAltPressed() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_ALT);
	}
	
	public void setAltPressed(boolean altPressed) {
		ByteUtils.Insert(altPressed, bytes, INDEX_FLAGS, FLAG_ALT);
	}
	
	public boolean getCommandPressed() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_COMMAND);
	}
	
	public void setCommandPressed(boolean commandPressed) {
		ByteUtils.Insert(commandPressed, bytes, INDEX_FLAGS, FLAG_COMMAND);
	}
	
	/**
	 * The input type is packed into two flags. State clear means tap; state set with up set means
	 * up; state set with up clear means down.
	 */
	public int getInputType() {
		boolean stateType = ByteUtils.FetchBoolean(bytes, INDEX_TYPE_FLAGS, FLAG_STATE_TYPE);
		
		if (!stateType)
			return INPUT_TYPE_TAP;
		
		boolean upType = ByteUtils.FetchBoolean(bytes, INDEX_TYPE_FLAGS, FLAG_UP_TYPE);
		if (upType)
			return INPUT_TYPE_UP;
		
		return INPUT_TYPE_DOWN;
	}
	
	public void setInputType(int inputType) {
		
		// For a tap only the state flag is cleared. The up flag keeps its old value, which
		// getInputType does not read in that case.
		if (inputType == INPUT_TYPE_TAP) {
			ByteUtils.Insert(false, bytes, INDEX_TYPE_FLAGS, FLAG_STATE_TYPE);
			return;
		}
		
		ByteUtils.Insert(true, bytes, INDEX_TYPE_FLAGS, FLAG_STATE_TYPE);
		// Any value other than tap or up, including an unknown one such as 7, is stored as down.
		// For INPUT_TYPE_DOWN the state flag is set and up is cleared, so getInputType returns 2.
		ByteUtils.Insert(inputType == INPUT_TYPE_UP, bytes, INDEX_TYPE_FLAGS, FLAG_UP_TYPE);
	}
}
