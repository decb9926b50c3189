/*
 * Stores a device discovered over UDP as an ORMLite row in tclOwnDeviceTable, keyed by a
 * normalized device id. parseFromUDPDevice builds an instance from a TCLDevice, and
 * TclOwnDeviceDao persists it.
 */
package com.ralsadex.aircondition.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralsadex.aircondition.db.dao.TclOwnDeviceDao;
import com.ralsadex.smart_home.communication_lib.interfaces.TCLDevice;

import java.io.Serializable;

@DatabaseTable(daoClass = TclOwnDeviceDao.class, tableName = "tclOwnDeviceTable")
public class TclOwnDevice implements Serializable{

	private static final long serialVersionUID = 4391860011044988877L;


	/**
	 * Row key; when built by parseFromUDPDevice it is lowercase and holds no '@'.
	 */
	@DatabaseField(id=true)
	private String deviceId;
	@DatabaseField
	private int commType;
	@DatabaseField
	private boolean devHidden;
	@DatabaseField
	private boolean deviceLock;
	@DatabaseField
	private String deviceName;
	@DatabaseField
	private String deviceType;
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public int getCommType() {
		return commType;
	}
	public void setCommType(int commType) {
		this.commType = commType;
	}
	public boolean isDevHidden() {
		return devHidden;
	}
	public void setDevHidden(boolean devHidden) {
		this.devHidden = devHidden;
	}
	public boolean isDeviceLock() {
		return deviceLock;
	}
	public void setDeviceLock(boolean deviceLock) {
		this.deviceLock = deviceLock;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	/**
	 * Copies type, lock, name and comm type across and normalizes the id; devHidden stays false.
	 * Example: "AB12CD@host" becomes "ab12cd"; an id without '@' is only lowercased, and a null id
	 * throws NullPointerException.
	 */
	public static TclOwnDevice parseFromUDPDevice(TCLDevice device) {
		TclOwnDevice tclDevice = new TclOwnDevice();
		tclDevice.commType = device.getCommType();
		tclDevice.deviceId = device.getDeviceId().toLowerCase().split("@")[0];
		tclDevice.deviceLock = device.isDeviceLock();
		tclDevice.deviceName = device.getDeviceName();
		tclDevice.deviceType = device.getDeviceType();
		return tclDevice;
	}
}
