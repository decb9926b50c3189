package com.ralsadex.aircondition.json.net;

/**
 * Where DownloadAccessor writes: the file grows under the temp path and is renamed to the save
 * path once complete.
 */
public class DownloadParameter {
	private String tempFilePath;
	private String saveFilePath;

	public String getTempFilePath() {
		return tempFilePath;
	}

	public void setTempFilePath(String tempFilePath) {
		this.tempFilePath = tempFilePath;
	}

	public String getSaveFilePath() {
		return saveFilePath;
	}

	public void setSaveFilePath(String saveFilePath) {
		this.saveFilePath = saveFilePath;
	}
}
