/*
 * Records one camera's media into a file. The constructor calls startRecord, which creates the
 * file and its parent directories, picks SPS/PPS bytes for the frame size and initialises an
 * AoNiMediaRecord. run waits until the session id and the channel's AV index are both
 * non-negative, then initialises the shared Camera.MediaDataBuffer and drains it. Items of type 1
 * go to WriteVideo with their I-frame flag and duration, and all other items go to WriteAudio.
 * When isRunFlag drops, run clears isSave, releases the buffer and calls stopRecord.
 */
package com.tutk.Thread;

import com.tutk.Codecs.AoNiMediaRecord;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.TkPcBuffer;

import java.io.File;

public class ThreadWriteMedia extends SafeThread
{
	private AVChannel mAVChannel;
	private Camera mCamera;

    private AoNiMediaRecord record;
    private File file;
    /**
     * These defaults match the 640x368 entry in InitSpsAndPps; startRecord overwrites them.
     */
    private int spsLen = 20;
    private int ppsLen = 4;
    private byte[] sps;
    private byte[] pps;

    private int width = 640;
    private int height = 368;

    /**
     * Set true by startRecord and false when run ends or stopRecord is called.
     */
    public boolean isSave;
    public boolean IsGetIFrame;
    private TkPcBuffer.BuffRead writeBuf;

	public ThreadWriteMedia(AVChannel avChannel, Camera camera, String path, int sw, int sh)
	{
		mAVChannel = avChannel;
		mCamera = camera;

        startRecord(path, sw, sh);
        isSave = true;

        IsGetIFrame = false;
	}

	@Override
	public void run()
	{
		// Wait until the session and the AV channel are ready
		while (isRunFlag && (mCamera.mSID < 0 || mAVChannel.getAVIndex() < 0))
		{
			try
			{
				synchronized (mCamera.mWaitObjectForConnected)
				{
					mCamera.mWaitObjectForConnected.wait(100);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// The shared buffer is initialised only once the channel is ready, and DeInit is called
		// when the loop ends.
		Camera.MediaDataBuffer.Init();
		while (isRunFlag)
		{
			try
			{
				writeBuf = Camera.MediaDataBuffer.take(10);
			}
			catch (InterruptedException e)
			{
			}
			// A null take result, such as nothing arriving in time, skips the iteration.
			if (writeBuf != null)
			{
				// type 1 is video, everything else is written as audio
				if (writeBuf.type == 1)
				{
					record.WriteVideo(writeBuf.buf, writeBuf.len, writeBuf.isIFrame ? 1 : 0, writeBuf.duration);
					continue;
				}
				record.WriteAudio(writeBuf.buf, writeBuf.len, -1);
			}
		}
		isSave = false;
		Camera.MediaDataBuffer.DeInit();
		stopRecord();
	}

    public void startRecord(String path, int sw, int sh) {
        try {
            file = new File(path);
            // For a path with no parent directory, getParentFile returns null. The resulting
            // NullPointerException is caught and printed, and setup still continues to
            // record.init.
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            if (!file.exists())
                file.createNewFile();

        } catch (Exception e) {
            e.printStackTrace();
        }

        width = sw;
        height = sh;
        // Must run after width and height are assigned, because it selects the parameter bytes by
        // those two values.
        InitSpsAndPps();
        // The recorder is reused if present. stopRecord sets it to null, so a later start builds a
        // fresh one.
        if (record == null)
            record = new AoNiMediaRecord();
        record.init(path, width, height, sps, spsLen, pps, ppsLen, 15);
        isSave = true;
    }

    /**
     * Recognises five fixed sizes: 320x208, 640x368, 640x480, 720x480 and 1280x720. Any other size
     * leaves sps, pps and their lengths as they were, which on a first call means null arrays with
     * lengths 20 and 4.
     */
    public void InitSpsAndPps() {
        if (width == 320 && height == 208) {
            spsLen = 23;
            ppsLen = 5;
            sps = new byte[] { 0x67, 0x4D, 0x40, 0x0D, (byte) 0x9a, 0x72,
                    0x02, (byte) 0x83, 0x74, 0x20, 0x00, 0x00, 0x03, 0x00, 0x20,
                    0x00, 0x00, 0x06, 0x51, (byte) 0xE2, (byte) 0x85, 0x32,
                    0x40 };

            pps = new byte[] { 0x68, (byte) 0xee, (byte) 0x89, 0x13, 0x20 };
        } else if (width == 640 && height == 368) {
            spsLen = 20;
            ppsLen = 4;
            sps = new byte[] { 0x27, 0x4d, 0x40, 0x1e, (byte) 169, 24, 0x14,
                    0x05, (byte) 246, 2, (byte) 212, 8, 8, 10, (byte) 147, 10,
                    (byte) 215, (byte) 189, (byte) 240, 0x10 };

            pps = new byte[] { 0x28, (byte) 222, 9, (byte) 200 };
        } else if (width == 640 && height == 480) {
            spsLen = 13;
            ppsLen = 4;
            sps = new byte[] { 0x67, 0x42, 0x40, 0x1f, (byte) 150, 0x54, 0x05,
                    0x01, (byte) 237, 0x00, (byte) 243, (byte) 158,
                    (byte) 160 };

            pps = new byte[] { 0x68, (byte) 206, 0x38, (byte) 0x80 };
        } else if (width == 720 && height == 480) {
            spsLen = 20;
            ppsLen = 4;
            sps = new byte[] { 0x27, 0x4d, 0x40, 0x1e, (byte) 169, 24, 0x16,
                    (byte) 135, (byte) 182, 2, (byte) 212, 4, 4, 6, (byte) 147,
                    10, (byte) 215, (byte) 189, (byte) 240, 0x10 };

            pps = new byte[] { 0x28, (byte) 222, 9, (byte) 200 };
        } else if (width == 1280 && height == 720) {
            spsLen = 22;
            ppsLen = 4;
            sps = new byte[] { 0x67, 0x42, 0x00, 0x28, (byte) 233, 0x00,
                    (byte) 160, 0x0b, 0x75, (byte) 196, (byte) 128, 0x03, 0x6e,
                    (byte) 232, 0x00, (byte) 205, (byte) 254, 0x60, 0x0d,
                    (byte) 136, 0x10, (byte) 148 };

            pps = new byte[] { 0x68, (byte) 206, 0x31, 0x52 };
        }
    }

    public void stopRecord() {
        isSave = false;
        // Needs a recorder from startRecord since the last stop, because record is set to null
        // right after.
        record.deInit();
        record = null;
        file = null;

    }

}
