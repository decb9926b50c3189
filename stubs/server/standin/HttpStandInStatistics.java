package standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Electricity statistics of the HTTP stand-in (not the real service), on the hosts the popups
 * name (port 9090): the devices and their cumulative meter readings, from stubs/data/electricity.txt.
 * Every call takes device_id (the mac without colons), timestart and timeend ("yyyy-MM-dd HH:mm:ss",
 * month and day may be unpadded) and unit, and answers {"code":"200","list":[{"dtval","dval"}]}:
 * <ul>
 * <li>/history/status: each reading in the range, dtval its time, dval the device's status frame
 * (base64, the meter at bytes 8-11, voltage 12-13, current 14-15, power 16-19, two BCD digits a
 * byte, lowest first);</li>
 * <li>/statistics/status: the use of the range in kWh, one entry per month (unit year, dtval
 * "yyyy-MM") or per day (unit month, dtval "yyyy-MM-dd") of the range, "--" where nothing was
 * counted;</li>
 * <li>/v1/statistics/status, unit year: one entry per year that has use (dtval "yyyy").</li>
 * </ul>
 * A day's use is the sum of its readings' rises over the reading before (a reading below that one
 * is a meter reset and counts whole); only days before today are counted, today being still open.
 * Codes: 400 a missing field or unit, 401 an unknown device, 402 a bad time range.
 */
public class HttpStandInStatistics {

	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	private static class Device {
		int voltage;
		/** hundredths of an ampere */
		long current;
		/** ten-thousandths of a kW */
		long power;
		/** time -> meter in hundredths of a kWh */
		final TreeMap<Long, Long> readings = new TreeMap<Long, Long>();
	}

	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();

	/** The start of day 0 of the data file. */
	private long today;

	synchronized void load(List<String> lines) {
		devices.clear();
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		today = day.getTimeInMillis();
		for (String line : lines) {
			String[] f = line.split("\\s+");
			if (f[0].equals("device")) {
				Device device = new Device();
				device.voltage = Integer.parseInt(f[2]);
				device.current = scaled(f[3], 2);
				device.power = scaled(f[4], 4);
				devices.put(f[1], device);
			} else {
				Calendar time = (Calendar) day.clone();
				time.add(Calendar.DAY_OF_MONTH, Integer.parseInt(f[1]));
				String[] hms = f[2].split(":");
				time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
				time.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
				time.set(Calendar.SECOND, Integer.parseInt(hms[2]));
				devices.get(f[0]).readings.put(time.getTimeInMillis(), scaled(f[3], 2));
			}
		}
	}

	synchronized String answer(String path, Map<String, String> p) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		String id = p.get("device_id");
		String unit = p.get("unit");
		if (id == null || p.get("timestart") == null || p.get("timeend") == null || unit == null) {
			return reply("400", list);
		}
		Device device = devices.get(id.toLowerCase(Locale.US));
		if (device == null) {
			return reply("401", list);
		}
		long from;
		long to;
		try {
			from = new SimpleDateFormat(TIME).parse(p.get("timestart")).getTime();
			to = new SimpleDateFormat(TIME).parse(p.get("timeend")).getTime();
		} catch (ParseException e) {
			return reply("402", list);
		}
		if (from > to) {
			return reply("402", list);
		}
		if (path.equals("/history/status")) {
			for (Map.Entry<Long, Long> reading : device.readings.subMap(from, true, to, true).entrySet()) {
				list.add(entry(format(TIME, reading.getKey()), frame(device, reading.getValue())));
			}
			return reply("200", list);
		}
		boolean v1 = path.startsWith("/v1/");
		String bucket = v1 ? ("year".equals(unit) ? "yyyy" : null) : "year".equals(unit) ? "yyyy-MM" : "month".equals(unit) ? "yyyy-MM-dd" : null;
		if (bucket == null) {
			return reply("400", list);
		}
		Map<String, Long> use = new TreeMap<String, Long>();
		Long last = null;
		for (Map.Entry<Long, Long> reading : device.readings.entrySet()) {
			long meter = reading.getValue();
			long rise = last == null ? 0 : meter >= last ? meter - last : meter;
			last = meter;
			long time = reading.getKey();
			if (time >= from && time <= to && time < today) {
				String key = format(bucket, time);
				use.put(key, (use.containsKey(key) ? use.get(key) : 0) + rise);
			}
		}
		if (v1) {
			for (Map.Entry<String, Long> e : use.entrySet()) {
				list.add(entry(e.getKey(), BigDecimal.valueOf(e.getValue(), 2).toPlainString()));
			}
			return reply("200", list);
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(from);
		String end = format(bucket, to);
		while (true) {
			String key = format(bucket, c.getTimeInMillis());
			list.add(entry(key, use.containsKey(key) ? BigDecimal.valueOf(use.get(key), 2).toPlainString() : "--"));
			if (key.equals(end)) {
				return reply("200", list);
			}
			c.add(bucket.equals("yyyy-MM") ? Calendar.MONTH : Calendar.DAY_OF_MONTH, 1);
		}
	}

	/** A status frame as the device reports it, carrying the meter reading. */
	private static String frame(Device device, long meter) {
		byte[] b = new byte[20];
		b[5] = 4; // firmware 4.0, which reports electricity
		bcd(b, 8, meter, 4);
		bcd(b, 12, device.voltage, 2);
		bcd(b, 14, device.current, 2);
		bcd(b, 16, device.power, 4);
		return Base64.getEncoder().encodeToString(b);
	}

	/** Writes value into count bytes of two BCD digits each, the lowest first. */
	private static void bcd(byte[] b, int at, long value, int count) {
		for (int i = 0; i < count; i++, value /= 100) {
			b[at + i] = (byte) ((value % 100 / 10) << 4 | value % 10);
		}
	}

	private static long scaled(String decimal, int places) {
		return new BigDecimal(decimal).movePointRight(places).longValueExact();
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.US).format(time);
	}

	private static Map<String, String> entry(String dtval, String dval) {
		Map<String, String> entry = new LinkedHashMap<String, String>();
		entry.put("dtval", dtval);
		entry.put("dval", dval);
		return entry;
	}

	private static String reply(String code, List<Map<String, String>> list) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("code", code);
		reply.put("list", list);
		return HttpStandIn.GSON.toJson(reply);
	}
}
