/*
 * Answers a connection request with a port and, optionally, an authentication requirement, the
 * name to authenticate against and a freshly generated key. The layout is flags in byte 2, port
 * from byte 4, key in bytes 8 through 15 and name in bytes 16 through 31. The port-only
 * constructor leaves the flag, name and key as the base buffer holds them. The two-argument one
 * sets the flag, writes the name and then generates the key.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;
import com.caldelix.ucontrol.utils.CryptographicUtils;

public class ConnectionAckMessage extends Message {

	public final static byte CODE = 4;
	
	protected final static int INDEX_PUBLIC_KEY_START = 8;
	protected final static int INDEX_PUBLIC_KEY_FINISH = 15;
	protected final static int INDEX_AUTHENTICATION_NAME_START = 16;
	protected final static int INDEX_AUTHENTICATION_NAME_FINISH = 31;
	protected final static int INDEX_FLAGS = 2;
	protected final static int INDEX_PORT = 4;
	
	protected final static int FLAG_AUTHENTICATION_REQUIRED = 0;
	
	ConnectionAckMessage(byte[] bytes) {
		super();
		this.bytes = bytes;
		this.bytes[0] = this.bytes[1] = CODE;
	}
	
	ConnectionAckMessage(int port) {
		super();
		bytes[0] = bytes[1] = CODE;
		setPort(port);
	}
	
	ConnectionAckMessage(int port, String authenticationName) {
		super();
		bytes[0] = bytes[1] = CODE;
		setPort(port);
		setAuthenticationRequired(true);
		setAuthenticationName(authenticationName);
		generatePublicKey();
	}
	
	public int getPort() {
		return ByteUtils.FetchInt(bytes, INDEX_PORT);
	}
	
	public void setPort(int port) {
		ByteUtils.Insert(port, bytes, INDEX_PORT);
	}
	
	public boolean getAuthenticationRequired() {
		return ByteUtils.FetchBoolean(bytes,  INDEX_FLAGS, FLAG_AUTHENTICATION_REQUIRED);
	}
	
	public void setAuthenticationRequired(boolean authenticationRequired) {
		ByteUtils.Insert(authenticationRequired, bytes,  INDEX_FLAGS, FLAG_AUTHENTICATION_REQUIRED);
	}
	
	public String getAuthenticationName() {
		return ByteUtils.FetchString(bytes, INDEX_AUTHENTICATION_NAME_START, INDEX_AUTHENTICATION_NAME_FINISH);
	}
	
	public void setAuthenticationName(String authenticationName) {
		ByteUtils.Insert(authenticationName, bytes, INDEX_AUTHENTICATION_NAME_START, INDEX_AUTHENTICATION_NAME_FINISH);
	}
	
	/**
	 * Always 8 bytes long, the same size generatePublicKey writes.
	 */
	public byte[] getPublicKey() {
		return ByteUtils.FetchByteArray(bytes, INDEX_PUBLIC_KEY_START, INDEX_PUBLIC_KEY_FINISH - INDEX_PUBLIC_KEY_START + 1);
	}
	
	public void setPublicKey(byte[] publicKey) {
		ByteUtils.Insert(publicKey, bytes, INDEX_PUBLIC_KEY_START);
	}
	
	/**
	 * Asks CryptographicUtils for a key sized to the key slot, 15 − 8 + 1 = 8 bytes, and writes it
	 * over any key already there.
	 */
	public void generatePublicKey() {
		setPublicKey(CryptographicUtils.generateKey(INDEX_PUBLIC_KEY_FINISH - INDEX_PUBLIC_KEY_START + 1));
	}
}
