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

	private static JsonObject command(String command) {
		JsonObject json = new JsonObject();
		json.addProperty("command", command);
		return json;
	}

	private static String command(String command, String mac) {
		JsonObject json = command(command);
		json.addProperty("mac", mac);
		return json.toString();
	}

	public static String init() {
		return command("network_init").toString();
	}

	/**
	 * Answered with "list": the devices found on the LAN, as ScanDevice.
	 */
	public static String listUpdateDevice() {
		return command("probe_list").toString();
	}

	public static String addDevice(ScanDevice device) {
		JsonObject json = new Gson().toJsonTree(device).getAsJsonObject();
		json.addProperty("command", "device_add");
		return json.toString();
	}

	public static String deleteDevice(String mac) {
		return command("device_delete", mac);
	}

	public static String updateDevice(String mac, String name, int lock) {
		JsonObject json = command("device_update");
		json.addProperty("mac", mac);
		json.addProperty("name", name);
		json.addProperty("lock", lock);
		return json.toString();
	}

	/**
	 * Answered with "status": LOCAL, REMOTE or OFFLINE.
	 */
	public static String getDeviceState(String mac) {
		return command("device_state", mac);
	}

	/**
	 * Passes a frame to the device; the reply's "data" is the frame it answered.
	 */
	public static String setData(ManageDevice device, byte[] data) {
		JsonObject json = command("passthrough");
		json.addProperty("mac", device.getDeviceMac());
		json.addProperty("data", CommonUnit.toHexString(data));
		return json.toString();
	}

	/**
	 * Answered with "version".
	 */
	public static String getFirmwareVersion(String mac) {
		return command("device_version", mac);
	}

	public static String updateFirmware(String mac, String url) {
		JsonObject json = command("device_upgrade");
		json.addProperty("mac", mac);
		json.addProperty("url", url);
		return json.toString();
	}

	/**
	 * Blocks until a device joins (code 0), the config ends without one (1) or is cancelled (-1).
	 */
	public static String easyConfig(String ssid, String password, String gateway) {
		JsonObject json = command("easyconfig");
		json.addProperty("ssid", ssid);
		json.addProperty("password", password);
		json.addProperty("gatewayaddr", gateway);
		return json.toString();
	}

	public static String cancelConfig() {
		return command("cancel_easyconfig").toString();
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
