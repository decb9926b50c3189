package com.tutk.IOTC;

/**
 * Stand-in for the P2P camera SDK's video frame: the coded bytes, their device timestamp and the
 * slot of Camera.videoDataBuffer they hold until freed.
 */
public class AVFrame {
	public byte[] frmData;
	public int bufindex;
	private long timeStamp;
	private boolean iFrame;
	private int codecId;

	AVFrame(byte[] data, long timeStamp, boolean iFrame, int codecId, int bufindex) {
		this.frmData = data;
		this.timeStamp = timeStamp;
		this.iFrame = iFrame;
		this.codecId = codecId;
		this.bufindex = bufindex;
	}

	public int getFrmSize() {
		return frmData == null ? 0 : frmData.length;
	}

	public boolean isIFrame() {
		return iFrame;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public int getCodecId() {
		return codecId;
	}
}
