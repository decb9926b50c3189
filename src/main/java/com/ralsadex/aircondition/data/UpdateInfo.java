package com.ralsadex.aircondition.data;

/**
 * The update file AirConditionVersion.html, read by JSONAccessor: the latest app version code
 * and name, the APK's url, the release notes and the camera version.
 */
public class UpdateInfo {
	private int version;
	private String versionName;
	private String url;
	private String updates;
	private int camera_version;

	public int getVersion() {
		return version;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getUrl() {
		return url;
	}

	public String getUpdates() {
		return updates;
	}

	public int getCamera_version() {
		return camera_version;
	}
}
