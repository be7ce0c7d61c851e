/*
 * Turns received buffers into typed messages and builds outgoing ones. parse reads the code in
 * byte 0, requires byte 1 to repeat it, and wraps the buffer in the matching class. The get
 * methods are static factories that call the message constructors and, where a constructor lacks a
 * field, set that field afterwards. Every buffer that parse accepts starts with two equal code
 * bytes followed by class-specific fields.
 */
package com.caldelix.ucontrol.model.messaging;

public final class MessageManager {
	
	/**
	 * Returns null when byte 1 disagrees with byte 0 or when the code matches none of the classes
	 * checked. For example, a buffer starting 6, 6 becomes an AuthenticationAckMessage, while one
	 * starting 6, 5 yields null. The returned message keeps the given array rather than a copy, so
	 * a caller that reuses one receive buffer for the next packet must be done with the earlier
	 * message first. An empty buffer throws ArrayIndexOutOfBoundsException at byte 0. A one-byte
	 * buffer throws only once its code matches a class and byte 1 is read. Checks run in order, so
	 * the first class whose code matches wins.
	 */
	public static final Message parse(byte[] buffer) {
		// Get the message code from the 1st byte. The 2nd byte should always have the same value;
		byte code = buffer[0];
		
		if (code == MouseInputMessage.CODE) {
			if (buffer[1] != MouseInputMessage.CODE) return null;
			return new MouseInputMessage(buffer);
		}
		
		if (code == TypeCharMessage.CODE) {
			if (buffer[1] != TypeCharMessage.CODE) return null;
			return new TypeCharMessage(buffer);
		}
		
		if (code == KeyInputMessage.CODE) {
			if (buffer[1] != KeyInputMessage.CODE) return null;
			return new KeyInputMessage(buffer);
		}
		
		if (code == CharInputMessage.CODE) {
			if (buffer[1] != CharInputMessage.CODE) return null;
			return new CharInputMessage(buffer);
		}
		
		if (code == MediaActionMessage.CODE) {
			if (buffer[1] != MediaActionMessage.CODE) return null;
			return new MediaActionMessage(buffer);
		}
		
		if (code == DiscoveryMessage.CODE) {
			if (buffer[1] != DiscoveryMessage.CODE) return null;
			return new DiscoveryMessage(buffer);
		}
		
		if (code == DiscoveryAckMessage.CODE) {
			if (buffer[1] != DiscoveryAckMessage.CODE) return null;
			return new DiscoveryAckMessage(buffer);
		}
		
		if (code == ConnectionMessage.CODE) {
			if (buffer[1] != ConnectionMessage.CODE) return null;
			return new ConnectionMessage(buffer);
		}
		
		if (code == ConnectionAckMessage.CODE) {
			if (buffer[1] != ConnectionAckMessage.CODE) return null;
			return new ConnectionAckMessage(buffer);
		}
		
		if (code == AuthenticationMessage.CODE) {
			if (buffer[1] != AuthenticationMessage.CODE) return null;
			return new AuthenticationMessage(buffer);
		}
		
		if (code == AuthenticationAckMessage.CODE) {
			if (buffer[1] != AuthenticationAckMessage.CODE) return null;
			return new AuthenticationAckMessage(buffer);
		}
		
		if (code == AgentInfoMessage.CODE) {
			if (buffer[1] != AgentInfoMessage.CODE) return null;
			return new AgentInfoMessage(buffer);
		}
		
		if (code == AgentInfoAckMessage.CODE) {
			if (buffer[1] != AgentInfoAckMessage.CODE) return null;
			return new AgentInfoAckMessage(buffer);
		}
		
		if (code == ScreenInfoMessage.CODE) {
			if (buffer[1] != ScreenInfoMessage.CODE) return null;
			return new ScreenInfoMessage(buffer);
		}
		
		if (code == ScreenInfoAckMessage.CODE) {
			if (buffer[1] != ScreenInfoAckMessage.CODE) return null;
			return new ScreenInfoAckMessage(buffer);
		}
		
		return null;
	}
	
	public static final DiscoveryMessage getDiscoveryMessage () {
		return new DiscoveryMessage();
	}
	
	public static final DiscoveryAckMessage getDiscoveryAckMessage (String computerName) {
		return new DiscoveryAckMessage(computerName);
	}
	
	public static final DiscoveryAckMessage getDiscoveryAckMessage (
			String computerName,
			byte versionCode,
			byte platformCode,
			boolean authenticationRequired) {
		
		return new DiscoveryAckMessage(computerName, versionCode, platformCode, authenticationRequired);
	}
	
	public static final ConnectionMessage getConnectionMessage() {
		return new ConnectionMessage();
	}
	
	public static final ConnectionMessage getConnectionMessage(boolean passiveMode) {
		return new ConnectionMessage(passiveMode);
	}
	
	/**
	 * Supplying a port yields passive mode with the port-specified flag set.
	 */
	public static final ConnectionMessage getConnectionMessage(int port) {
		return new ConnectionMessage(port);
	}
	
	/**
	 * Builds the port-only acknowledgement, which does not set the authentication flag, name or
	 * key.
	 */
	public static final ConnectionAckMessage getConnectionAckMessage(int port) {
		return new ConnectionAckMessage(port);
	}
	
	/**
	 * The key hash is written after construction, since the AuthenticationMessage constructor
	 * takes no hash.
	 */
	public static final AuthenticationMessage getAuthenticationMessage(byte[] keyHash) {
		AuthenticationMessage message = new AuthenticationMessage();
		message.setKeyHash(keyHash);
		return message;
	}
	
	/**
	 * The answer flag is likewise set after construction.
	 */
	public static final AuthenticationAckMessage getAuthenticationAckMessage(boolean authenticationPassed) {
		AuthenticationAckMessage message = new AuthenticationAckMessage();
		message.setAuthenticationPassed(authenticationPassed);
		return message;
	}
	
	public static final AgentInfoMessage getAgentInfoMessage() {
		return new AgentInfoMessage();
	}
	
	public static final AgentInfoAckMessage getAgentInfoAckMessage(
			byte versionCode,
			byte platformCode) {
		
		return new AgentInfoAckMessage(versionCode, platformCode);
	}
	
	public static final ScreenInfoMessage getScreenInfoMessage() {
		return new ScreenInfoMessage();
	}
	
	public static final ScreenInfoAckMessage getScreenInfoAckMessage(int width, int height) {
		return new ScreenInfoAckMessage(width, height);
	}
	
	/**
	 * Same as the overload below, with wheelPixelPrecision set to false.
	 */
	public static final MouseInputMessage getMouseInputMessageRelative(
			boolean button1,
			boolean button2,
			boolean button3,
			
			int coordinateX,
			int coordinateY,
			int wheelOffset
	) {
		
		return new MouseInputMessage(
				button1, button2, button3,
				
				coordinateX, coordinateY, wheelOffset, false);
	}
	
	public static final MouseInputMessage getMouseInputMessageRelative(
			boolean button1,
			boolean button2,
			boolean button3,
			
			int coordinateX,
			int coordinateY,
			int wheelOffset,
			boolean wheelPixelPrecision
	) {
		
		return new MouseInputMessage(
				button1, button2, button3,
				
				coordinateX, coordinateY, wheelOffset, wheelPixelPrecision);
	}
	
	/**
	 * Built with the same constructor as the relative case, then switched to absolute coordinates
	 * with setCoordinateType, so the coordinates are stored before their type is changed.
	 */
	public static final MouseInputMessage getMouseInputMessageAbsolute(
			boolean button1,
			boolean button2,
			boolean button3,
			
			int coordinateX,
			int coordinateY,
			int wheelOffset
	) {
		
		MouseInputMessage message = new MouseInputMessage(
				button1, button2, button3,
				
				coordinateX, coordinateY, wheelOffset, false);
		message.setCoordinateType(MouseInputMessage.COORDINATE_TYPE_ABSOLUTE);
		
		return message;
	}
	
	/**
	 * Passing floats selects a different MouseInputMessage constructor overload from the int
	 * variants. Wheel pixel precision is fixed at false.
	 */
	public static final MouseInputMessage getMouseInputMessagePercentage(
			boolean button1,
			boolean button2,
			boolean button3,
			
			float coordinateX,
			float coordinateY,
			int wheelOffset
	) {
		
		return new MouseInputMessage(
				button1, button2, button3,
				
				coordinateX, coordinateY, wheelOffset, false);
	}
	
	public static final KeyInputMessage getKeyInputMessage(
			boolean controlPressed,
			boolean shiftPressed,
			boolean altPressed,
			boolean commandPressed,
			
			int key) {
		
		// This overload always builds a tap.
		return new KeyInputMessage(
				controlPressed, shiftPressed, altPressed, commandPressed,
				key, InputMessage.INPUT_TYPE_TAP);
	}
	
	/**
	 * Lets the caller choose tap, up or down. Following InputMessage, any value other than tap or
	 * up is stored as down.
	 */
	public static final KeyInputMessage getKeyInputMessage(
			boolean controlPressed,
			boolean shiftPressed,
			boolean altPressed,
			boolean commandPressed,
			
			int key,
			int inputType) {
		
		return new KeyInputMessage(
				controlPressed, shiftPressed, altPressed, commandPressed,
				key, inputType);
	}
	
	/**
	 * The character lands in the same value slot, byte 4 onward, that a key code uses. Only the
	 * message code tells the two apart.
	 */
	public static final CharInputMessage getCharInputMessage(
			boolean controlPressed,
			boolean shiftPressed,
			boolean altPressed,
			boolean commandPressed,
			
			char character,
			int inputType) {
		
		return new CharInputMessage(
				controlPressed, shiftPressed, altPressed, commandPressed,
				character, inputType);
	}
	
	/**
	 * TypeCharMessage takes only the character, with no modifier flags or input type.
	 */
	public static final TypeCharMessage getTypeCharMessage(char character) {
		return new TypeCharMessage(character);
	}
	
	/**
	 * The action byte is not checked against the MediaActionMessage constants here.
	 */
	public static final MediaActionMessage getMediaActionMessage(byte action) {
		return new MediaActionMessage(action);		
	}
}
