package com.ralsadex.aircondition.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.net.data.ByteResult;
import com.ralsadex.aircondition.net.data.ScanDevice;

/**
 * The JSON requests for BLNetwork.requestDispatch and the reading of its replies. Every
 * request names its "command"; every reply has "code" (0 = ok) and "msg". Frames travel as
 * lower-case hex in "data".
 */
public class BLNetworkParser {

	private static final Gson GSON = new Gson();

	/**
	 * {"command": command, key: value, ...} from the key and value pairs.
	 */
	private static String request(String command, Object... pairs) {
		JsonObject json = new JsonObject();
		json.addProperty("command", command);
		for (int i = 0; i < pairs.length; i += 2) {
			json.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
		}
		return json.toString();
	}

	public static String init() {
		return request("network_init");
	}

	/**
	 * Answered with "list": the devices found on the LAN, as ScanDevice.
	 */
	public static String listUpdateDevice() {
		return request("probe_list");
	}

	public static String addDevice(ScanDevice device) {
		JsonObject json = GSON.toJsonTree(device).getAsJsonObject();
		json.addProperty("command", "device_add");
		return json.toString();
	}

	public static String deleteDevice(String mac) {
		return request("device_delete", "mac", mac);
	}

	public static String updateDevice(String mac, String name, int lock) {
		return request("device_update", "mac", mac, "name", name, "lock", lock);
	}

	/**
	 * Answered with "status": LOCAL, REMOTE or OFFLINE.
	 */
	public static String getDeviceState(String mac) {
		return request("device_state", "mac", mac);
	}

	/**
	 * Passes a frame to the device; the reply's "data" is the frame it answered.
	 */
	public static String setData(ManageDevice device, byte[] data) {
		return request("passthrough", "mac", device.getDeviceMac(), "data", CommonUnit.toHexString(data));
	}

	/**
	 * Answered with "version".
	 */
	public static String getFirmwareVersion(String mac) {
		return request("device_version", "mac", mac);
	}

	public static String updateFirmware(String mac, String url) {
		return request("device_upgrade", "mac", mac, "url", url);
	}

	/**
	 * Blocks until a device joins (code 0), the config ends without one (1) or is cancelled (-1).
	 */
	public static String easyConfig(String ssid, String password, String gateway) {
		return request("easyconfig", "ssid", ssid, "password", password, "gatewayaddr", gateway);
	}

	public static String cancelConfig() {
		return request("cancel_easyconfig");
	}

	private static JsonObject parse(String reply) {
		try {
			return JsonParser.parseString(reply).getAsJsonObject();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * The reply's code, or -4 when the reply cannot be read.
	 */
	public static int getResultCode(String reply) {
		JsonObject json = parse(reply);
		return json == null || !json.has("code") ? -4 : json.get("code").getAsInt();
	}

	/**
	 * A string field of the reply, or null.
	 */
	public static String getStringParam(String key, String reply) {
		JsonObject json = parse(reply);
		JsonElement value = json == null ? null : json.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	/**
	 * The code and the answered frame (null when the reply has none); null when the reply cannot
	 * be read.
	 */
	public static ByteResult getByteResult(String reply) {
		JsonObject json = parse(reply);
		if (json == null || !json.has("code")) {
			return null;
		}
		String hex = json.has("data") ? json.get("data").getAsString() : null;
		byte[] data = null;
		if (hex != null) {
			data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
		}
		return new ByteResult(json.get("code").getAsInt(), data);
	}

	/**
	 * The same, for a reply of this device: the reply carries no device wrapping, so it reads as
	 * getByteResult(reply).
	 */
	public static ByteResult getByteResult(ManageDevice device, String reply) {
		return getByteResult(reply);
	}
}
