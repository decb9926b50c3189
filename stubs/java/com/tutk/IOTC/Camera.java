package com.tutk.IOTC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import android.util.Log;

import com.tutk.Thread.AVChannel;
import com.tutk.Thread.ThreadDecodeVideo2;
import com.tutk.Thread.ThreadStartDev;
import com.tutk.Thread.ThreadWriteMedia;

/**
 * Stand-in for the P2P camera SDK's camera client, talking to the stand-in cameras of
 * CameraDevice. connect opens a session (retried each second while the camera is offline), start
 * opens an AV channel through the app's ThreadStartDev, sendIOCtrl requests are answered once
 * their channel is open (the end of a recording played comes unasked), startShow streams solid
 * frames to ThreadDecodeVideo2, and startRecording writes them with ThreadWriteMedia. Session
 * codes: 1 connecting, 2 connected, 4 unknown UID, 6 camera offline.
 */
public class Camera {
	private static final int CODEC_H264 = 78;
	private static final int FRAME_MS = 100;

	public int mSID = -1;
	public Object mWaitObjectForConnected = new Object();
	public List<IRegisterIOTCListener> mIOTCListeners = Collections
			.synchronizedList(new ArrayList<IRegisterIOTCListener>());

	public static byte[] yuvdata = new byte[1280 * 720 * 2];
	public static TkPcBuffer videoDataBuffer = new TkPcBuffer();
	public static TkPcBuffer MediaDataBuffer = new TkPcBuffer();

	private class Channel {
		AVChannel av;
		ThreadStartDev starter;
		ThreadDecodeVideo2 decoder;
		Thread receiver;
		volatile boolean showing;
		ThreadWriteMedia writer;
	}

	private String mUID;
	private volatile boolean mConnected;
	private Thread mSessionThread;
	private List<Channel> mChannels = new ArrayList<Channel>();
	private LinkedBlockingQueue<Object[]> mIOCtrlQueue = new LinkedBlockingQueue<Object[]>();

	public static st_LanSearchInfo[] SearchLAN() {
		return CameraDevice.searchLan().toArray(new st_LanSearchInfo[0]);
	}

	public static void AoNiLogI(String tag, String msg) {
		Log.i(tag, msg);
	}

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		return !mIOTCListeners.contains(listener) && mIOTCListeners.add(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return mIOTCListeners.remove(listener);
	}

	private List<IRegisterIOTCListener> listeners() {
		synchronized (mIOTCListeners) {
			return new ArrayList<IRegisterIOTCListener>(mIOTCListeners);
		}
	}

	/**
	 * Opens the session in the background, then keeps sending the queued IOCtrl requests of open
	 * channels until disconnect.
	 */
	public void connect(String uid) {
		if (mSessionThread != null) {
			return;
		}
		mUID = uid;
		mConnected = true;
		mSessionThread = new Thread("camera " + uid) {
			@Override
			public void run() {
				for (IRegisterIOTCListener l : listeners()) {
					l.receiveSessionInfo(Camera.this, 1);
				}
				int last = 0;
				while (mConnected && mSID < 0) {
					int sid = CameraDevice.openSession(mUID);
					int code = sid >= 0 ? 2 : sid == -1 ? 4 : 6;
					if (sid >= 0) {
						synchronized (mWaitObjectForConnected) {
							mSID = sid;
							mWaitObjectForConnected.notifyAll();
						}
					}
					if (code != last) {
						for (IRegisterIOTCListener l : listeners()) {
							l.receiveSessionInfo(Camera.this, code);
						}
					}
					last = code;
					if (sid < 0 && !pause(1000)) {
						return;
					}
				}
				while (mConnected) {
					CameraDevice.endPlayback(Camera.this, mSID);
					Object[] request = mIOCtrlQueue.peek();
					if (request == null || !isChannelConnected((Integer) request[0])) {
						if (request != null && channel((Integer) request[0]) == null) {
							mIOCtrlQueue.remove(request);
						}
						if (!pause(20)) {
							return;
						}
						continue;
					}
					mIOCtrlQueue.remove(request);
					CameraDevice.ioctrl(Camera.this, mSID, (Integer) request[0], (Integer) request[1],
							(byte[]) request[2]);
				}
			}
		};
		mSessionThread.start();
	}

	private static boolean pause(int ms) {
		try {
			Thread.sleep(ms);
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}

	public void disconnect() {
		List<Channel> open;
		synchronized (mChannels) {
			open = new ArrayList<Channel>(mChannels);
		}
		for (Channel c : open) {
			stop(c.av.getChannel());
		}
		mConnected = false;
		if (mSessionThread != null) {
			mSessionThread.interrupt();
			try {
				mSessionThread.join();
			} catch (InterruptedException e) {
			}
			mSessionThread = null;
		}
		mIOCtrlQueue.clear();
		if (mSID >= 0) {
			CameraDevice.closeSession(mSID);
			mSID = -1;
		}
	}

	private Channel channel(int avChannel) {
		synchronized (mChannels) {
			for (Channel c : mChannels) {
				if (c.av.getChannel() == avChannel) {
					return c;
				}
			}
			return null;
		}
	}

	public void start(int avChannel, String viewAcc, String viewPwd) {
		Channel c = new Channel();
		synchronized (mChannels) {
			if (channel(avChannel) != null) {
				return;
			}
			c.av = new AVChannel(avChannel, viewAcc, viewPwd);
			c.starter = new ThreadStartDev(c.av, this);
			mChannels.add(c);
		}
		c.starter.SafeStart();
	}

	public void stop(int avChannel) {
		Channel c;
		synchronized (mChannels) {
			c = channel(avChannel);
			mChannels.remove(c);
		}
		if (c != null) {
			stopRecording(c);
			stopShow(c);
			c.starter.SafeStop();
			c.av.setAVIndex(-1);
		}
	}

	public boolean isChannelConnected(int avChannel) {
		Channel c = channel(avChannel);
		return mSID >= 0 && c != null && c.av.getAVIndex() >= 0;
	}

	public long getChannelServiceType(int avChannel) {
		Channel c = channel(avChannel);
		return c == null ? -1 : c.av.getServiceType();
	}

	/** Queued; sent when the channel is open, the reply comes through receiveIOCtrlData. */
	public void sendIOCtrl(int avChannel, int type, byte[] data) {
		mIOCtrlQueue.add(new Object[] { avChannel, type, data });
	}

	void receiveIOCtrl(int avChannel, int type, byte[] data) {
		for (IRegisterIOTCListener l : listeners()) {
			l.receiveIOCtrlData(this, avChannel, type, data);
		}
	}

	/** Streams the channel's video to its decoder, which hands the pictures to the listeners. */
	public void startShow(int avChannel) {
		final Channel c = channel(avChannel);
		if (c == null || c.receiver != null) {
			return;
		}
		c.showing = true;
		c.decoder = new ThreadDecodeVideo2(c.av, this);
		c.decoder.SafeStart();
		c.receiver = new Thread("video " + mUID) {
			@Override
			public void run() {
				int frames = 0, bytes = 0;
				while (c.showing) {
					// one picture in ten is a key frame
					boolean iFrame = frames % 10 == 0;
					byte[] frame = isChannelConnected(c.av.getChannel()) ? CameraDevice.frame(mSID,
							iFrame) : null;
					if (frame != null) {
						int slot = videoDataBuffer.netBufAlloc();
						if (slot >= 0) {
							c.av.VideoFrameQueue.addLast(new AVFrame(frame, System.currentTimeMillis(),
									iFrame, CODEC_H264, slot));
						}
						if (c.writer != null) {
							MediaDataBuffer.put(new TkPcBuffer.BuffRead(1, frame, iFrame, FRAME_MS));
						}
						frames++;
						bytes += frame.length;
						if (frames % 10 == 0) {
							for (IRegisterIOTCListener l : listeners()) {
								l.receiveFrameInfo(Camera.this, c.av.getChannel(), bytes * 8 / 1024,
										1000 / FRAME_MS, 1, frames, 0);
							}
							bytes = 0;
						}
					}
					if (!pause(FRAME_MS)) {
						return;
					}
				}
			}
		};
		c.receiver.start();
	}

	public void stopShow(int avChannel) {
		Channel c = channel(avChannel);
		if (c != null) {
			stopShow(c);
		}
	}

	private void stopShow(Channel c) {
		if (c.receiver == null) {
			return;
		}
		c.showing = false;
		c.receiver.interrupt();
		try {
			c.receiver.join();
		} catch (InterruptedException e) {
		}
		c.receiver = null;
		c.decoder.SafeStop();
		c.av.VideoFrameQueue.removeAll();
	}

	/** Records the channel's video into path while it is shown. */
	public void startRecording(int avChannel, String path) {
		Channel c = channel(avChannel);
		CameraDevice device = CameraDevice.bySession(mSID);
		if (c == null || c.writer != null || device == null) {
			return;
		}
		c.writer = new ThreadWriteMedia(c.av, this, path, device.width, device.height);
		c.writer.SafeStart();
	}

	public void stopRecording(int avChannel) {
		Channel c = channel(avChannel);
		if (c != null) {
			stopRecording(c);
		}
	}

	private void stopRecording(Channel c) {
		if (c.writer != null) {
			c.writer.SafeStop();
			c.writer = null;
		}
	}
}
