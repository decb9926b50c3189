/*
 * Drives BLTclAcParse against BLNetwork. Each frame the parser builds is wrapped for the device's
 * MAC and dispatched, and the reply frame is parsed back into the app's info types. send is the
 * path for any frame, and read is the path for a full state query copied into a TCLInfo. The tests
 * cover a full set of every int field, the timer flag, refused corrupt frames, and the sensor and
 * plug readouts.
 */
package com.norvidor.parse.tclac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.ralsadex.aircondition.common.TCLDataParse;
import com.ralsadex.aircondition.data.ElectricInfo;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.net.BLNetworkParser;
import com.ralsadex.aircondition.net.data.ByteResult;

/**
 * The frame codec against the stand-in Broadlink AC: what the app sets is what it reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class BLTclAcParseTest {
	/**
	 * This is the device BLNetwork answers for; the last check in corruptFramesAreRefused switches
	 * to a second MAC whose device has no sensor.
	 */
	private static final String MAC = "b4:43:0d:a0:00:01";
	/** Fields the device reports and a set frame does not carry. */
	private static final List<String> REPORTED = Arrays.asList("isNewDevice", "isAirQualityCheck", "isElectricCheck",
			"isAirFlowSelection", "isSoundBroadcast", "cameraType", "commodityInspection", "humidityInspection",
			"cleanInspection", "apHint", "ppHint", "saHint", "high8", "high2");

	private BLTclAcParse mParse = BLTclAcParse.getInstance();
	private ManageDevice mDevice = new ManageDevice();
	private BLNetwork mNetwork = BLNetwork.getInstanceBLNetwork(null);

	@Before
	public void setUp() {
		BLNetwork.reload();
		mDevice.setDeviceMac(MAC);
	}

	/**
	 * The result carries the device's return code (0 on success) and the reply frame.
	 */
	private ByteResult send(byte[] frame) {
		return BLNetworkParser.getByteResult(mNetwork.requestDispatch(BLNetworkParser.setData(mDevice, frame)));
	}

	/**
	 * A state query answered by the device and copied into a new TCLInfo, so the result holds only
	 * what the device reports.
	 */
	private TCLInfo read() {
		TCLInfo info = new TCLInfo();
		TCLDataParse.copyTCLInfoFromAcInfo(info, mParse.parseAcinfo(send(mParse.getAcInfoBytes()).getData()));
		return info;
	}

	/**
	 * Finds every public non-static int field of TCLInfo by reflection, so a new field joins the
	 * round trip without changes here.
	 */
	private static Field[] intFields() {
		return Arrays.stream(TCLInfo.class.getFields())
				.filter(f -> f.getType() == int.class && !Modifier.isStatic(f.getModifiers())).toArray(Field[]::new);
	}

	@Test
	public void setFrameRoundTripsThroughTheDevice() throws Exception {
		TCLInfo sent = new TCLInfo();
		Field[] fields = intFields();
		for (int i = 0; i < fields.length; i++) {
			// Values run from 1 to 59 and then wrap, e.g. the 60th field gets 1 again;
			// neighbouring fields differ, so a swapped field shows.
			fields[i].setInt(sent, 1 + i % 59);
		}
		// These five fields are then given values the device accepts for its own encoding.
		sent.mode = 3;
		sent.wind = 5;
		sent.temp = 6;
		sent.updownPan = 7;
		sent.normalTimerSwitchFlag = 1;

		TCLInfo answered = new TCLInfo();
		ByteResult result = send(mParse.setAcInfo(sent));
		assertEquals(0, result.getCode());
		TCLDataParse.copyTCLInfoFromAcInfo(answered, mParse.parseAcinfo(result.getData()));
		Map<String, Integer> state = BLNetwork.getDevice(MAC).ac;
		for (Field f : fields) {
			String name = f.getName();
			// Fields the device reports come from its state map, except isNewDevice, which is 0.
			// buzzing always answers 1 and the timer flag answers 0. Every other field must come
			// back as it was sent.
			int expected = REPORTED.contains(name) ? (name.equals("isNewDevice") ? 0 : state.getOrDefault(name, 0))
					: name.equals("buzzing") ? 1 : name.equals("normalTimerSwitchFlag") ? 0 : f.getInt(sent);
			assertEquals(name, expected, f.getInt(answered));
		}
		assertEquals(1, answered.isAirQualityCheck);
		// the device keeps its own encoding: cool, high wind, 31 - 6 = 25 °C, swing on
		assertEquals(Arrays.asList(1, 3, 9, 1),
				Arrays.asList(state.get("mode"), state.get("wind"), state.get("temp"), state.get("updownPan")));
		// A later state query must agree with the temperature in the set's reply.
		assertEquals(answered.temp, read().temp);
	}

	@Test
	public void timersChangeOnlyWithTheTimerFlag() {
		// The first set carries the timer flag and stores the on-timer at hour 6. The second set
		// has the flag at 0, so its hour 9 is ignored while its power 0 is taken.
		TCLInfo info = read();
		info.normalTimerOn = 1;
		info.normalTimerOnHour = 6;
		info.normalTimerSwitchFlag = 1;
		send(mParse.setAcInfo(info));
		info.normalTimerOnHour = 9;
		info.normalTimerSwitchFlag = 0;
		info.power = 0;
		send(mParse.setAcInfo(info));
		TCLInfo now = read();
		assertEquals(0, now.power);
		assertEquals(1, now.normalTimerOn);
		assertEquals(6, now.normalTimerOnHour);
	}

	@Test
	public void corruptFramesAreRefused() {
		byte[] answer = send(mParse.getAcInfoBytes()).getData();
		// Flipping the low bit of byte 7 must make the parser refuse the reply, and so must a
		// three-byte frame.
		answer[7] ^= 1;
		assertNull(mParse.parseAcinfo(answer));
		assertNull(mParse.parseAcinfo(new byte[3]));

		TCLInfo info = read();
		info.power = 0;
		byte[] set = mParse.setAcInfo(info);
		// With its last byte changed, the set is refused with code -4 and the power stays at 1.
		set[set.length - 1]++;
		assertEquals(-4, send(set).getCode());
		assertEquals(1, read().power);
		// a sensor query to a device without a sensor
		mDevice.setDeviceMac("b4:43:0d:a0:00:02");
		assertEquals(-4, send(mParse.getAirQualityInfoBytes()).getCode());
	}

	@Test
	public void sensorAndPlugFramesCarryTheDeviceValues() {
		AirQualityInfo air = mParse.parseAirQualityInfo(send(mParse.getAirQualityInfoBytes()).getData());
		// The expected values are in the order of the fields named on the next line.
		assertEquals(Arrays.asList(4, 1, 0, 35, 420, 550, 1),
				Arrays.asList(air.versionHight8, air.sensor_pm, air.sensor_co2, air.pmNum, air.tvocQualityNum, air.humidityNum, air.tvoc_flag));

		ElectricInfo electric = new ElectricInfo(send(mParse.getElectricInfoBytes()).getData());
		// The plug's readouts are decoded as fractions, hence the tolerances.
		assertEquals(312.25f, electric.getElectric_usetotal(), 0.001f);
		assertEquals(220, electric.getElectric_voltage());
		assertEquals(1.5f, electric.getElectric_current(), 0.001f);
		assertEquals(0.33f, electric.getElectric_power(), 0.0001f);
	}
}
