package com.decoder.util;

/**
 * Stand-in for the camera decoder library: decodes the camera stand-in's frames (start code, NAL
 * type, int16 width, int16 height, then one Y, U and V value for the whole picture) into I420
 * pixels: the Y plane, then the U and V planes at half width and height.
 */
public class DecH264 {
	private static boolean initialised;
	private static int frames;

	public static synchronized int InitDecoder() {
		initialised = true;
		frames = 0;
		return 0;
	}

	public static synchronized int UninitDecoder() {
		initialised = false;
		return 0;
	}

	/**
	 * frmNo[0] counts decoded frames; [2] and [3] get the width and height. Returns the bytes
	 * written to out, or -1 for data that is not a frame or does not fit.
	 */
	public static synchronized int DecoderNal(byte[] in, int len, int[] frmNo, byte[] out) {
		if (!initialised || len < 12 || in[0] != 0 || in[1] != 0 || in[2] != 0 || in[3] != 1) {
			return -1;
		}
		int width = (in[5] & 0xff) | (in[6] & 0xff) << 8;
		int height = (in[7] & 0xff) | (in[8] & 0xff) << 8;
		int luma = width * height;
		if (luma * 3 / 2 > out.length) {
			return -1;
		}
		java.util.Arrays.fill(out, 0, luma, in[9]);
		java.util.Arrays.fill(out, luma, luma + luma / 4, in[10]);
		java.util.Arrays.fill(out, luma + luma / 4, luma * 3 / 2, in[11]);
		frmNo[0] = ++frames;
		frmNo[2] = width;
		frmNo[3] = height;
		return luma * 3 / 2;
	}
}
