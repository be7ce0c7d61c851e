/*
 * Requests a connection, carrying a passive-mode flag and a port-specified flag at positions 0 and
 * 1 of byte 2, and a port from byte 4. Each constructor stamps the code into bytes 0 and 1 and
 * sets only the fields its arguments cover.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;

public class ConnectionMessage extends Message {
	
	public final static byte CODE = 3;
	
	protected final static int INDEX_FLAGS = 2;
	protected final static int INDEX_PORT = 4;
	
	protected final static int FLAG_PASSIVE_CONNECTION_MODE = 0;
	protected final static int FLAG_PASSIVE_PORT_SPECIFIED = 1;
	
	ConnectionMessage(byte[] bytes) {
		super();
		this.bytes = bytes;
		this.bytes[0] = this.bytes[1] = CODE;
	}
	
	ConnectionMessage() {
		super();
		bytes[0] = bytes[1] = CODE;
	}
	
	ConnectionMessage(boolean passiveMode) {
		super();
		bytes[0] = bytes[1] = CODE;
		setPassiveMode(passiveMode);
	}
	
	/**
	 * Giving a port implies passive mode, so both flags are set before the port is written. A
	 * reader should check getPassivePortSpecified before relying on getPort.
	 */
	ConnectionMessage(int port) {
		super();
		bytes[0] = bytes[1] = CODE;
		setPassiveMode(true);
		setPassivePortSpecified(true);
		setPort(port);
	}
	
	public boolean getPassiveMode() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_PASSIVE_CONNECTION_MODE);
	}
	
	public void setPassiveMode(boolean passive) {
		ByteUtils.Insert(passive, bytes, INDEX_FLAGS, FLAG_PASSIVE_CONNECTION_MODE);
	}
	
	public boolean getPassivePortSpecified() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_PASSIVE_PORT_SPECIFIED);
	}
	
	public void setPassivePortSpecified(boolean portSpecified) {
		ByteUtils.Insert(portSpecified, bytes, INDEX_FLAGS, FLAG_PASSIVE_PORT_SPECIFIED);
	}
	
	public int getPort() {
		return ByteUtils.FetchInt(bytes, INDEX_PORT);
	}
	
	public void setPort(int port) {
		ByteUtils.Insert(port, bytes, INDEX_PORT);
	}
}
