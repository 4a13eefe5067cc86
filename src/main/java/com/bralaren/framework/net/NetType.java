package com.bralaren.framework.net;

/**
 * Kind of the active network.
 */
public enum NetType {
	None(0), Wifi(1), Mobile(2);

	private final int value;

	private NetType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
