package com.tutk.Thread;

import android.graphics.Bitmap;

import com.tutk.IOTC.AVFrameQueue;

/**
 * One AV channel of a camera session: the view account and password it is opened with, the AV
 * index and service type that ThreadStartDev stores, the queue of received video frames that
 * ThreadDecodeVideo2 takes from, and the last decoded frame.
 */
public class AVChannel {
	private int mChannel;
	private String mViewAcc;
	private String mViewPwd;
	private int mAVIndex = -1;
	private long mServiceType = 0xFFFFFFFFL;

	public int VideoFPS;
	public byte[] LastFrame;
	public int VideoWidth;
	public int VideoHight;
	public Bitmap LastBitmap;
	public AVFrameQueue VideoFrameQueue = new AVFrameQueue();

	public AVChannel(int channel, String viewAcc, String viewPwd) {
		mChannel = channel;
		mViewAcc = viewAcc;
		mViewPwd = viewPwd;
	}

	public int getChannel() {
		return mChannel;
	}

	public String getViewAcc() {
		return mViewAcc;
	}

	public String getViewPwd() {
		return mViewPwd;
	}

	public int getAVIndex() {
		return mAVIndex;
	}

	public void setAVIndex(int avIndex) {
		mAVIndex = avIndex;
	}

	/**
	 * All bits set (nothing supported) until the channel is started.
	 */
	public long getServiceType() {
		return mServiceType;
	}

	public void setServiceType(long serviceType) {
		mServiceType = serviceType;
	}
}
