/*
 * Replies to discovery with a name in bytes 16 through 31, a version code at byte 3, a platform
 * code at byte 4 and an authentication-required flag at position 0 of byte 2. The one-argument
 * constructor writes only the name, so version, platform and flag keep whatever the base buffer
 * holds. The four-argument constructor fills every field.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;

public class DiscoveryAckMessage extends Message {
	
	public final static byte CODE = 2;
	public final static String CHARS_ENCODING = "UTF-8";
	
	public final static String DEFAULT_NAME = "<undefined>";
	
	
	private final static int INDEX_NAME_START = 16;
	private final static int INDEX_NAME_FINISH = 31;
	private final static int INDEX_VERSION_CODE = 3;
	private final static int INDEX_PLATFORM_CODE = 4;
	private final static int INDEX_FLAGS = 2;
	
	protected final static int FLAG_AUTHENTICATION_REQUIRED = 0;
	
	/**
	 * Wraps a received buffer without copying it. The code bytes are rewritten even though parse
	 * has already checked them.
	 */
	DiscoveryAckMessage(byte[] bytes) {
		super();
		this.bytes = bytes;
		this.bytes[0] = this.bytes[1] = CODE;
	}
	
	DiscoveryAckMessage(String name) {
		super();
		bytes[0] = bytes[1] = CODE;
		setName(name);
	}
	
	DiscoveryAckMessage(String name, byte versionCode, byte platformCode, boolean authenticationRequired) {
		super();
		bytes[0] = bytes[1] = CODE;
		setName(name);
		setVersionCode(versionCode);
		setPlatformCode(platformCode);
		setAuthenticationRequired(authenticationRequired);
	}
	
	public String getName() {
		return ByteUtils.FetchString(bytes, INDEX_NAME_START, INDEX_NAME_FINISH);
	}
	
	public void setName(String ipString) {
		ByteUtils.Insert(ipString, bytes, INDEX_NAME_START, INDEX_NAME_FINISH);
	}
	
	public boolean getAuthenticationRequired() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_AUTHENTICATION_REQUIRED);
	}
	
	public void setAuthenticationRequired(boolean authenticationRequired) {
		ByteUtils.Insert(authenticationRequired, bytes, INDEX_FLAGS, FLAG_AUTHENTICATION_REQUIRED);
	}
	
	/**
	 * Version and platform are single raw bytes, read and written directly rather than through
	 * ByteUtils.
	 */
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
