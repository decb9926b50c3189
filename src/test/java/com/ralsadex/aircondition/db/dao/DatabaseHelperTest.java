/*
 * Opens DatabaseHelper on the Robolectric application and checks that both device tables exist. It
 * then checks that the two DAOs add, find and delete rows. Deleting a device also removes its
 * icon, a file named after the MAC or device id plus .png under Settings.DEVICE_ICON_PATH, which
 * setUp points at a per-test temporary folder.
 */
package com.ralsadex.aircondition.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;

import com.ralsadex.aircondition.common.Settings;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.db.data.TclOwnDevice;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private DatabaseHelper helper;

	@Before
	public void setUp() {
		helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// The icon path is a static field, so redirecting it keeps icon deletion inside this
		// test's temporary folder.
		Settings.DEVICE_ICON_PATH = folder.getRoot().getPath();
	}

	@Test
	public void createsBothTablesAndManagesDevices() throws Exception {
		// Opening the readable database creates the schema; the table names are bound as
		// arguments, and a count of 2 means both tables exist.
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT name FROM sqlite_master WHERE type='table' AND name IN (?, ?)",
				new String[] { "deviceTable", "tclOwnDeviceTable" });
		assertEquals(2, cursor.getCount());
		cursor.close();

		ManageDeviceDao dao = helper.getManageDeviceDao();
		// An empty table gives null from getAllDevice, not an empty list, and the same holds again
		// after the last delete.
		assertNull(dao.getAllDevice());
		ManageDevice device = new ManageDevice();
		device.setDeviceMac("b4:43:0d:00:00:01");
		dao.createOrUpdate(device);
		assertEquals(1, dao.getAllDevice().size());
		assertEquals("b4:43:0d:00:00:01", dao.getDeviceByMac("b4:43:0d:00:00:01").getDeviceMac());
		// The icon is created only after the row exists, named by the device's MAC, so that the
		// check after deleteDevice proves the file was removed.
		File icon = folder.newFile("b4:43:0d:00:00:01.png");
		dao.deleteDevice(device);
		assertNull(dao.getAllDevice());
		assertFalse(icon.exists());
	}

	@Test
	public void tclOwnDeviceIsFoundByIdAndDeletedWithItsIcon() throws Exception {
		TclOwnDeviceDao dao = helper.getTclOwnDeviceDao();
		TclOwnDevice device = new TclOwnDevice();
		device.setDeviceId("0a1b2c3d4e5f");
		device.setDeviceName("AC1");
		dao.createOrUpdate(device);
		assertEquals("AC1", dao.getDeviceByMac("0a1b2c3d4e5f").getDeviceName());
		// An id with no row gives null.
		assertNull(dao.getDeviceByMac("ffffffffffff"));
		File icon = folder.newFile("0a1b2c3d4e5f.png");
		// Confirms the file exists first, so the later assertFalse shows that the delete removed
		// it.
		assertTrue(icon.exists());
		dao.deleteDevice(device);
		assertNull(dao.getDeviceByMac("0a1b2c3d4e5f"));
		assertFalse(icon.exists());
	}
}
