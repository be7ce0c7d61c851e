/*
 * Holds a name with a password whose bytes are kept as a Base64 string, which getPass decodes
 * again on every call.
 */
package com.caldelix.ucontrol.model;

import com.caldelix.ucontrol.utils.Base64;
import com.caldelix.ucontrol.utils.CryptographicUtils;

import java.io.IOException;
import java.io.Serializable;

/**
 * Represents an association between a key (username) and a pass (password) needed for authentication.
 */
public class KeyPass implements Serializable {
	private static final long serialVersionUID = 1L;

	private String key;
	// pass bytes, converted to string using Base64
	private String pass;

	public KeyPass() {
		this("", "");
	}

	public KeyPass(String key, String pass) {
		setKey(key);
		// This constructor stores the string as given, so it must already be Base64 text for
		// getPass to decode it.
		setPassAsString(pass);
	}

	public KeyPass(String key, byte[] pass) {
		setKey(key);
		setPass(pass);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public byte[] getPass() {
		try {
			return Base64.decode(pass);
		} catch (IOException e) {
			e.printStackTrace();
			// A decode failure yields a zero-filled 20-byte array, the length of a SHA-1 hash,
			// instead of an exception.
			return new byte[20]; // Fake password
		}
	}

	public void setPass(byte[] pass) {
		this.pass = Base64.encodeBytes(pass);
	}

	public String getPassAsString() {
		return pass;
	}

	public void setPassAsString(String pass) {
		this.pass = pass;
	}

	@Override
	public String toString() {
		return key;
	}

	/**
	 * Round-trip check: stores a SHA-1 hash, decodes it back and compares byte by byte, printing
	 * PASS or FAIL.
	 */
	public static void test() {
		KeyPass kp = new KeyPass();
		byte[] pwd = "password".getBytes();
		byte[] hash = CryptographicUtils.hashSHA1(pwd);
		kp.setKey("name");
		kp.setPass(hash);

		byte[] hash2 = kp.getPass();
		for (int i=0; i<hash2.length; ++i)
			if (hash2[i] != hash[i]) {
				System.out.println("FAIL");
				return;
			}
		System.out.println("PASS");
	}
}
