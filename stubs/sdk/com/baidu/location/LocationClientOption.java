package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption. Only the address switch has an effect;
 * mode, GPS, coordinate type, priority and product name are accepted and ignored (no datum shift is
 * applied: coordinates are the platform's own).
 */
public class LocationClientOption {

	public enum LocationMode {
		Battery_Saving
	}

	boolean needAddress;

	public void setLocationMode(LocationMode mode) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setPriority(int priority) {
	}

	public void setProdName(String prodName) {
	}
}
