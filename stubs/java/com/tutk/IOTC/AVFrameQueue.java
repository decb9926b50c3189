package com.tutk.IOTC;

import java.util.LinkedList;

/**
 * Stand-in for the P2P camera SDK's frame queue: the frames a channel received and its decoder
 * has not taken yet.
 */
public class AVFrameQueue {
	private LinkedList<AVFrame> frames = new LinkedList<AVFrame>();

	public synchronized void addLast(AVFrame frame) {
		frames.addLast(frame);
	}

	public synchronized int getCount() {
		return frames.size();
	}

	public synchronized AVFrame removeHead() {
		return frames.poll();
	}

	public synchronized boolean isFirstIFrame() {
		return !frames.isEmpty() && frames.getFirst().isIFrame();
	}

	public synchronized void removeAll() {
		while (!frames.isEmpty()) {
			Camera.videoDataBuffer.netBufFree(frames.poll().bufindex);
		}
	}
}
