package com.ralsadex.aircondition.net.data;

/**
 * One element of the "list" the Broadlink SDK answers to BLNetworkParser.listUpdateDevice(); the
 * field names are the JSON keys.
 */
public class ScanDevice {
	private String mac;
	private String name;
	private String type;
	private int lock;
	private int password;
	private String key;
	private int id;
	private int subdevice;

	public String getMac() {
		return mac;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public int getLock() {
		return lock;
	}

	public int getPassword() {
		return password;
	}

	public String getKey() {
		return key;
	}

	public int getId() {
		return id;
	}

	public int getSubdevice() {
		return subdevice;
	}
}
