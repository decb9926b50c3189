package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: how a LocationClient asks the phone for fixes. GPS picks
 * the GPS provider (else the network one), "all" adds the address, the scan span is the interval
 * in ms. The coordinate type is kept as given; the provider's coordinates are used unchanged.
 */
public class LocationClientOption {

	boolean openGps;
	String coorType;
	String addrType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
