/*
 * Carries a version code and a platform code as single raw bytes at positions 3 and 4 of the
 * message buffer. Either constructor stamps the message code into bytes 0 and 1.
 */
package com.caldelix.ucontrol.model.messaging;

public class AgentInfoAckMessage extends Message {
	
	public final static byte CODE = 33;
	
	private final static int INDEX_VERSION_CODE = 3;
	private final static int INDEX_PLATFORM_CODE = 4;
	
	/**
	 * Adopts the given array itself rather than a copy, so later setters write through to the
	 * caller's buffer.
	 */
	AgentInfoAckMessage(byte[] bytes) {
		super();
		this.bytes = bytes;
		this.bytes[0] = this.bytes[1] = CODE;
	}
	
	AgentInfoAckMessage(byte versionCode, byte platformCode) {
		super();
		bytes[0] = bytes[1] = CODE;
		setVersionCode(versionCode);
		setPlatformCode(platformCode);
	}
	
	public byte getVersionCode() {
		return bytes[INDEX_VERSION_CODE];
	}
	
	public void setVersionCode(byte versionCode) {
		bytes[INDEX_VERSION_CODE] = versionCode;
	}
	
	public byte getPlatformCode() {
		return bytes[INDEX_PLATFORM_CODE];
	}
	
	public void setPlatformCode(byte platformCode) {
		bytes[INDEX_PLATFORM_CODE] = platformCode;
	}
}
