package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Stand-in for the P2P camera SDK's IOCtrl structures: the request payloads the screens build and
 * the records they read out of replies. All numbers are little-endian; the stand-in cameras
 * (CameraDevice) read the same layouts.
 */
public class AVIOCtrldefs {

	static ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Writes text into a NUL-padded field of len bytes, cut to len - 1. */
	static void putField(ByteBuffer b, byte[] text, int len) {
		byte[] field = new byte[len];
		if (text != null) {
			System.arraycopy(text, 0, field, 0, Math.min(text.length, len - 1));
		}
		b.put(field);
	}

	static byte[] putField(String text, int len) {
		ByteBuffer b = buffer(len);
		putField(b, text == null ? null : text.getBytes(), len);
		return b.array();
	}

	/** Reads a NUL-padded text field. */
	static String getField(byte[] data, int offset, int len) {
		int end = offset;
		while (end < offset + len && end < data.length && data[end] != 0) {
			end++;
		}
		return new String(data, offset, end - offset);
	}

	/** Requests with nothing to say carry four reserved bytes. */
	static class EmptyReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetSupportStreamReq extends EmptyReq {
	}

	public static class SMsgAVIoctrlDeviceInfoReq extends EmptyReq {
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq extends EmptyReq {
	}

	public static class SMsgAVIoctrlGetDevModelConfigReq extends EmptyReq {
	}

	public static class SMsgAVIoctrlListWifiApReq extends EmptyReq {
	}

	public static class SMsgAVIoctrlDelUserLogReq extends EmptyReq {
	}

	/** ssid[32], password[32], mode, enctype. */
	public static class SMsgAVIoctrlSetWifiReq {
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			ByteBuffer b = buffer(66);
			putField(b, ssid, 32);
			putField(b, password, 32);
			return b.put(mode).put(enctype).array();
		}
	}

	/** oldPassword[32], newPassword[32]. */
	public static class SMsgAVIoctrlSetPasswdReq {
		public static byte[] parseContent(byte[] oldPassword, byte[] newPassword) {
			ByteBuffer b = buffer(64);
			putField(b, oldPassword, 32);
			putField(b, newPassword, 32);
			return b.array();
		}
	}

	/** version[32], url[256]; null is sent as an empty field. */
	public static class SMsgUpateVersion {
		public static byte[] parseContent(String version, String url) {
			ByteBuffer b = buffer(288);
			b.put(putField(version, 32));
			b.put(putField(url, 256));
			return b.array();
		}
	}

	/** int64 start, int64 end: milliseconds of the camera's local clock. */
	public static class SMsgAVIoctrlUserLogReq {
		public static byte[] parseContent(long startTime, long endTime) {
			return buffer(16).putLong(startTime).putLong(endTime).array();
		}
	}

	/** int64 start, int64 end: epoch milliseconds. */
	public static class SMsgAVIoctrlGetAlarmListReq {
		public static byte[] parseConent(long startTime, long endTime) {
			return buffer(16).putLong(startTime).putLong(endTime).array();
		}
	}

	/** int64 start, int64 end, int32 time of the alarm as the list gave it. */
	public static class SMsgAVIoctrlGetAlarmDeleteReq {
		public static byte[] parseConent(long startTime, long endTime, int time) {
			return buffer(20).putLong(startTime).putLong(endTime).putInt(time).array();
		}
	}

	/** int32 kind: 0 motion, 1 sound, 2 all. */
	public static class SMsgAVIoctrlSetAlarmCleanReq {
		public static byte[] parseContent(int type) {
			return buffer(4).putInt(type).array();
		}
	}

	/** int32 channel, int64 start, int64 end (epoch milliseconds), event (0 all), status. */
	public static class SMsgAVIoctrlListEventReq {
		public static byte[] parseConent(int channel, long startTime, long endTime, byte event,
				byte status) {
			return buffer(22).putInt(channel).putLong(startTime).putLong(endTime).put(event)
					.put(status).array();
		}
	}

	/**
	 * Record play (794): STimeDay[8] of the recording, int32 command. The camera answers 795:
	 * int32 result (0 ok), int32 command; it sends 795 with PLAY_END when the recording is over.
	 */
	public static class SMsgAVIoctrlPlayRecord {
		public static final int PLAY_START = 0;
		public static final int PLAY_STOP = 1;
		public static final int PLAY_END = 2;

		public static byte[] parseContent(byte[] time, int command) {
			return buffer(12).put(time, 0, 8).putInt(command).array();
		}
	}

	/** One access point in the 833 list: ssid[32], mode, enctype, signal, status. */
	public static class SWifiAp {
		public byte[] ssid;
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;

		public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
			this.ssid = ssid;
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}

		public static int getTotalSize() {
			return 36;
		}
	}

	/** One recording in the 793 list: STimeDay[8], event, status, reserved[2]. */
	public static class SAvEvent {
		public static int getTotalSize() {
			return 12;
		}
	}

	/**
	 * A UTC time of day in 8 bytes: int16 year, month (1-12), day, weekday (0 Sunday), hour,
	 * minute, second.
	 */
	public static class STimeDay {
		public short year;
		public byte month;
		public byte day;
		public byte wday;
		public byte hour;
		public byte minute;
		public byte second;

		public STimeDay(byte[] data) {
			ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			year = b.getShort();
			month = b.get();
			day = b.get();
			wday = b.get();
			hour = b.get();
			minute = b.get();
			second = b.get();
		}

		/** From epoch seconds, as the alarm list gives them. */
		public STimeDay(int time) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.setTimeInMillis(time * 1000L);
			year = (short) c.get(Calendar.YEAR);
			month = (byte) (c.get(Calendar.MONTH) + 1);
			day = (byte) c.get(Calendar.DAY_OF_MONTH);
			wday = (byte) (c.get(Calendar.DAY_OF_WEEK) - 1);
			hour = (byte) c.get(Calendar.HOUR_OF_DAY);
			minute = (byte) c.get(Calendar.MINUTE);
			second = (byte) c.get(Calendar.SECOND);
		}

		public long getTimeInMillis() {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.clear();
			c.set(year, month - 1, day, hour, minute, second);
			return c.getTimeInMillis();
		}

		public String getLocalTime() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(getTimeInMillis());
		}

		public byte[] toByteArray() {
			return buffer(8).putShort(year).put(month).put(day).put(wday).put(hour).put(minute)
					.put(second).array();
		}
	}
}
