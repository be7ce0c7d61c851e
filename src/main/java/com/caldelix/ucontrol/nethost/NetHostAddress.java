package com.caldelix.ucontrol.nethost;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * An agent found on the network: its name, its address and the version and platform codes of its
 * discovery reply. Travels between activities as an intent extra.
 */
public class NetHostAddress implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private InetAddress address;
	private int version;
	private int platform;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public InetAddress getAddress() {
		return address;
	}

	public void setAddress(InetAddress address) {
		this.address = address;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}
}
