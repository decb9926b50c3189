package com.decoder.util;

/**
 * Stand-in for the camera decoder library's MPEG-4 decoder. The camera stand-in sends H.264 only,
 * so the app never opens this decoder; it only releases it.
 */
public class DecMpeg4 {

	public static int UninitDecoder() {
		return 0;
	}
}
