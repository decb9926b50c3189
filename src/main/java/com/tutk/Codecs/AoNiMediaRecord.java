package com.tutk.Codecs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Records a camera's H.264 video into an MP4 file: init writes the file header and opens the media
 * data, each WriteVideo appends one frame (its Annex-B NAL units stored with 4-byte lengths), and
 * deInit writes the index (the moov box) built from the SPS and PPS given to init and the frames
 * written. The file holds the video track only.
 */
public class AoNiMediaRecord {
	private static final int TIMESCALE = 1000;

	private RandomAccessFile mFile;
	private long mMdatStart;
	private byte[] mSps;
	private byte[] mPps;
	private int mWidth;
	private int mHeight;
	private int mFrameDuration;
	private List<Integer> mSizes = new ArrayList<Integer>();
	private List<Integer> mDurations = new ArrayList<Integer>();
	private List<Integer> mSyncSamples = new ArrayList<Integer>();

	public void init(String path, int width, int height, byte[] sps, int spsLen, byte[] pps, int ppsLen, int fps) {
		// A size without known parameter sets gives no file: WriteVideo and deInit then do nothing.
		if (sps == null || pps == null)
			return;
		mWidth = width;
		mHeight = height;
		mSps = new byte[spsLen];
		System.arraycopy(sps, 0, mSps, 0, spsLen);
		mPps = new byte[ppsLen];
		System.arraycopy(pps, 0, mPps, 0, ppsLen);
		mFrameDuration = TIMESCALE / fps;
		mSizes.clear();
		mDurations.clear();
		mSyncSamples.clear();
		try {
			mFile = new RandomAccessFile(path, "rw");
			mFile.setLength(0);
			mFile.write(box("ftyp", "isom".getBytes(), int32(0x200), "isomiso2avc1mp41".getBytes()));
			mMdatStart = mFile.getFilePointer();
			// size written by deInit
			mFile.write(int32(0));
			mFile.write("mdat".getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			if (mFile != null)
				try { mFile.close(); } catch (IOException ignored) { }
			mFile = null;
		}
	}

	/**
	 * duration: the frame's length in milliseconds; 0 or less takes 1000 / fps.
	 */
	public void WriteVideo(byte[] buf, int len, int isIFrame, long duration) {
		if (mFile == null)
			return;
		try {
			int size = 0;
			for (int[] nal : splitNalUnits(buf, len)) {
				mFile.write(int32(nal[1]));
				mFile.write(buf, nal[0], nal[1]);
				size += 4 + nal[1];
			}
			mSizes.add(size);
			mDurations.add(duration > 0 ? (int) duration : mFrameDuration);
			if (isIFrame == 1)
				mSyncSamples.add(mSizes.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The camera's audio has no track in this file; its frames are left out.
	 */
	public void WriteAudio(byte[] buf, int len, int duration) {
	}

	public void deInit() {
		if (mFile == null)
			return;
		try {
			long end = mFile.getFilePointer();
			mFile.seek(mMdatStart);
			mFile.write(int32((int) (end - mMdatStart)));
			mFile.seek(end);
			mFile.write(moov());
			mFile.close();
		} catch (IOException e) {
			e.printStackTrace();
			try { mFile.close(); } catch (IOException ignored) { }
		}
		mFile = null;
	}

	/**
	 * {offset, length} of each NAL unit after a 00 00 01 start code; a frame without start codes is
	 * one NAL unit.
	 */
	private static List<int[]> splitNalUnits(byte[] buf, int len) {
		List<int[]> nals = new ArrayList<int[]>();
		int start = -1;
		for (int i = 0; i + 2 < len; i++) {
			if (buf[i] == 0 && buf[i + 1] == 0 && buf[i + 2] == 1) {
				if (start >= 0)
					nals.add(new int[] { start, trimZeros(buf, start, i) - start });
				start = i + 3;
				i += 2;
			}
		}
		if (start < 0)
			nals.add(new int[] { 0, len });
		else if (start < len)
			nals.add(new int[] { start, len - start });
		return nals;
	}

	// the zero before a 4-byte start code belongs to the code, not to the NAL unit before it
	private static int trimZeros(byte[] buf, int start, int end) {
		while (end > start && buf[end - 1] == 0)
			end--;
		return end;
	}

	private byte[] moov() throws IOException {
		int count = mSizes.size();
		long total = 0;
		for (int d : mDurations)
			total += d;
		int duration = (int) total;
		int[] unity = { 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000 };

		ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(mvhd);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(TIMESCALE);
		out.writeInt(duration);
		out.writeInt(0x10000);
		out.writeShort(0x100);
		out.write(new byte[10]);
		for (int m : unity)
			out.writeInt(m);
		out.write(new byte[24]);
		out.writeInt(2);

		ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
		out = new DataOutputStream(tkhd);
		out.writeInt(7);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(1);
		out.writeInt(0);
		out.writeInt(duration);
		out.write(new byte[16]);
		for (int m : unity)
			out.writeInt(m);
		out.writeInt(mWidth << 16);
		out.writeInt(mHeight << 16);

		ByteArrayOutputStream mdhd = new ByteArrayOutputStream();
		out = new DataOutputStream(mdhd);
		out.write(new byte[12]);
		out.writeInt(TIMESCALE);
		out.writeInt(duration);
		out.writeShort(0x55c4);
		out.writeShort(0);

		byte[] hdlr = concat(int32(0), int32(0), "vide".getBytes(), new byte[12], "VideoHandler\0".getBytes());
		byte[] vmhd = concat(int32(1), new byte[8]);
		byte[] dinf = box("dinf", box("dref", int32(0), int32(1), box("url ", int32(1))));

		ByteArrayOutputStream avc1 = new ByteArrayOutputStream();
		out = new DataOutputStream(avc1);
		out.write(new byte[6]);
		out.writeShort(1);
		out.write(new byte[16]);
		out.writeShort(mWidth);
		out.writeShort(mHeight);
		out.writeInt(0x480000);
		out.writeInt(0x480000);
		out.writeInt(0);
		out.writeShort(1);
		out.write(new byte[32]);
		out.writeShort(0x18);
		out.writeShort(-1);
		out.write(box("avcC", new byte[] { 1, mSps[1], mSps[2], mSps[3], (byte) 0xFF, (byte) 0xE1 }, int16(mSps.length), mSps,
				new byte[] { 1 }, int16(mPps.length), mPps));

		ByteArrayOutputStream stts = new ByteArrayOutputStream();
		out = new DataOutputStream(stts);
		List<int[]> runs = new ArrayList<int[]>();
		for (int d : mDurations) {
			if (!runs.isEmpty() && runs.get(runs.size() - 1)[1] == d)
				runs.get(runs.size() - 1)[0]++;
			else
				runs.add(new int[] { 1, d });
		}
		out.writeInt(0);
		out.writeInt(runs.size());
		for (int[] run : runs) {
			out.writeInt(run[0]);
			out.writeInt(run[1]);
		}

		ByteArrayOutputStream stss = new ByteArrayOutputStream();
		out = new DataOutputStream(stss);
		out.writeInt(0);
		out.writeInt(mSyncSamples.size());
		for (int s : mSyncSamples)
			out.writeInt(s);

		ByteArrayOutputStream stsz = new ByteArrayOutputStream();
		out = new DataOutputStream(stsz);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(count);
		for (int s : mSizes)
			out.writeInt(s);

		// all frames lie in one chunk, right after the mdat header
		byte[] stsc = count == 0 ? concat(int32(0), int32(0)) : concat(int32(0), int32(1), int32(1), int32(count), int32(1));
		byte[] stco = count == 0 ? concat(int32(0), int32(0)) : concat(int32(0), int32(1), int32((int) mMdatStart + 8));

		byte[] stbl = box("stbl", box("stsd", int32(0), int32(1), box("avc1", avc1.toByteArray())), box("stts", stts.toByteArray()),
				box("stss", stss.toByteArray()), box("stsz", stsz.toByteArray()), box("stsc", stsc), box("stco", stco));
		byte[] mdia = box("mdia", box("mdhd", mdhd.toByteArray()), box("hdlr", hdlr), box("minf", box("vmhd", vmhd), dinf, stbl));
		return box("moov", box("mvhd", mvhd.toByteArray()), box("trak", box("tkhd", tkhd.toByteArray()), mdia));
	}

	private static byte[] box(String type, byte[]... parts) {
		byte[] body = concat(parts);
		return concat(int32(body.length + 8), type.getBytes(), body);
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.write(part, 0, part.length);
		return out.toByteArray();
	}

	private static byte[] int32(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	private static byte[] int16(int v) {
		return new byte[] { (byte) (v >> 8), (byte) v };
	}
}
