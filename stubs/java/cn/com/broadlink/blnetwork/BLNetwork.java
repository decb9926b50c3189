/*
 * Stand-in for the Broadlink SDK's BLNetwork (not the real SDK): Broadlink ACs "on the LAN" read
 * from stubs/data/broadlink_devices.json (system property blnetwork.devices), each keeping its
 * name, lock, reachability and AC state, and answering the JSON requests of
 * com.ralsadex.aircondition.net.BLNetworkParser from that state. Frames are those of
 * stubs/jni/BLTclAcParse.c: 0xBB, kind (1 AC, 2 air sensor, 3 plug), command (1 query, 2 set,
 * 0x81 answer), 0, payload length, payload, sum of all previous bytes. Tests read a device with
 * getDevice(mac) and start over from the file with reload(). A waiting device also joins through
 * the one-key config of com.ralsadex.cloudhome.wifi.RouterSet (UDP port 10076).
 */
package cn.com.broadlink.blnetwork;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BLNetwork {

	/** A stand-in Broadlink AC. */
	public static class Device {
		public String mac;
		public String name;
		public String type = "14";
		public int lock;
		public int password;
		public String key;
		public int id;
		public int subdevice;
		/** LOCAL, REMOTE or OFFLINE. */
		public String status = "LOCAL";
		/** False while the device waits for an easy config to join the LAN's Wi-Fi. */
		public boolean joined = true;
		public int version;
		/** The AC state as it travels in frames, by TCLInfo field name (error as error0..7). */
		public Map<String, Integer> ac = new HashMap<String, Integer>();
		/** The air sensor, by AirQualityInfo field name; null without one. */
		public Map<String, Integer> airQuality;
		/** The plug: versionHight8, versionLow8, energy (kWh), voltage, current, power; null without one. */
		public Map<String, Double> electric;

		boolean reachable() {
			return joined && ("LOCAL".equals(status) || "REMOTE".equals(status));
		}
	}

	private static class Lan {
		String ssid;
		String password;
		List<Device> devices;
	}

	/** Fields of the AC frame: the set frame carries CONTROL, the answer CONTROL, REPORT and error. */
	static final List<String> CONTROL = new ArrayList<String>(Arrays.asList("power", "mode", "wind", "temp",
			"celsiusHalf", "fahrenheit", "tempUit", "updownPan", "leftRightPan", "updownPanType", "leftRightPanType",
			"health", "econemy", "powerful", "electricalHeating", "mouldProof", "fun3D", "humanSensetivefun",
			"humanSensetiveSwitch", "sleepMode", "soundRemind", "buzzing", "digitalShow", "config", "reset",
			"normalTimerSwitchFlag", "normalTimerOn", "normalTimerOnHour", "normalTimerOnMin", "normalTimerOff",
			"normalTimerOffHour", "normalTimerOffMin"));
	static final List<String> REPORT = Arrays.asList("isNewDevice", "isAirQualityCheck", "isElectricCheck",
			"isAirFlowSelection", "isSoundBroadcast", "cameraType", "commodityInspection", "humidityInspection",
			"cleanInspection", "apHint", "ppHint", "saHint", "high8", "high2");
	/** Fields of the air sensor's answer, then error; the ...Num ones take two bytes, high first. */
	static final List<String> AIR_QUALITY = Arrays.asList("versionHight8", "versionLow8", "sensor_temp",
			"sensor_co2", "sensor_cascophen", "sensor_pm", "sensor_tvoc", "sensor_voc", "co2Num", "cascophenNum",
			"pmNum", "tvocQualityNum", "tvocVolumeNum", "vocNum", "humidityNum", "pm_flag", "tvoc_flag");

	static {
		for (String prefix : new String[] { "sleepTemp", "sleepFahrenheit", "sleepCelsiusFahrenheitSwitch" }) {
			for (int i = 1; i <= 10; i++) {
				CONTROL.add(prefix + i);
			}
		}
		for (int i = 1; i <= 7; i++) {
			for (String prefix : new String[] { "on", "onHour", "onMin", "off", "offHour", "offMin" }) {
				CONTROL.add(prefix + i);
			}
		}
	}

	private static final Object LOCK = new Object();
	private static BLNetwork mInstance;
	private static Lan mLan;
	private static final Set<String> mAdded = new HashSet<String>();
	private static boolean mConfigCancelled;
	private static boolean mListening;

	private BLNetwork() {
	}

	public static synchronized BLNetwork getInstanceBLNetwork(Context context) {
		if (mInstance == null) {
			mInstance = new BLNetwork();
		}
		return mInstance;
	}

	/** Reads the data file again: every device back to its stored state, none added to the SDK. */
	public static void reload() {
		synchronized (LOCK) {
			try {
				Reader in = new FileReader(System.getProperty("blnetwork.devices", "stubs/data/broadlink_devices.json"));
				mLan = new Gson().fromJson(in, Lan.class);
				in.close();
			} catch (Exception e) {
				throw new IllegalStateException("Broadlink stand-in data file not readable", e);
			}
			mAdded.clear();
			if (!mListening) {
				mListening = true;
				listenForOneKeyConfig();
			}
		}
	}

	private static Lan lan() {
		if (mLan == null) {
			reload();
		}
		return mLan;
	}

	public static Device getDevice(String mac) {
		synchronized (LOCK) {
			for (Device device : lan().devices) {
				if (device.mac.equalsIgnoreCase(mac)) {
					return device;
				}
			}
			return null;
		}
	}

	/** Whether the app has added the device to the SDK (device_add, not yet device_delete). */
	public static boolean isAdded(String mac) {
		synchronized (LOCK) {
			return mAdded.contains(mac.toLowerCase());
		}
	}

	public String requestDispatch(String request) {
		JsonObject json = JsonParser.parseString(request).getAsJsonObject();
		String command = json.get("command").getAsString();
		if ("easyconfig".equals(command)) {
			return easyConfig(json.get("ssid").getAsString(), json.get("password").getAsString());
		}
		synchronized (LOCK) {
			JsonObject reply = reply(0, "success");
			if ("network_init".equals(command)) {
				return reply.toString();
			} else if ("probe_list".equals(command)) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (Device d : lan().devices) {
					if (d.joined && "LOCAL".equals(d.status)) {
						JsonObject item = new JsonObject();
						item.addProperty("mac", d.mac);
						item.addProperty("name", d.name);
						item.addProperty("type", d.type);
						item.addProperty("lock", d.lock);
						item.addProperty("password", d.password);
						item.addProperty("key", d.key);
						item.addProperty("id", d.id);
						item.addProperty("subdevice", d.subdevice);
						list.add(item);
					}
				}
				reply.add("list", new Gson().toJsonTree(list));
				return reply.toString();
			} else if ("cancel_easyconfig".equals(command)) {
				mConfigCancelled = true;
				return reply.toString();
			}
			String mac = json.get("mac").getAsString();
			Device device = getDevice(mac);
			if ("device_add".equals(command) || "device_delete".equals(command)) {
				if ("device_add".equals(command)) {
					mAdded.add(mac.toLowerCase());
				} else {
					mAdded.remove(mac.toLowerCase());
				}
				return reply.toString();
			} else if ("device_state".equals(command)) {
				reply.addProperty("status", device != null && device.joined ? device.status : "OFFLINE");
				return reply.toString();
			}
			if (device == null || !device.joined) {
				return reply(-2, "no such device").toString();
			} else if (!device.reachable()) {
				return reply(-3, "device offline").toString();
			}
			if ("device_update".equals(command)) {
				device.name = json.get("name").getAsString();
				device.lock = json.get("lock").getAsInt();
			} else if ("device_version".equals(command)) {
				reply.addProperty("version", device.version);
			} else if ("device_upgrade".equals(command)) {
				return upgrade(device, json.get("url").getAsString()).toString();
			} else if ("passthrough".equals(command)) {
				byte[] answer = answer(device, fromHex(json.get("data").getAsString()));
				if (answer == null) {
					return reply(-4, "frame not understood").toString();
				}
				reply.addProperty("data", toHex(answer));
			} else {
				return reply(-4, "unknown command").toString();
			}
			return reply.toString();
		}
	}

	private static JsonObject reply(int code, String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("msg", msg);
		return reply;
	}

	/**
	 * Sends the Wi-Fi name and password for blnetwork.configMillis (30 s): a waiting device near
	 * the LAN whose Wi-Fi they open joins it (0); else 1 at the end, -1 on cancel_easyconfig.
	 */
	private String easyConfig(String ssid, String password) {
		long end = System.currentTimeMillis() + Long.getLong("blnetwork.configMillis", 30000);
		synchronized (LOCK) {
			mConfigCancelled = false;
		}
		while (System.currentTimeMillis() < end) {
			synchronized (LOCK) {
				if (mConfigCancelled) {
					return reply(-1, "cancelled").toString();
				}
				Device joined = join(ssid, password);
				if (joined != null) {
					JsonObject reply = reply(0, "success");
					reply.addProperty("mac", joined.mac);
					return reply.toString();
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		return reply(1, "no device answered").toString();
	}

	/** A waiting device joins the LAN when given its Wi-Fi name and password; null if none does. */
	private static Device join(String ssid, String password) {
		synchronized (LOCK) {
			if (ssid.equals(lan().ssid) && password.equals(lan().password)) {
				for (Device d : lan().devices) {
					if (!d.joined) {
						d.joined = true;
						return d;
					}
				}
			}
			return null;
		}
	}

	/**
	 * The devices' side of the one-key config (RouterSet): on UDP port 10076 they hear
	 * "ssid=...\npwd=..." (UTF-8), and one that joins answers with its MAC.
	 */
	private static void listenForOneKeyConfig() {
		Thread listener = new Thread("BLNetwork one-key config") {
			@Override
			public void run() {
				try (DatagramSocket socket = new DatagramSocket(10076)) {
					byte[] buf = new byte[512];
					while (true) {
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						socket.receive(packet);
						String[] lines = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8).split("\n");
						if (lines.length == 2 && lines[0].startsWith("ssid=") && lines[1].startsWith("pwd=")) {
							Device joined = BLNetwork.join(lines[0].substring(5), lines[1].substring(4));
							if (joined != null) {
								byte[] mac = joined.mac.getBytes(StandardCharsets.UTF_8);
								socket.send(new DatagramPacket(mac, mac.length, packet.getSocketAddress()));
							}
						}
					}
				} catch (Exception e) {
					// the port is taken: another listener of this JVM hears the config
				}
			}
		};
		listener.setDaemon(true);
		listener.start();
	}

	/** The device fetches the image itself; its version is the number the file name ends with. */
	private static JsonObject upgrade(Device device, String url) {
		Matcher m = Pattern.compile("(\\d+)\\.bin$").matcher(url);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			int status = conn.getResponseCode();
			conn.disconnect();
			if (status != HttpURLConnection.HTTP_OK) {
				return reply(-5, "firmware download failed");
			}
		} catch (Exception e) {
			return reply(-5, "firmware download failed");
		}
		if (!m.find()) {
			return reply(-4, "not a firmware image");
		}
		device.version = Integer.parseInt(m.group(1));
		return reply(0, "success");
	}

	/** The device's answer to a frame, or null for a frame it does not understand. */
	private static byte[] answer(Device device, byte[] frame) {
		int n = frame.length - 6;
		if (n < 0 || (frame[0] & 0xFF) != 0xBB || (frame[4] & 0xFF) != n || frame[frame.length - 1] != sum(frame, frame.length - 1)) {
			return null;
		}
		int kind = frame[1];
		int command = frame[2];
		List<Integer> payload = new ArrayList<Integer>();
		if (kind == 1 && command == 2 && n == CONTROL.size()) {
			boolean timer = frame[5 + CONTROL.indexOf("normalTimerSwitchFlag")] == 1;
			for (int i = 0; i < n; i++) {
				String name = CONTROL.get(i);
				if (!name.equals("normalTimerSwitchFlag") && (timer || !name.startsWith("normalTimer"))) {
					device.ac.put(name, frame[5 + i] & 0xFF);
				}
			}
			command = 1;
		}
		if (kind == 1 && command == 1) {
			pack(payload, device.ac, CONTROL);
			pack(payload, device.ac, REPORT);
		} else if (kind == 2 && command == 1 && device.airQuality != null) {
			pack(payload, device.airQuality, AIR_QUALITY);
		} else if (kind == 3 && command == 1 && device.electric != null) {
			Map<String, Double> e = device.electric;
			payload.add(e.get("versionHight8").intValue());
			payload.add(e.get("versionLow8").intValue());
			payload.add(0);
			bcd(payload, e.get("energy") * 100, 4);
			bcd(payload, e.get("voltage"), 2);
			bcd(payload, e.get("current") * 100, 2);
			bcd(payload, e.get("power") * 10000, 4);
		} else {
			return null;
		}
		if (kind != 3) {
			for (int i = 0; i < 8; i++) {
				Integer v = (kind == 1 ? device.ac : device.airQuality).get("error" + i);
				payload.add(v == null ? 0 : v);
			}
		}
		byte[] out = new byte[payload.size() + 6];
		out[0] = (byte) 0xBB;
		out[1] = (byte) kind;
		out[2] = (byte) 0x81;
		out[4] = (byte) payload.size();
		for (int i = 0; i < payload.size(); i++) {
			out[5 + i] = (byte) (int) payload.get(i);
		}
		out[out.length - 1] = sum(out, out.length - 1);
		return out;
	}

	private static void pack(List<Integer> payload, Map<String, Integer> values, List<String> names) {
		for (String name : names) {
			Integer v = values.get(name);
			int value = v == null ? 0 : v;
			if (name.endsWith("Num")) {
				payload.add(value >> 8 & 0xFF);
			}
			payload.add(value & 0xFF);
		}
	}

	/** Two decimal digits a byte, low byte first. */
	private static void bcd(List<Integer> payload, double value, int bytes) {
		long v = Math.round(value);
		for (int i = 0; i < bytes; i++, v /= 100) {
			payload.add((int) (v % 100 / 10 << 4 | v % 10));
		}
	}

	private static byte sum(byte[] b, int length) {
		int s = 0;
		for (int i = 0; i < length; i++) {
			s += b[i] & 0xFF;
		}
		return (byte) s;
	}

	private static byte[] fromHex(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xFF));
		}
		return sb.toString();
	}
}
