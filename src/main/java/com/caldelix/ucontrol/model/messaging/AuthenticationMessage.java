/*
 * Holds a key hash in bytes 12 through 31 and a content-encrypted flag at position 0 of flags byte
 * 2. The parsing constructor wraps a received buffer. The no-argument one starts from the base
 * buffer and relies on setKeyHash being called afterwards, as MessageManager does.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;

public class AuthenticationMessage extends Message {
	
	public final static byte CODE = 5;
	
	protected final static int INDEX_FLAGS = 2;
	protected final static int INDEX_KEY_HASH_START = 12;
	protected final static int INDEX_KEY_HASH_FINISH = 31;
	
	protected final static int FLAG_CONTENT_ENCRYPTED = 0;
	
	AuthenticationMessage(byte[] bytes) {
		super();
		this.bytes = bytes;
		this.bytes[0] = this.bytes[1] = CODE;
	}
	
	AuthenticationMessage() {
		super();
		bytes[0] = bytes[1] = CODE;
	}
	
	public byte[] getKeyHash() {
		// Always returns 20 bytes: 31 − 12 + 1.
		return ByteUtils.FetchByteArray(bytes, INDEX_KEY_HASH_START, INDEX_KEY_HASH_FINISH - INDEX_KEY_HASH_START + 1);
	}
	
	public void setKeyHash(byte[] keyHash) {
		ByteUtils.Insert(keyHash, bytes, INDEX_KEY_HASH_START);
	}
	
	public boolean getContentEncrypted() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_CONTENT_ENCRYPTED);
	}
	
	public void setContentEncrypted(boolean contentEncrypted) {
		ByteUtils.Insert(contentEncrypted, bytes, INDEX_FLAGS, FLAG_CONTENT_ENCRYPTED);
	}
}
