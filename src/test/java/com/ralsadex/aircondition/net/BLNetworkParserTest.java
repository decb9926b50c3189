/*
 * Builds Broadlink request strings with BLNetworkParser, passes them to BLNetwork.requestDispatch,
 * and reads the JSON replies with the parser's helpers. The tests read and change per-device state
 * directly through BLNetwork's static isAdded and getDevice. setUp calls reload before each test
 * and sets the blnetwork.configMillis system property, which one test raises to keep a config call
 * waiting. The codes checked are -2 for a device not on the LAN, -3 for an offline one, -4 for an
 * unreadable reply, 1 for a failed config and -1 for a cancelled one.
 */
package com.ralsadex.aircondition.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.net.data.FirmwareVersionResult;
import com.ralsadex.aircondition.net.data.ScanDevice;

/**
 * The Broadlink requests as the app makes them, answered by the stand-in, and the reading of
 * the replies.
 */
@RunWith(RobolectricTestRunner.class)
public class BLNetworkParserTest {
	private static final String LIVING = "b4:43:0d:a0:00:01";
	private static final String BEDROOM = "b4:43:0d:a0:00:02";
	private static final String STUDY = "b4:43:0d:a0:00:03";

	private BLNetwork mNetwork = BLNetwork.getInstanceBLNetwork(null);

	@Before
	public void setUp() {
		BLNetwork.reload();
		// System properties are JVM-wide, so tearDown clears this one. A 300 ms wait keeps each
		// easyConfig call short.
		System.setProperty("blnetwork.configMillis", "300");
	}

	@After
	public void tearDown() {
		System.clearProperty("blnetwork.configMillis");
	}

	/**
	 * Re-serialises the reply's list array so that Gson, given the TypeToken for the generic list
	 * type, can map each entry to a ScanDevice.
	 */
	private List<ScanDevice> probe() throws Exception {
		String reply = mNetwork.requestDispatch(BLNetworkParser.listUpdateDevice());
		return new Gson().fromJson(new JSONObject(reply).getJSONArray("list").toString(),
				new TypeToken<ArrayList<ScanDevice>>() {
				}.getType());
	}

	private List<String> probedMacs() throws Exception {
		List<String> macs = new ArrayList<String>();
		for (ScanDevice device : probe()) {
			macs.add(device.getMac());
		}
		return macs;
	}

	@Test
	public void listAddUpdateAndStateOfTheLanDevices() throws Exception {
		assertEquals(0, new JSONObject(mNetwork.requestDispatch(BLNetworkParser.init())).getInt("code"));
		List<ScanDevice> list = probe();
		// At first only the living room and bedroom devices are found.
		assertEquals(2, list.size());
		ScanDevice living = list.get(0);
		assertEquals(LIVING, living.getMac());
		assertEquals("Living room", living.getName());
		assertEquals("14", living.getType());
		assertEquals(20160315, living.getPassword());
		assertEquals(1, living.getId());

		// The add and delete replies are not checked; only the static isAdded state they change is
		// checked.
		mNetwork.requestDispatch(BLNetworkParser.addDevice(living));
		assertTrue(BLNetwork.isAdded(LIVING));
		mNetwork.requestDispatch(BLNetworkParser.deleteDevice(LIVING));
		assertFalse(BLNetwork.isAdded(LIVING));

		// updateDevice stores both the new name and the lock value 1 on the device entry.
		assertEquals(0, BLNetworkParser.getResultCode(mNetwork.requestDispatch(BLNetworkParser.updateDevice(BEDROOM, "Kids room", 1))));
		assertEquals("Kids room", BLNetwork.getDevice(BEDROOM).name);
		assertEquals(1, BLNetwork.getDevice(BEDROOM).lock);

		// The reported status follows the device's status field, which the test overwrites
		// directly on the next line.
		assertEquals("LOCAL", BLNetworkParser.getStringParam("status", mNetwork.requestDispatch(BLNetworkParser.getDeviceState(BEDROOM))));
		BLNetwork.getDevice(BEDROOM).status = "REMOTE";
		assertEquals("REMOTE", BLNetworkParser.getStringParam("status", mNetwork.requestDispatch(BLNetworkParser.getDeviceState(BEDROOM))));
		// With the bedroom set to REMOTE, the probe lists one device.
		assertEquals(1, probe().size());

		// The firmware reply maps straight onto FirmwareVersionResult's code and version fields.
		FirmwareVersionResult version = new Gson().fromJson(mNetwork.requestDispatch(BLNetworkParser.getFirmwareVersion(LIVING)), FirmwareVersionResult.class);
		assertEquals(0, version.code);
		assertEquals(537, version.version);
	}

	@Test
	public void unreachableDevicesAnswerWithErrorCodes() {
		ManageDevice device = new ManageDevice();
		device.setDeviceMac(BEDROOM);
		BLNetwork.getDevice(BEDROOM).status = "OFFLINE";
		// setData on the offline device returns a byte result whose code is -3.
		int offline = BLNetworkParser.getByteResult(mNetwork.requestDispatch(BLNetworkParser.setData(device, new byte[] { 1 }))).getCode();
		assertEquals(-3, offline);
		assertEquals("OFFLINE", BLNetworkParser.getStringParam("status", mNetwork.requestDispatch(BLNetworkParser.getDeviceState(BEDROOM))));
		// the study has not joined the LAN yet
		assertEquals(-2, BLNetworkParser.getResultCode(mNetwork.requestDispatch(BLNetworkParser.updateDevice(STUDY, "x", 0))));
		// ErrCodeParseUnit maps that -3 to the err_not_access string.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_not_access),
				ErrCodeParseUnit.parser(RuntimeEnvironment.getApplication(), offline));
	}

	@Test
	public void easyConfigJoinsTheWaitingDeviceOnlyWithTheLanPassword() throws Exception {
		// A wrong LAN password gives 1, and the waiting study device does not join.
		assertEquals(1, BLNetworkParser.getResultCode(mNetwork.requestDispatch(BLNetworkParser.easyConfig("HomeNet", "wrong", "192.168.1.1"))));
		assertFalse(probedMacs().contains(STUDY));

		// The right password gives 0, and the study then appears in the probe.
		assertEquals(0, BLNetworkParser.getResultCode(mNetwork.requestDispatch(BLNetworkParser.easyConfig("HomeNet", "home12345", "192.168.1.1"))));
		assertTrue(probedMacs().contains(STUDY));
		// nobody left waiting
		assertEquals(1, BLNetworkParser.getResultCode(mNetwork.requestDispatch(BLNetworkParser.easyConfig("HomeNet", "home12345", "192.168.1.1"))));

		// A 20-second wait keeps the config call blocked on its own thread while the cancel is
		// sent from this one.
		System.setProperty("blnetwork.configMillis", "20000");
		Future<String> config = Executors.newSingleThreadExecutor().submit(new Callable<String>() {
			@Override
			public String call() {
				return mNetwork.requestDispatch(BLNetworkParser.easyConfig("HomeNet", "home12345", "192.168.1.1"));
			}
		});
		// Gives the config call time to start waiting before cancelConfig is sent.
		Thread.sleep(300);
		mNetwork.requestDispatch(BLNetworkParser.cancelConfig());
		// The cancelled call returns -1.
		assertEquals(-1, BLNetworkParser.getResultCode(config.get()));
	}

	@Test
	public void repliesThatCannotBeReadGiveNoResult() {
		// getResultCode gives -4 both for text that is not JSON and for null.
		assertEquals(-4, BLNetworkParser.getResultCode("<html>"));
		assertEquals(-4, BLNetworkParser.getResultCode(null));
		// getStringParam gives null when the key is absent.
		assertNull(BLNetworkParser.getStringParam("status", "{\"code\":0}"));
		// getByteResult gives null when there is no code or no reply. With a code but no data it
		// gives a result whose data is null. Otherwise it reads data as hex, two digits per byte,
		// so "bb017f" becomes 0xbb, 0x01, 0x7f.
		assertNull(BLNetworkParser.getByteResult("{\"msg\":\"no code\"}"));
		assertNull(BLNetworkParser.getByteResult(null));
		assertNull(BLNetworkParser.getByteResult("{\"code\":0}").getData());
		assertArrayEquals(new byte[] { (byte) 0xbb, 0x01, 0x7f }, BLNetworkParser.getByteResult("{\"code\":0,\"data\":\"bb017f\"}").getData());
	}
}
