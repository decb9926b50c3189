package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import android.graphics.Color;

/**
 * Stand-in cameras for the P2P camera SDK stand-in: plain devices whose state is read from
 * stubs/data/cameras.json (system property camera.data overrides the path). They answer LAN
 * search, open sessions, check the view password, answer IOCtrl requests from their state and
 * change it on set requests, and send solid frames of their colour, or of the recording they play
 * until it ends or is stopped. State is per process; tests read it with get(uid) and start again
 * from the file with reload(). Times in the file are minutes before the load.
 */
public class CameraDevice {
	/** The stand-in's coded frame: start code, NAL type, int16 width, int16 height, Y, U, V. */
	static final int FRAME_SIZE = 12;

	public static class Network {
		public String ssid;
		public int mode;
		public int enctype;
		public int signal;
	}

	/** An alarm (time in epoch seconds, type 1 motion, 3 IO, 18 sound) or a recording. */
	public static class Event {
		public int type;
		public long time;
		public int seconds;
		public int color;
	}

	/** A recording a session plays, the channel that asked for it, and when it ends. */
	private static class Playback {
		Event recording;
		int channel;
		long end;

		Playback(Event recording, int channel) {
			this.recording = recording;
			this.channel = channel;
			end = System.currentTimeMillis() + recording.seconds * 1000L;
		}
	}

	public static class LogEntry {
		public String ip;
		public int state;
		public long time;
	}

	private static Map<String, CameraDevice> devices = new LinkedHashMap<String, CameraDevice>();
	private static Map<Integer, String> sessions = new HashMap<Integer, String>();
	private static Map<Integer, Playback> playing = new HashMap<Integer, Playback>();
	private static int nextSession = 0;
	private static String lanSsid;
	private static String lanPassword;

	public String uid;
	public String password;
	public String name;
	public String ip;
	public int port;
	public boolean lan;
	public boolean online;
	public String model;
	public String vendor;
	public String version;
	public int storageTotal;
	public int storageFree;
	public int wifiMode;
	public String wifiSsid;
	public String wifiPassword;
	public List<Network> networks = new ArrayList<Network>();
	public List<Event> events = new ArrayList<Event>();
	public List<Event> recordings = new ArrayList<Event>();
	public List<LogEntry> userLog = new ArrayList<LogEntry>();
	public int width;
	public int height;
	public int color;

	static {
		reload();
	}

	public static synchronized CameraDevice get(String uid) {
		return devices.get(uid);
	}

	public static synchronized void reload() {
		try {
			byte[] text = Files.readAllBytes(Paths.get(System.getProperty("camera.data",
					"stubs/data/cameras.json")));
			JSONObject data = new JSONObject(new String(text, "UTF-8"));
			JSONArray cameras = data.getJSONArray("cameras");
			lanSsid = data.getString("ssid");
			lanPassword = data.getString("password");
			long now = System.currentTimeMillis();
			devices.clear();
			playing.clear();
			for (int i = 0; i < cameras.length(); i++) {
				CameraDevice d = new CameraDevice(cameras.getJSONObject(i), now);
				devices.put(d.uid, d);
			}
		} catch (Exception e) {
			throw new IllegalStateException("camera stand-in data", e);
		}
	}

	private CameraDevice(JSONObject o, long now) throws Exception {
		uid = o.getString("uid");
		password = o.getString("password");
		name = o.getString("name");
		ip = o.getString("ip");
		port = o.getInt("port");
		lan = o.getBoolean("lan");
		online = o.getBoolean("online");
		model = o.getString("model");
		vendor = o.getString("vendor");
		version = o.getString("version");
		storageTotal = o.getInt("storageTotal");
		storageFree = o.getInt("storageFree");
		wifiMode = o.getInt("wifiMode");
		wifiSsid = o.getString("wifi");
		wifiPassword = o.getString("wifiPassword");
		width = o.getInt("width");
		height = o.getInt("height");
		color = Color.parseColor(o.getString("color"));
		JSONArray a = o.getJSONArray("networks");
		for (int i = 0; i < a.length(); i++) {
			Network n = new Network();
			n.ssid = a.getJSONObject(i).getString("ssid");
			n.mode = a.getJSONObject(i).getInt("mode");
			n.enctype = a.getJSONObject(i).getInt("enctype");
			n.signal = a.getJSONObject(i).getInt("signal");
			networks.add(n);
		}
		readEvents(o.getJSONArray("events"), events, now);
		readEvents(o.getJSONArray("recordings"), recordings, now);
		a = o.getJSONArray("userLog");
		for (int i = 0; i < a.length(); i++) {
			LogEntry l = new LogEntry();
			l.ip = a.getJSONObject(i).getString("ip");
			l.state = a.getJSONObject(i).getInt("state");
			l.time = now - a.getJSONObject(i).getInt("minutesAgo") * 60000L;
			userLog.add(l);
		}
	}

	private static void readEvents(JSONArray a, List<Event> into, long now) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Event e = new Event();
			e.type = o.getInt("type");
			// whole seconds, as the camera lists them
			e.time = (now - o.getInt("minutesAgo") * 60000L) / 1000;
			e.seconds = o.optInt("seconds");
			e.color = o.has("color") ? Color.parseColor(o.getString("color")) : 0;
			into.add(e);
		}
	}

	static synchronized List<st_LanSearchInfo> searchLan() {
		List<st_LanSearchInfo> found = new ArrayList<st_LanSearchInfo>();
		for (CameraDevice d : devices.values()) {
			if (d.lan && d.online) {
				found.add(new st_LanSearchInfo(d.uid, d.ip, d.port));
			}
		}
		return found;
	}

	/**
	 * A camera waiting for Wi-Fi (none set) joins the LAN when the smart connection sends the
	 * LAN's network name and password.
	 */
	public static synchronized void hearSmartConnection(String ssid, String password) {
		if (!ssid.equals(lanSsid) || !password.equals(lanPassword)) {
			return;
		}
		for (CameraDevice d : devices.values()) {
			if (d.wifiSsid.isEmpty()) {
				d.wifiSsid = ssid;
				d.wifiPassword = password;
				d.lan = true;
				d.online = true;
			}
		}
	}

	/** A session id, or -1 for a UID no camera has, -2 for a camera that is offline. */
	static synchronized int openSession(String uid) {
		CameraDevice d = devices.get(uid);
		if (d == null) {
			return -1;
		}
		if (!d.online) {
			return -2;
		}
		sessions.put(nextSession, uid);
		return nextSession++;
	}

	static synchronized void closeSession(int sid) {
		sessions.remove(sid);
		playing.remove(sid);
	}

	static synchronized CameraDevice bySession(int sid) {
		String uid = sessions.get(sid);
		return uid == null ? null : devices.get(uid);
	}

	/** The next coded frame of the session: the camera's colour, or the recording it plays. */
	static synchronized byte[] frame(int sid, boolean iFrame) {
		CameraDevice d = bySession(sid);
		if (d == null || !d.online) {
			return null;
		}
		int c = d.color;
		Playback p = playing.get(sid);
		if (p != null && p.end > System.currentTimeMillis()) {
			c = p.recording.color;
		}
		int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
		return AVIOCtrldefs.buffer(FRAME_SIZE).putInt(0x01000000).put((byte) (iFrame ? 0x65 : 0x41))
				.putShort((short) d.width).putShort((short) d.height)
				.put((byte) ((299 * r + 587 * g + 114 * b) / 1000))
				.put((byte) ((-169 * r - 331 * g + 500 * b) / 1000 + 128))
				.put((byte) ((500 * r - 419 * g - 81 * b) / 1000 + 128)).array();
	}

	/** Answers one IOCtrl request of a session through the camera's listeners. */
	static void ioctrl(Camera camera, int sid, int ch, int type, byte[] data) {
		List<Object[]> out = new ArrayList<Object[]>();
		synchronized (CameraDevice.class) {
			CameraDevice d = bySession(sid);
			if (d != null) {
				d.answer(out, sid, ch, type, ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
			}
		}
		for (Object[] reply : out) {
			camera.receiveIOCtrl(ch, (Integer) reply[0], (byte[]) reply[1]);
		}
	}

	/** Changes the state as the request asks and adds the replies, {type, payload}, to out. */
	private void answer(List<Object[]> out, int sid, int ch, int type, ByteBuffer req) {
		byte[] data = req.array();
		switch (type) {
		case 800: // set password: old[32], new[32]
			boolean right = password.equals(AVIOCtrldefs.getField(data, 0, 32));
			if (right) {
				password = AVIOCtrldefs.getField(data, 32, 32);
			}
			out.add(new Object[] { 801, result(right) });
			break;
		case 816: // device info: model[16], vendor[16], version[16], total MB, free MB
			out.add(new Object[] { 817, AVIOCtrldefs.buffer(56).put(AVIOCtrldefs.putField(model, 16))
					.put(AVIOCtrldefs.putField(vendor, 16)).put(AVIOCtrldefs.putField(version, 16))
					.putInt(storageTotal).putInt(storageFree).array() });
			break;
		case 832: // the networks the camera sees; status 1 for the one it uses
			ByteBuffer list = AVIOCtrldefs.buffer(4 + networks.size() * AVIOCtrldefs.SWifiAp.getTotalSize());
			list.putInt(networks.size());
			for (Network n : networks) {
				list.put(AVIOCtrldefs.putField(n.ssid, 32)).put((byte) n.mode).put((byte) n.enctype)
						.put((byte) n.signal).put((byte) (n.ssid.equals(wifiSsid) ? 1 : 0));
			}
			out.add(new Object[] { 833, list.array() });
			break;
		case 834: // set Wi-Fi: ssid[32], password[32], mode, enctype
			Network chosen = network(AVIOCtrldefs.getField(data, 0, 32));
			if (chosen != null) {
				wifiSsid = chosen.ssid;
				wifiPassword = AVIOCtrldefs.getField(data, 32, 32);
			}
			out.add(new Object[] { 835, result(chosen != null) });
			break;
		case 836: // the network in use: ssid[32], password[32], mode, enctype
			Network used = network(wifiSsid);
			out.add(new Object[] { 837, AVIOCtrldefs.buffer(66).put(AVIOCtrldefs.putField(wifiSsid, 32))
					.put(AVIOCtrldefs.putField(wifiPassword, 32)).put((byte) wifiMode)
					.put((byte) (used == null ? 0 : used.enctype)).array() });
			break;
		case 792: { // recordings of a time range, event 0 for all
			req.getInt();
			long start = req.getLong() / 1000, end = req.getLong() / 1000;
			int event = req.get();
			List<byte[]> records = new ArrayList<byte[]>();
			for (Event e : recordings) {
				if (e.time >= start && e.time <= end && (event == 0 || event == e.type)) {
					records.add(AVIOCtrldefs.buffer(AVIOCtrldefs.SAvEvent.getTotalSize())
							.put(new AVIOCtrldefs.STimeDay((int) e.time).toByteArray()).put((byte) e.type)
							.array());
				}
			}
			sendList(out, 793, 12, 9, records);
			break;
		}
		case 794: { // play the recording of this time, or stop playing
			int command = req.getInt(8);
			Event p = recording(data);
			boolean done = playing.remove(sid) != null;
			if (command == AVIOCtrldefs.SMsgAVIoctrlPlayRecord.PLAY_START) {
				done = p != null;
				if (done) {
					playing.put(sid, new Playback(p, ch));
				}
			}
			out.add(new Object[] { 795, played(done, command) });
			break;
		}
		case 262282: // delete the recording of this time
			Event r = recording(data);
			recordings.remove(r);
			out.add(new Object[] { 262283, result(r != null) });
			break;
		case 262193: { // alarms of a time range
			long start = req.getLong() / 1000, end = req.getLong() / 1000;
			List<byte[]> records = new ArrayList<byte[]>();
			for (Event e : events) {
				if (e.time >= start && e.time <= end) {
					records.add(AVIOCtrldefs.buffer(8).putInt((int) e.time).putInt(e.type).array());
				}
			}
			sendList(out, 262194, 8, 5, records);
			break;
		}
		case 327701: { // delete the alarm of this time
			req.getLong();
			req.getLong();
			int time = req.getInt();
			boolean found = false;
			for (Iterator<Event> i = events.iterator(); i.hasNext();) {
				if (i.next().time == time) {
					i.remove();
					found = true;
				}
			}
			out.add(new Object[] { 327702, result(found) });
			break;
		}
		case 327703: // clear alarms of a kind
		case 262280:
			int kind = req.getInt();
			for (Iterator<Event> i = events.iterator(); i.hasNext();) {
				int t = i.next().type;
				if (kind == 2 || (kind == 0 && t == 1) || (kind == 1 && t == 18)) {
					i.remove();
				}
			}
			if (type == 327703) {
				out.add(new Object[] { 327704, result(true) });
			}
			break;
		case 262284: { // user log of a range of the camera's local clock
			long start = local(req.getLong()), end = local(req.getLong());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			List<byte[]> records = new ArrayList<byte[]>();
			for (LogEntry l : userLog) {
				if (l.time >= start && l.time <= end) {
					records.add(AVIOCtrldefs.buffer(44).put(AVIOCtrldefs.putField(l.ip, 20)).putInt(l.state)
							.put(AVIOCtrldefs.putField(format.format(l.time), 20)).array());
				}
			}
			sendList(out, 262285, 8, 5, records);
			break;
		}
		case 262286: // user log delete (4 bytes) or firmware update (version[32], url[256])
			boolean done = true;
			if (data.length == 4) {
				userLog.clear();
			} else {
				String newVersion = AVIOCtrldefs.getField(data, 0, 32);
				done = newVersion.length() > 0 && AVIOCtrldefs.getField(data, 32, 256).length() > 0;
				if (done) {
					version = newVersion;
				}
			}
			out.add(new Object[] { 262287, result(done) });
			break;
		}
	}

	private static byte[] result(boolean ok) {
		return AVIOCtrldefs.buffer(4).putInt(ok ? 0 : -1).array();
	}

	private static byte[] played(boolean ok, int command) {
		return AVIOCtrldefs.buffer(8).putInt(ok ? 0 : -1).putInt(command).array();
	}

	/** Ends the session's playback once its recording is over, telling the channel that asked. */
	static void endPlayback(Camera camera, int sid) {
		Playback p;
		synchronized (CameraDevice.class) {
			p = playing.get(sid);
			if (p == null || p.end > System.currentTimeMillis()) {
				return;
			}
			playing.remove(sid);
		}
		camera.receiveIOCtrl(p.channel, 795, played(true, AVIOCtrldefs.SMsgAVIoctrlPlayRecord.PLAY_END));
	}

	private Network network(String ssid) {
		for (Network n : networks) {
			if (n.ssid.equals(ssid)) {
				return n;
			}
		}
		return null;
	}

	private Event recording(byte[] timeDay) {
		long time = new AVIOCtrldefs.STimeDay(timeDay).getTimeInMillis() / 1000;
		for (Event e : recordings) {
			if (e.time == time) {
				return e;
			}
		}
		return null;
	}

	/** Local wall-clock milliseconds, as the user log requests give them, to epoch ones. */
	private static long local(long ms) {
		return ms - TimeZone.getDefault().getOffset(ms);
	}

	/**
	 * Sends records in replies of at most 20: int32 total, then at flag - 1 the packet index, at
	 * flag the end flag, at flag + 1 the count, records from head.
	 */
	private static void sendList(List<Object[]> out, int type, int head, int flag, List<byte[]> records) {
		int packet = 0;
		do {
			List<byte[]> part = records.subList(packet * 20, Math.min(records.size(), packet * 20 + 20));
			int size = records.isEmpty() ? 0 : records.get(0).length;
			ByteBuffer b = AVIOCtrldefs.buffer(head + part.size() * size).putInt(records.size());
			b.put(flag - 1, (byte) packet);
			b.put(flag, (byte) ((packet + 1) * 20 >= records.size() ? 1 : 0));
			b.put(flag + 1, (byte) part.size());
			b.position(head);
			for (byte[] r : part) {
				b.put(r);
			}
			out.add(new Object[] { type, b.array() });
			packet++;
		} while (packet * 20 < records.size());
	}
}
