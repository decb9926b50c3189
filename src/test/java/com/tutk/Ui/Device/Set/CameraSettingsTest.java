/*
 * Opens each camera settings screen from MainActivity's per-row menu and checks that changes reach
 * the CameraDevice records. setUp re-initialises the app and CameraDevice, adds two cameras to the
 * local database, builds MainActivity and waits until both rows read Online. openSetting clicks a
 * row's more button, picks a menu item and returns the intent MainActivity starts, which each test
 * then builds into the target screen. Used items are 4 (Wi-Fi wizard), 5 (Wi-Fi list), 6 (security
 * code), 7 (user log) and 8 (about). HttpStandIn is started only by the about test and stopped
 * after the class.
 */
package com.tutk.Ui.Device.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.IOTC.CameraDevice;
import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Splash.SplashScreenActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.HttpStandIn;

/** The camera settings screens, opened from the camera list's settings menu on the stand-in cameras. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
	private static final String LIVING_ROOM = "STANDIN0000000000001";
	private static final String GARDEN = "STANDIN0000000000002";
	private ActivityController<MainActivity> main;
	/**
	 * The camera list; its rows are 0 for LIVING_ROOM and 1 for GARDEN, in the order they were
	 * added.
	 */
	private ListView cameras;

	@Before
	public void setUp() throws Exception {
		AoNiApplication.getInstance().SystemDeInit();
		AoNiApplication.getInstance().setmContext(RuntimeEnvironment.getApplication());
		AoNiApplication.getInstance().AoNiInit();
		CameraDevice.reload();
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		db.addDevice("Living room", LIVING_ROOM, "", "", "admin", "cam12345", 3, 0);
		db.addDevice("Garden", GARDEN, "", "", "admin", "cam67890", 3, 0);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		cameras = (ListView) main.get().findViewById(R.id.camera_list);
		// Both rows must exist and read Online before any test opens a settings menu.
		waitFor(() -> rows(cameras) == 2 && status(0).equals("Online") && status(1).equals("Online"));
	}

	@After
	public void tearDown() {
		main.pause().stop().destroy();
	}

	@AfterClass
	public static void stopCloud() {
		HttpStandIn.stop();
	}

	public static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 200 rounds of 25 ms, about five seconds, idling the main looper each round.
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(done.call());
	}

	/** Lays the list out as the screen would and gives its row count. */
	static int rows(ListView list) {
		// A ListView creates child rows only during layout, so getChildCount is 0 without these
		// two calls.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		return list.getChildCount();
	}

	private String status(int row) {
		return ((TextView) cameras.getChildAt(row).findViewById(R.id.status)).getText().toString();
	}

	/** The camera row's settings button, then one item of its menu; the intent of the screen it opens. */
	private Intent openSetting(int row, int item) throws Exception {
		cameras.getChildAt(row).findViewById(R.id.more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// peek leaves the intent in place for the getNextStartedActivity that follows.
		waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
		return shadowOf(main.get()).getNextStartedActivity();
	}

	private static void click(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int logRows(ListView list) {
		rows(list);
		// The log list has a header row, which is child 0 and opens the range dialog. The wrapped
		// adapter's count therefore gives only the log entries.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void wifiWizardMovesTheCameraToTheChosenNetwork() throws Exception {
		final NewWifiSettingActivity wifi = Robolectric.buildActivity(NewWifiSettingActivity.class, openSetting(0, 4)).setup().get();
		final ListView networks = (ListView) wifi.findViewById(R.id.wifilist);
		// The camera reports three networks.
		waitFor(() -> rows(networks) == 3);
		networks.performItemClick(networks.getChildAt(2), 2, 2);
		// Lays out again so that child 2 is the row view as it stands after the click.
		rows(networks);
		View office = networks.getChildAt(2);
		// an empty password is refused: the wizard stays on the list
		office.findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// There is no next button while the wizard is still on the network list.
		assertNull(wifi.findViewById(R.id.next));
		((EditText) office.findViewById(R.id.pwd)).setText("office99");
		office.findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The next step names the chosen network.
		assertEquals("Office", ((TextView) wifi.findViewById(R.id.nickname)).getText().toString());
		wifi.findViewById(R.id.next).performClick();
		// The complete button appears once the camera has taken the new network.
		waitFor(() -> wifi.findViewById(R.id.complete) != null);
		assertEquals("Office", CameraDevice.get(LIVING_ROOM).wifiSsid);
		assertEquals("office99", CameraDevice.get(LIVING_ROOM).wifiPassword);
	}

	@Test
	public void wifiWizardKeepsANetworkNameBeyondAscii() throws Exception {
		// Sets network 1's SSID to a name with a non-ASCII character before the wizard reads the
		// list.
		CameraDevice.get(LIVING_ROOM).networks.get(1).ssid = "G\u00e4ste";
		final NewWifiSettingActivity wifi = Robolectric.buildActivity(NewWifiSettingActivity.class, openSetting(0, 4)).setup().get();
		final ListView networks = (ListView) wifi.findViewById(R.id.wifilist);
		waitFor(() -> rows(networks) == 3);
		// an open network goes straight to the next step
		networks.performItemClick(networks.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("G\u00e4ste", ((TextView) wifi.findViewById(R.id.nickname)).getText().toString());
		wifi.findViewById(R.id.next).performClick();
		waitFor(() -> wifi.findViewById(R.id.complete) != null);
		assertEquals("G\u00e4ste", CameraDevice.get(LIVING_ROOM).wifiSsid);
	}

	@Test
	public void wifiListOfThePhonesScanSetsTheCamerasNetwork() throws Exception {
		WifiManager phone = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// One open ("[ESS]") network is in the phone's scan.
		shadowOf(phone).setScanResults(Arrays.asList(ShadowScanResult.newInstance("GuestNet", "02:00:00:00:00:01", "[ESS]", -50, 2412)));
		// the garden camera is in access-point mode, so the list is the phone's scan
		final WiFiListActivity list = Robolectric.buildActivity(WiFiListActivity.class, openSetting(1, 5)).setup().get();
		final ListView networks = (ListView) list.findViewById(R.id.lstWifi);
		waitFor(() -> rows(networks) == 1);
		networks.performItemClick(networks.getChildAt(0), 0, 0);
		Intent pwdRequest = shadowOf(list).getNextStartedActivity();
		WiFiPwdSetActivity pwd = Robolectric.buildActivity(WiFiPwdSetActivity.class, pwdRequest).setup().get();
		((EditText) pwd.findViewById(R.id.edtWiFiPasssword)).setText("guest777");
		pwd.findViewById(R.id.imageButtonSave).performClick();
		// Hands the password screen's result back to the list, which then sends the network to the
		// camera.
		shadowOf(list).receiveResult(pwdRequest, shadowOf(pwd).getResultCode(), shadowOf(pwd).getResultIntent());
		waitFor(() -> "GuestNet".equals(CameraDevice.get(GARDEN).wifiSsid));
		// an open network ("[ESS]") sends "0" whatever is typed
		assertEquals("0", CameraDevice.get(GARDEN).wifiPassword);
		// The list screen finishes once the network is sent.
		assertTrue(list.isFinishing());
	}

	@Test
	public void securityCodeChangeReachesTheCamera() throws Exception {
		Intent request = openSetting(0, 6);
		SecurityCodeActivity form = Robolectric.buildActivity(SecurityCodeActivity.class, request).setup().get();
		((EditText) form.findViewById(R.id.edtOldSecurityCode)).setText("cam12345");
		((EditText) form.findViewById(R.id.edtNewSecurityCode)).setText("new54321");
		((EditText) form.findViewById(R.id.edtComfirmSecurityCode)).setText("new54320");
		form.findViewById(R.id.confirm).performClick();
		// A confirmation that differs from the new code brings up the not-same alert, and the form
		// stays open.
		assertEquals(form.getText(R.string.error_notsame_password), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(form.isFinishing());
		((EditText) form.findViewById(R.id.edtComfirmSecurityCode)).setText("new54321");
		form.findViewById(R.id.confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// MainActivity gets the form's result and sends the new code on to the camera.
		shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		waitFor(() -> "new54321".equals(CameraDevice.get(LIVING_ROOM).password));
	}

	@Test
	public void userLogShowsItsRangeInTheLocalTime() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Sets GMT as the default zone for the screen's formatting and the parse below alike; the
		// finally restores it for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		try {
			UserLogActivity log = Robolectric.buildActivity(UserLogActivity.class, openSetting(0, 7)).setup().get();
			ListView entries = (ListView) log.findViewById(R.id.lstLogList);
			rows(entries);
			String range = ((TextView) entries.getChildAt(0).findViewById(R.id.txtSearchTimeDuration)).getText().toString();
			// The range reads "start - stop". Its stop part is parsed with the same pattern and
			// must lie within a minute of now.
			long stop = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(range.split(" - ")[1]).getTime();
			assertTrue(Math.abs(System.currentTimeMillis() - stop) < 60000);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void userLogShowsTheChosenRangesAndIsDeleted() throws Exception {
		final UserLogActivity log = Robolectric.buildActivity(UserLogActivity.class, openSetting(0, 7)).setup().get();
		final ListView entries = (ListView) log.findViewById(R.id.lstLogList);
		// the last hour on open, then 12 hours
		waitFor(() -> logRows(entries) == 1);
		// The first log entry sits at child 1, below the header.
		assertEquals("192.0.2.50", ((TextView) entries.getChildAt(1).findViewById(R.id.ip)).getText().toString());
		// Clicking the header opens the range dialog, and tv1 picks the 12-hour range.
		entries.getChildAt(0).performClick();
		click(R.id.tv1);
		waitFor(() -> logRows(entries) == 2);
		// a custom range that starts a year back
		entries.getChildAt(0).performClick();
		click(R.id.fromLayout);
		Object year = ShadowDialog.getLatestDialog().findViewById(R.id.np0);
		// setValueInternal is called by reflection with notify true, so the picker's listener
		// fires as if the user scrolled to one year before log.start_year.
		ReflectionHelpers.callInstanceMethod(android.widget.NumberPicker.class, year, "setValueInternal",
				ClassParameter.from(int.class, log.start_year - 1), ClassParameter.from(boolean.class, true));
		// ok is clicked twice, each time in the latest dialog, before the new range loads.
		click(R.id.ok);
		click(R.id.ok);
		waitFor(() -> logRows(entries) == 3);
		log.findViewById(R.id.icon_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the delete is confirmed, both the camera's userLog and the shown list must be
		// empty.
		waitFor(() -> CameraDevice.get(LIVING_ROOM).userLog.isEmpty() && logRows(entries) == 0);
	}

	@Test
	public void aboutShowsTheCameraAndUpdatesItsFirmwareToTheCloudsVersion() throws Exception {
		HttpStandIn.start();
		// the splash's update check lists the cameras' firmware
		AoNiApplication.updateList.clear();
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		waitFor(() -> !AoNiApplication.updateList.isEmpty());
		AboutDeviceActivity about = Robolectric.buildActivity(AboutDeviceActivity.class, openSetting(0, 8)).setup().get();
		assertEquals("IPC-720", ((TextView) about.findViewById(R.id.TVDeviceModel)).getText().toString());
		assertEquals("1.2.0", ((TextView) about.findViewById(R.id.TVDeviceVersion)).getText().toString());
		assertEquals("5200 MB", ((TextView) about.findViewById(R.id.TVStorageFreeSize)).getText().toString());
		about.findViewById(R.id.updateVersion).performClick();
		click(R.id.tip);
		// The update must raise the camera's version to 1.3.0, the version the cloud offers.
		waitFor(() -> "1.3.0".equals(CameraDevice.get(LIVING_ROOM).version));
	}

	@Test
	public void screensOfACameraNoLongerListedDoNothing() throws Exception {
		// The uuid "gone" matches no listed camera, while the uid still names LIVING_ROOM, so any
		// change that leaked would show on that camera.
		Intent gone = new Intent().putExtra("dev_uuid", "gone").putExtra("dev_uid", LIVING_ROOM).putExtra("uuid", "gone").putExtra("uid", LIVING_ROOM);
		// The Wi-Fi wizard is created and destroyed at once, which must not fail for an unknown
		// camera.
		Robolectric.buildActivity(NewWifiSettingActivity.class, new Intent(gone).putExtra("wifi_mode", 0)).setup().destroy();
		UserLogActivity log = Robolectric.buildActivity(UserLogActivity.class, gone).setup().get();
		log.findViewById(R.id.icon_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AboutDeviceActivity about = Robolectric.buildActivity(AboutDeviceActivity.class, gone).setup().get();
		about.findViewById(R.id.updateVersion).performClick();
		click(R.id.tip);
		// Three log entries and version 1.2.0 remain, so neither the delete nor the update reached
		// the camera.
		assertEquals(3, CameraDevice.get(LIVING_ROOM).userLog.size());
		assertEquals("1.2.0", CameraDevice.get(LIVING_ROOM).version);
	}
}
