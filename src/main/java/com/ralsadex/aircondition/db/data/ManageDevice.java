/*
 * Stores one device as an ORMLite row in deviceTable, keyed by its MAC string, and also carries
 * live state that is never written to the table. Fields marked @DatabaseField are read and written
 * by ORMLite through ManageDeviceDao. The TCLInfo, ElectricInfo, AirQualityInfo, parser and
 * switchState fields have no annotation, so they exist only in memory. Identity in equals and
 * hashCode rests solely on deviceMac, so sets and maps treat two instances with the same MAC as
 * one device.
 */
package com.ralsadex.aircondition.db.data;

import android.util.Log;

import com.norvidor.parse.tclac.AirQualityInfo;
import com.norvidor.parse.tclac.BLTclAcParse;
import com.norvidor.parse.tclac.TCLInfo;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralsadex.aircondition.data.ElectricInfo;
import com.ralsadex.aircondition.db.dao.ManageDeviceDao;

import java.io.Serializable;

@DatabaseTable(daoClass = ManageDeviceDao.class, tableName = "deviceTable")
public class ManageDevice implements Serializable{

	private static final long serialVersionUID = 4391860011044988877L;

	private static final String TAG = "ManageDevice";

	/**
	 * Primary key of the row, used by ORMLite for id-based lookups, updates and deletes; equals
	 * and hashCode also depend on it, so changing it while the object sits in a HashSet or HashMap
	 * makes that entry unreachable.
	 */
	@DatabaseField(id=true)
	private String deviceMac;

	@DatabaseField
	private int terminalId;

	@DatabaseField
	private String deviceName;

	@DatabaseField
	private int deviceLock;

	@DatabaseField
	private String userName;

	/**
	 * Starts true for each newly constructed instance; rows loaded from the table take the stored
	 * value instead.
	 */
	@DatabaseField
	private boolean news = true;

	@DatabaseField
	private short deviceType;

	@DatabaseField
	private int devicePassword;

	@DatabaseField
	private String publicKey;


	@DatabaseField
	private String city;

	@DatabaseField
	private String netIp;

	@DatabaseField
	private double latitude;

	@DatabaseField
	private double longitude;

	private int switchState;

	@DatabaseField
	private int subDevice;

	@DatabaseField
	private long order;

    @DatabaseField
    private String cityCode;

	@DatabaseField
	private boolean isOpenAthome = false;

	@DatabaseField
	private boolean runAtHome = false;

	public boolean isRunAtHome() {
		return runAtHome;
	}

	public void setRunAtHome(boolean runAtHome) {
		// Logs at warning level on every call, so each change to this persisted flag appears in
		// logcat.
		Log.w(TAG, "setRunAtHome= "+runAtHome);
		this.runAtHome = runAtHome;
	}

	@DatabaseField
	private boolean isLeavehome = false;

	public float getWillHomeDistance() {
		return willHomeDistance;
	}

	public void setWillHomeDistance(float willHomeDistance) {
		this.willHomeDistance = willHomeDistance;
	}

	@DatabaseField
	private float willTemp = 0;

	public float getWillTemp() {
		return willTemp;
	}

	public void setWillTemp(float willTemp) {
		this.willTemp = willTemp;
	}

	public int getWillMode() {
		return willMode;
	}

	public void setWillMode(int willMode) {
		this.willMode = willMode;
	}

	public int getWillFan() {
		return willFan;
	}

	public void setWillFan(int willFan) {
		this.willFan = willFan;
	}

	@DatabaseField
	private int willMode = 0;

	@DatabaseField
	private int willFan = 0;

	/**
	 * New instances start at 0.5; loaded rows keep whatever value was stored.
	 */
	@DatabaseField
	private float willHomeDistance = 0.5f;

	/**
	 * acInfo and tclInfo are independent in-memory TCLInfo references with separate setters;
	 * neither is persisted.
	 */
	private TCLInfo acInfo;

	private TCLInfo tclInfo;

    @DatabaseField
    private String qrInfo;
	/**
	 * Like the neighbouring runtime fields it is not a column, so an instance freshly loaded from
	 * the table has it null.
	 */
	private ElectricInfo electricInfo;
	private BLTclAcParse mBLTclAcParse;

	private AirQualityInfo airQualityInfo;



	public boolean isOpenAthome() {
		return isOpenAthome;
	}

	public void setOpenAthome(boolean isOpenAthome) {
		this.isOpenAthome = isOpenAthome;
	}

	public boolean isLeavehome() {
		return isLeavehome;
	}

	public void setLeavehome(boolean isLeavehome) {
		this.isLeavehome = isLeavehome;
	}


	public ElectricInfo getElectricInfo() {
		return electricInfo;
	}

	public void setElectricInfo(ElectricInfo electricInfo) {
		this.electricInfo = electricInfo;
	}


	public AirQualityInfo getAirQualityInfo() {
		return airQualityInfo;
	}

	public void setAirQualityInfo(AirQualityInfo airQualityInfo) {
		this.airQualityInfo = airQualityInfo;
	}

	public String getQrInfo() {
		return qrInfo;
	}

	public void setQrInfo(String qrInfo) {
		this.qrInfo = qrInfo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNetIp() {
		return netIp;
	}

	public void setNetIp(String netIp) {
		this.netIp = netIp;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

	public int getDevicePassword() {
		return devicePassword;
	}

	public void setDevicePassword(int devicePassword) {
		this.devicePassword = devicePassword;
	}

	public short getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getDeviceLock() {
		return deviceLock;
	}

	public void setDeviceLock(int deviceLock) {
		this.deviceLock = deviceLock;
	}

	public boolean isNews() {
		return news;
	}

	public void setNews(boolean news) {
		this.news = news;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public int getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(int terminalId) {
		this.terminalId = terminalId;
	}

	public int getSubDevice() {
		return subDevice;
	}

	public void setSubDevice(int subDevice) {
		this.subDevice = subDevice;
	}


	public long getOrder() {
		return order;
	}

	public void setOrder(long order) {
		this.order = order;
	}


	public int getSwitchState() {
		return switchState;
	}

	public void setSwitchState(int switchState) {
		this.switchState = switchState;
	}

	public TCLInfo getAcInfo() {
		return acInfo;
	}

	public void setAcInfo(TCLInfo info) {
		this.acInfo = info;
	}

	public TCLInfo getTclInfo() {
		return tclInfo;
	}

	public void setTclInfo(TCLInfo tclInfo) {
		this.tclInfo = tclInfo;
	}

	/**
	 * Equal only when both MACs are non-null and equal by String.equals; a null argument or one
	 * that is not a ManageDevice throws inside the try and yields false.
	 */
	@Override
	public boolean equals(Object o) {
		try {
			String s1 = this.deviceMac;
			String s2 = ((ManageDevice) o).getDeviceMac();
			if(s1 != null && s2 != null){
				return s1.equals(s2);
			}else{
				return false;
			}
		}catch (Exception e) {
			return false;
		}
	}

	/**
	 * Hashes only the MAC, with 0 when it is null, so devices that equals reports as equal always
	 * share a hash code.
	 */
	@Override
	public int hashCode() {
		return deviceMac != null ? deviceMac.hashCode() : 0;
	}
}
