package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Stand-in for the P2P camera SDK's listener: what a Camera reports to the screens. Session and
 * channel codes: 1 connecting, 2 connected, 4 unknown device, 5 wrong password, 6 timeout or
 * device offline.
 */
public interface IRegisterIOTCListener {

	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	void receiveFrameYuvData(Camera camera, int avChannel, byte[] yuv, int width, int height);

	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount);

	void receiveSessionInfo(Camera camera, int resultCode);

	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
