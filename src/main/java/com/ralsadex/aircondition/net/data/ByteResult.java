package com.ralsadex.aircondition.net.data;

/**
 * A Broadlink reply read by BLNetworkParser.getByteResult: its code (0 = ok) and, for a data
 * pass-through, the frame the device answered (null otherwise).
 */
public class ByteResult {
	private int code;
	private byte[] data;

	public ByteResult(int code, byte[] data) {
		this.code = code;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public byte[] getData() {
		return data;
	}
}
