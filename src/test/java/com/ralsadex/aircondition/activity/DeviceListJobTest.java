/*
 * Runs the device list screen against BLNetwork's devices. The tests change a device's name, lock,
 * status or joined flag directly and then wait for the list rows, the app's database and the SDK
 * side to follow. Rows are found by their shown name through inherited helpers, so after a rename
 * the later lookups must use the new name. Adding devices needs the phone to look connected to
 * Wi-Fi, which onWifi sets up through Robolectric's shadows before the add screen opens.
 */
package com.ralsadex.aircondition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.Settings;
import com.ralsadex.aircondition.common.UserSettingUnit;

import cn.com.broadlink.blnetwork.BLNetwork;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.HttpStandIn;

/** The device list's Broadlink jobs: the list itself, adding, editing and opening a device. */
public class DeviceListJobTest extends BroadlinkJobTest {

	@Test
	public void listFollowsTheACsOnTheLan() throws Exception {
		// At the start Living room is shown as local and unlocked.
		assertEquals(R.drawable.local, icon("Living room", R.id.iv_state));
		assertEquals(R.drawable.unlock, icon("Living room", R.id.iv_lock));
		BLNetwork.getDevice(LIVING).name = "Lounge";
		BLNetwork.getDevice(LIVING).lock = 1;
		BLNetwork.getDevice(BEDROOM).status = "REMOTE";
		BLNetwork.getDevice(STUDY).joined = true;
		// The list picks the changes up by itself; the wait holds until the renamed row and the
		// newly joined Study are both listed.
		waitFor(() -> rowNames().contains("Lounge") && rowNames().contains("Study"));
		assertEquals(R.drawable.lock, icon("Lounge", R.id.iv_lock));
		assertEquals(R.drawable.remote, icon("Bedroom", R.id.iv_state));
		BLNetwork.getDevice(STUDY).status = "OFFLINE";
		assertEquals(R.drawable.offline2, icon("Study", R.id.iv_state));
	}

	/** The phone on the LAN's Wi-Fi, with the address its DHCP gave it. */
	private static void onWifi(String ssid) {
		Context app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// The SSID comes from WifiManager's connection info, which the add screen shows in
		// et_wifi_name.
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		// 192.168.1.1, in the byte order a phone gives
		dhcp.gateway = 0x0101a8c0;
		shadowOf(wifi).setDhcpInfo(dhcp);
		// Both the Wi-Fi type and the connected state are set, so a check of the network finds a
		// connected Wi-Fi.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void addingConfiguresTheWaitingAcsThatAreThenListed() throws Exception {
		onWifi("HomeNet");
		// two ACs wait: the Broadlink easy config and the one-key config each configure one
		BLNetwork.getDevice(BEDROOM).joined = false;
		list.findViewById(R.id.tv_add).performClick();
		final AddDeviceActivity add = open(AddDeviceActivity.class, list);
		assertEquals("HomeNet", ((TextView) add.findViewById(R.id.et_wifi_name)).getText().toString());
		EditText password = (EditText) add.findViewById(R.id.et_wifi_pwd);
		password.setText("home12345");
		add.findViewById(R.id.btn_show_pwd).performClick();
		add.findViewById(R.id.btn_show_pwd).performClick();
		// After two presses of the show button the field must be in the visible-password text
		// type.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		add.findViewById(R.id.btn_config).performClick();
		// both run off the UI thread, which would end the other at the first one's success
		for (int i = 0; i < 200 && !(BLNetwork.getDevice(STUDY).joined && BLNetwork.getDevice(BEDROOM).joined); i++) {
			Thread.sleep(25);
		}
		// The loop above polls at most 200 × 25 ms = 5 s of real time; the assert fails if either
		// device has still not joined.
		assertTrue(BLNetwork.getDevice(STUDY).joined && BLNetwork.getDevice(BEDROOM).joined);
		// Success finishes the add screen with config_success, and the list then shows Study.
		waitFor(() -> add.isFinishing());
		assertEquals(add.getString(R.string.config_success), ShadowToast.getTextOfLatestToast());
		waitFor(() -> rowNames().contains("Study"));
		// the password is remembered for this Wi-Fi
		SystemClock.sleep(500);
		// Opening the add screen again on the same Wi-Fi must show the saved password.
		list.findViewById(R.id.tv_add).performClick();
		assertEquals("home12345", ((TextView) open(AddDeviceActivity.class, list).findViewById(R.id.et_wifi_pwd)).getText().toString());
	}

	@Test
	public void cancellingStopsTheConfig() throws Exception {
		// The property is set for this test only and cleared in finally, because system properties
		// last for the whole JVM.
		System.setProperty("blnetwork.configMillis", "1500");
		try {
			onWifi("HomeNet");
			list.findViewById(R.id.tv_add).performClick();
			final AddDeviceActivity add = open(AddDeviceActivity.class, list);
			((EditText) add.findViewById(R.id.et_wifi_pwd)).setText("wrong");
			add.findViewById(R.id.btn_config).performClick();
			// After 200 ms of real time the latest dialog is cancelled while the config is still
			// running.
			Thread.sleep(200);
			ShadowDialog.getLatestDialog().cancel();
			// the one-key config ends at once; the easy config, cancelled, says nothing at its end
			for (int i = 0; i < 100; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(25);
			}
			// The loop drains the main looper for about 100 × 25 ms = 2.5 s; after it exactly one
			// toast has shown, the add screen is still open and Study has not joined.
			assertEquals(1, ShadowToast.shownToastCount());
			assertFalse(add.isFinishing());
			assertFalse(BLNetwork.getDevice(STUDY).joined);
		} finally {
			System.clearProperty("blnetwork.configMillis");
		}
	}

	@Test
	public void renameRefusesAnEmptyName() throws Exception {
		list.findViewById(R.id.btn_edit).performClick();
		row("Living room").findViewById(R.id.layout_device).performClick();
		final EditDeviceActivity edit = open(EditDeviceActivity.class, list);
		EditText name = (EditText) edit.findViewById(R.id.et_device_name);
		assertEquals("Living room", name.getText().toString());
		name.setText("");
		edit.findViewById(R.id.iv_ok).performClick();
		// The empty name is refused, so the edit screen stays open.
		assertFalse(edit.isFinishing());
		name.setText("Lounge");
		SystemClock.sleep(500);
		edit.findViewById(R.id.iv_ok).performClick();
		waitFor(() -> edit.isFinishing());
		// The new name must reach both the SDK device and the database row for that MAC.
		assertEquals("Lounge", BLNetwork.getDevice(LIVING).name);
		assertEquals("Lounge", AirApplication.mDatabaseHelper.getManageDeviceDao().getDeviceByMac(LIVING).getDeviceName());
		assertTrue(rowNames().contains("Lounge"));
	}

	@Test
	public void lockAndUnlock() throws Exception {
		// The row's lock icon toggles the lock, and the state goes to both the SDK device and the
		// database.
		row("Living room").findViewById(R.id.iv_lock).performClick();
		waitFor(() -> icon("Living room", R.id.iv_lock) == R.drawable.lock);
		assertEquals(1, BLNetwork.getDevice(LIVING).lock);
		assertEquals(1, AirApplication.mDatabaseHelper.getManageDeviceDao().getDeviceByMac(LIVING).getDeviceLock());
		row("Living room").findViewById(R.id.iv_lock).performClick();
		waitFor(() -> icon("Living room", R.id.iv_lock) == R.drawable.unlock);
		assertEquals(0, BLNetwork.getDevice(LIVING).lock);
	}

	@Test
	public void deleteRemovesTheRowItsIconAndTheSdkDevice() throws Exception {
		// locked first: the sync lists an unlocked AC that is still on the LAN again
		tap(row("Living room").findViewById(R.id.iv_lock));
		// The icon file is named after the MAC with .png and is created here, so the delete has a
		// file to remove.
		final File icon = new File(Settings.DEVICE_ICON_PATH, LIVING + ".png");
		assertTrue(icon.createNewFile());
		assertTrue(BLNetwork.isAdded(LIVING));
		list.findViewById(R.id.btn_edit).performClick();
		row("Living room").findViewById(R.id.iv_delete).performClick();
		// The row goes at once, while the SDK removal and the file deletion are awaited.
		assertFalse(rowNames().contains("Living room"));
		waitFor(() -> !BLNetwork.isAdded(LIVING) && !icon.exists());
		assertNull(AirApplication.mDatabaseHelper.getManageDeviceDao().getDeviceByMac(LIVING));
	}

	@Test
	public void openingReadsTheStateAndOpensThePageOfTheChosenStyle() throws Exception {
		HomePageActivity home = openDevice("Living room", HomePageActivity.class);
		assertEquals("26", ((TextView) home.findViewById(R.id.tv_temp)).getText().toString());
		// ui 1 makes the next open start the easy page; both pages show the device's 26.
		new UserSettingUnit(list).setUi(1);
		SystemClock.sleep(500);
		EasyPageActivity easy = openDevice("Living room", EasyPageActivity.class);
		assertEquals("26", ((TextView) easy.findViewById(R.id.tv_temp)).getText().toString());
	}

	@Test
	public void aCameraAcOffersTheCameraUpdateFirst() throws Exception {
		// The update check's reply is served with camera_version 1 and the text that the popup
		// must show.
		HttpStandIn.serve("updates.example", "/soft/AirConditionVersion.html", ("{\"version\":2,\"versionName\":\"1.1\","
				+ "\"url\":\"http://update.example/soft/AirCondition.apk\",\"updates\":\"New camera firmware\",\"camera_version\":1}").getBytes("UTF-8"));
		row("Bedroom").findViewById(R.id.layout_device).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("New camera firmware", ((TextView) popup.getContentView().findViewById(R.id.tv_update_info)).getText().toString());
		// While the update popup shows, no control page has been started.
		assertNull(shadowOf(list).getNextStartedActivity());
		popup.dismiss();
		// Serving stops before the reopen; the Bedroom page then opens and its device info reports
		// cameraType 1.
		HttpStandIn.reset();
		SystemClock.sleep(500);
		assertEquals(1, openDevice("Bedroom", HomePageActivity.class).mDevice.getTclInfo().cameraType);
	}
}
