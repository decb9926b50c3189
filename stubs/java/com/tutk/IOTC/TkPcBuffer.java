package com.tutk.IOTC;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the P2P camera SDK's packet buffer. As Camera.MediaDataBuffer it carries the frames
 * of a recording from the receiving channel to the writer between Init and DeInit; as
 * Camera.videoDataBuffer it hands out the slots that received frames hold until netBufFree, so a
 * decoder that falls behind makes the channel drop frames.
 */
public class TkPcBuffer {
	private static final int SLOTS = 64;

	public static class BuffRead {
		public int type;
		public byte[] buf;
		public int len;
		public boolean isIFrame;
		public int duration;

		BuffRead(int type, byte[] buf, boolean isIFrame, int duration) {
			this.type = type;
			this.buf = buf;
			this.len = buf.length;
			this.isIFrame = isIFrame;
			this.duration = duration;
		}
	}

	private LinkedBlockingQueue<BuffRead> queue = new LinkedBlockingQueue<BuffRead>(SLOTS);
	private volatile boolean open;
	private boolean[] used = new boolean[SLOTS];

	public void Init() {
		queue.clear();
		open = true;
	}

	public void DeInit() {
		open = false;
		queue.clear();
	}

	boolean isOpen() {
		return open;
	}

	void put(BuffRead buffer) {
		if (open) {
			queue.offer(buffer);
		}
	}

	public BuffRead take(int ms) throws InterruptedException {
		return queue.poll(ms, TimeUnit.MILLISECONDS);
	}

	synchronized int netBufAlloc() {
		for (int i = 0; i < SLOTS; i++) {
			if (!used[i]) {
				used[i] = true;
				return i;
			}
		}
		return -1;
	}

	public synchronized void netBufFree(int index) {
		if (index >= 0 && index < SLOTS) {
			used[index] = false;
		}
	}
}
